/*
 * Shows one order's details: order number, date, total, payment type, delivery address and a
 * vertical list of the order's cart items. The order is handed in through setOrder, and
 * onCreateView inflates the layout, looks up each view and fills them all at once through
 * populate.
 */
package com.teldetra.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldetra.android.R;
import com.teldetra.android.adapters.OrderItemAdapter;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.Order;
import com.teldetra.android.utility.DateFormatter;

/**
 * The fragment to show the details of an order
 */
public class OrderDetailsFragment extends Fragment {
    /**
     * Must be set through setOrder before onCreateView runs, because populate reads it and its
     * user address without any null check.
     */
    private Order order;

    private TextViewPrimary orderNumberView;
    private TextViewPrimary placedOnView;
    private TextViewPrimary grandTotalView;
    private TextViewPrimary paymentTypeView;
    private RecyclerView itemsRecyclerView;
    private TextViewPrimary nameView;
    private TextViewPrimary addressView;
    private TextViewPrimary pincodeView;
    private TextViewPrimary contactView;

    public OrderDetailsFragment() {

    }

    public void setOrder(Order order) {
        this.order = order;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_details, container, false);

        orderNumberView = (TextViewPrimary) view.findViewById(R.id.order_number_text_view);
        placedOnView = (TextViewPrimary) view.findViewById(R.id.placed_on_text_view);
        grandTotalView = (TextViewPrimary) view.findViewById(R.id.grand_total_text_view);
        paymentTypeView = (TextViewPrimary) view.findViewById(R.id.payment_type_text_view);
        itemsRecyclerView = (RecyclerView) view.findViewById(R.id.items_recycler_view);
        nameView = (TextViewPrimary) view.findViewById(R.id.tvName);
        addressView = (TextViewPrimary) view.findViewById(R.id.tvAddress);
        pincodeView = (TextViewPrimary) view.findViewById(R.id.tvPincode);
        contactView = (TextViewPrimary) view.findViewById(R.id.tvContactNo);


        populate();
        return view;
    }

    /**
     * Fills every looked-up view from the order in one pass, so it can only run after onCreateView
     * has found the views. It runs once per view creation, so a later setOrder call does not
     * refresh views that are already shown.
     */
    private void populate() {
        orderNumberView.setText(order.getOrder_number());
        // Uses the order's updated time, not its creation time, as the "placed on" date.
        placedOnView.setText(DateFormatter.formatDate(order.getUpdated_at()));

        // Prefixes the total's toString with a fixed symbol and a space, so the number appears
        // exactly as the total object prints it.
        grandTotalView.setText("\u20B9 " + order.getGrand_total().toString());

        // The comparison ignores case, so "COD" or "Cod" gives "Cash on Delivery". Any other
        // value, including an empty string, is shown as "Online". A null payment type would throw
        // here.
        if (order.getPayment_type().toLowerCase().equals("cod"))
            paymentTypeView.setText("Cash on Delivery");
        else
            paymentTypeView.setText("Online");

        nameView.setText(order.getUser_address().getName());
        // Joins the first address line and the city with " , ", for example "Line1 , City". Other
        // address lines are not shown.
        addressView.setText(order.getUser_address().getLine1() + " , " + order.getUser_address().getCity());
        pincodeView.setText(order.getUser_address().getPincode());
        contactView.setText(order.getUser_address().getPhone());

        // Builds a fresh adapter over the order's cart items with a vertical linear layout each
        // time the view is created.
        OrderItemAdapter itemAdapter = new OrderItemAdapter(getActivity(), order.getCart_items());
        itemsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemsRecyclerView.setAdapter(itemAdapter);
    }
}
