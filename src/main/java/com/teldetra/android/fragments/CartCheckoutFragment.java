/*
 * Shows the cart's line items in a list with the grand total and total savings, and forwards
 * remove, wishlist-toggle and place-order actions to a listener supplied by the host. The host
 * must call setOrderInfo before the view is created, because onCreateView reads orderInfo and
 * builds the CartAdapter from it. Later setOrderInfo or updateWishlist calls refresh the adapter
 * and totals only once that adapter exists. The fragment registers itself as the adapter's item
 * listener, so adapter callbacks change the shared Order's cart item list before the host is
 * notified.
 */
package com.teldetra.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teldetra.android.R;
import com.teldetra.android.adapters.CartAdapter;
import com.teldetra.android.custom.TextViewPrice;
import com.teldetra.android.models.Order;
import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.models.Wishlist;
import com.teldetra.android.utility.AnalyticsHelper;
import com.teldetra.android.utility.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class CartCheckoutFragment extends Fragment implements CartAdapter.CartItemListener {

    private CartCheckoutListener listener;
    private OrderInfo orderInfo;
    private RecyclerView recyclerView;
    private CartAdapter adapter;
    private TextViewPrice totalPrice;
    private TextViewPrice totalSavedPrice;
    private LinearLayout placeOrderButton;

    public interface CartCheckoutListener {
        void onRemoveItem(String cartItemId);

        void onToggleWishlist(String productId);

        void onPlaceOrder();
    }

    /**
     * Stores the data and listener. If the view already exists, it pushes the new order and
     * wishlist products into the adapter and redraws the totals; otherwise onCreateView picks them
     * up later.
     */
    public void setOrderInfo(OrderInfo orderInfo, CartCheckoutFragment.CartCheckoutListener listener) {
        this.orderInfo = orderInfo;
        this.listener = listener;

        if (adapter != null) {
            adapter.updateData(orderInfo.getOrder(), orderInfo.getWishlist().getProducts());
            adapter.notifyDataSetChanged();
            updateTotals();
        }
    }

    /**
     * Does nothing before the view exists, so a wishlist passed that early is dropped. Afterwards
     * it replaces the wishlist on the shared OrderInfo and refreshes the list and totals.
     */
    public void updateWishlist(Wishlist wishlist) {
        if (adapter != null) {
            orderInfo.setWishlist(wishlist);
            adapter.updateData(orderInfo.getOrder(), orderInfo.getWishlist().getProducts());
            adapter.notifyDataSetChanged();
            updateTotals();
        }
    }

    public CartCheckoutFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart_checkout, container, false);

        recyclerView = view.findViewById(R.id.recycler);
        totalPrice = view.findViewById(R.id.tvTotalPrice);
        totalSavedPrice = view.findViewById(R.id.tvTotalSavedPrice);
        placeOrderButton = view.findViewById(R.id.btnPlaceOrder);

        adapter = new CartAdapter(getActivity(), orderInfo.getOrder(), orderInfo.getWishlist().getProducts(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        updateTotals();

        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so setOrderInfo must have supplied a
                // non-null one before the button is tapped.
                listener.onPlaceOrder();
            }
        });
        AnalyticsHelper.trackScreen(getActivity(),"Cart Checkout");
        return view;
    }

    /**
     * Formats both amounts with %d, so getGrand_total and getTotal_save must return integral
     * values; for example, 1499 shows as "Rs. 1499".
     */
    private void updateTotals() {
        totalPrice.setText(String.format(Locale.getDefault(), "Rs. %d", orderInfo.getOrder().getGrand_total()));
        totalSavedPrice.setText(String.format(Locale.getDefault(), "Rs. %d", orderInfo.getOrder().getTotal_save()));
    }

    /**
     * Reads the item before removing it, so its id is still available for the listener. The host
     * is told only after the local list and the adapter are updated.
     */
    @Override
    public void onRemove(Integer position) {
        Logger.log("The index is "+position+" and the cart items count is "+orderInfo.getOrder().getCart_items().size());
        Order.CartItem item = orderInfo.getOrder().getCart_items().get(position);
        ArrayList<Order.CartItem> items = orderInfo.getOrder().getCart_items();
        // remove by index, not by Integer value
        items.remove((int)position);
        orderInfo.getOrder().setCart_items(items);
        // Totals are not recomputed here, so they keep their old values until a later setOrderInfo
        // or updateWishlist call.
        adapter.notifyDataSetChanged();
        listener.onRemoveItem(item.getId());
    }

    @Override
    public void onWishlistToggle(Integer position) {
        // Passes the product id, whereas onRemove passes the cart item id.
        Order.CartItem item = orderInfo.getOrder().getCart_items().get(position);
        listener.onToggleWishlist(item.getVariant().getProduct().getId());
    }
}
