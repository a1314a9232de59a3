/*
 * Drives the shopping-bag list: one row per cart item of the given order, followed by a single
 * checkout summary row. getItemViewType splits positions at the cart item count,
 * onCreateViewHolder inflates the matching layout for type 0 or 1, and onBindViewHolder fills
 * either a product row or a table of order charges. Remove and wishlist taps are not handled here;
 * they are forwarded by index to the CartItemListener. updateData swaps in a new order and
 * wishlist but does not notify the RecyclerView, so the caller has to call a notify method
 * afterwards for the rows to redraw.
 */
package com.teldetra.android.adapters;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldetra.android.R;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.Order;
import com.teldetra.android.models.Product;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Cart Adapter
 */

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private WeakReference<Activity> activity;
    private ArrayList<Order.CartItem> cartItems = new ArrayList<>();
    /**
     * Used only for membership checks in onBindViewHolder, to pick the filled or the outline heart
     * icon.
     */
    private ArrayList<Product> wishlist = new ArrayList<>();
    private Order order;
    private CartItemListener listener;

    public CartAdapter(Activity activity, Order order, ArrayList<Product> wishlist, CartItemListener listener) {
        super();

        this.activity = new WeakReference<>(activity);

        this.cartItems = order.getCart_items();
        this.order = order;
        this.listener = listener;
        this.wishlist = wishlist;
    }

    /**
     * Order, cart items and wishlist are replaced together, so the item count and the heart states
     * come from the same snapshot.
     */
    public void updateData(Order order, ArrayList<Product> wishlist) {
        this.order = order;
        this.cartItems = order.getCart_items();
        this.wishlist = wishlist;
    }

    /**
     * Caches the views of one cart item row so that binding does not repeat findViewById lookups.
     */
    public static class CartItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView nameText;
        TextView brandText;
        TextView sizeText;
        TextView quantityText;
        TextView priceText;
        TextView discountText;
        TextView realPriceText;
        TextView saleText;
        TextView couponPriceText;
        LinearLayout removeButton;
        LinearLayout wishlistButton;
        ImageView favoriteImage;

        public CartItemViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            brandText = (TextView) itemView.findViewById(R.id.tvBrand);
            sizeText = (TextView) itemView.findViewById(R.id.tvSize);
            quantityText = (TextView) itemView.findViewById(R.id.tvQty);
            priceText = (TextView) itemView.findViewById(R.id.tvPrice);
            discountText = (TextView) itemView.findViewById(R.id.tvDiscount);
            realPriceText = (TextView) itemView.findViewById(R.id.tvRealPrice);
            saleText = (TextView) itemView.findViewById(R.id.tvSale);
            couponPriceText = (TextView) itemView.findViewById(R.id.tvCouponPrice);
            removeButton = (LinearLayout) itemView.findViewById(R.id.llRemove);
            wishlistButton = (LinearLayout) itemView.findViewById(R.id.llWishlist);
            favoriteImage = (ImageView) itemView.findViewById(R.id.imgfav);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        RecyclerView.ViewHolder vh;

        // The view type comes from getItemViewType, which only returns 0 or 1, so the null default
        // is not reached for this adapter's own positions.
        switch (viewType) {
            case 0:
                //Cart item holder
                View cartItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cart_item, parent, false);
                vh = new CartItemViewHolder(cartItemView);
                break;
            case 1:
                //Checkout summary holder
                View summaryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_checkout_summary, parent, false);
                vh = new CheckoutSummaryViewHolder(summaryView);
                break;
            default:
                vh = null;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Positions below the cart item count are products; the one position equal to the count is
        // the summary. With 3 items, positions 0 to 2 bind products and position 3 binds the
        // summary; with an empty cart only the summary shows. The holder's current adapter
        // position is used rather than the position argument.
        if (holder.getAdapterPosition() < cartItems.size()) {

            final Order.CartItem cartItem = cartItems.get(holder.getAdapterPosition());

            CartItemViewHolder cartItemViewHolder = (CartItemViewHolder) holder;

            // With no images the load is given null, which clears the image view instead of
            // leaving a picture from a recycled row.
            Glide.with(activity.get()).load(cartItem.getVariant().getProduct().getImages().isEmpty() ? null
                    : cartItem.getVariant().getProduct().getImages().get(0).getFull()).into(cartItemViewHolder.image);

            cartItemViewHolder.nameText.setText(cartItem.getVariant().getProduct().getName());
            cartItemViewHolder.brandText.setText(cartItem.getVariant().getProduct().getBrand().getName());
            cartItemViewHolder.sizeText.setText(cartItem.getVariant().getSize());
            // %d needs an integer value; the default locale decides which digits are shown.
            cartItemViewHolder.quantityText.setText(String.format(Locale.getDefault(), "%d", cartItem.getQuantity()));
            cartItemViewHolder.priceText.setText(String.format(Locale.getDefault(), "Rs. %d", cartItem.getVariant().getProduct().getDiscounted_price()));
            cartItemViewHolder.realPriceText.setText(String.format(Locale.getDefault(), "Rs. %d", cartItem.getVariant().getProduct().getOriginal_price()));
            // %% prints a literal percent sign, so a discount value of 20 shows as (20% off).
            cartItemViewHolder.discountText.setText(String.format(Locale.getDefault(), "(%d%% off)", cartItem.getVariant().getProduct().getDiscount_value()));

            // The sale label is hidden on every cart row.
            cartItemViewHolder.saleText.setVisibility(View.GONE);

            // The position is read when the tap happens, not when the row was bound, so after
            // items above it are removed the listener still gets the row's current index.
            cartItemViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemove(holder.getAdapterPosition());
                    }
                }
            });

            // contains relies on Product.equals to match the cart product against the wishlist
            // entries.
            if (wishlist.contains(cartItem.getVariant().getProduct())) {
                cartItemViewHolder.favoriteImage.setImageResource(R.drawable.ic_favorited);
            } else {
                cartItemViewHolder.favoriteImage.setImageResource(R.drawable.ic_favorite);
            }

            cartItemViewHolder.wishlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onWishlistToggle(holder.getAdapterPosition());
                    }
                }
            }
            );

        } else {
            //Last item - checkout summary
            CheckoutSummaryViewHolder checkoutHolder = (CheckoutSummaryViewHolder) holder;

            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

            // A recycled summary holder still has the rows from its last bind; clearing first
            // keeps the rows from doubling up.
            checkoutHolder.summaryTable.removeAllViews();

            //Add summary rows

            addSummaryRow(checkoutHolder.summaryTable, rowParams, "Bag Total", "Rs. " + order.getTotal());
            addSummaryRow(checkoutHolder.summaryTable, rowParams, "Cod Charges", "Rs. " + order.getCod_adjustments());
            addSummaryRow(checkoutHolder.summaryTable, rowParams, "Shipping Charges", "Rs. " + order.getShipping_adjustments());
            addSummaryRow(checkoutHolder.summaryTable, rowParams, "Promotion Discount", "Rs. " + order.getPromotion_adjustments());
            addSummaryRow(checkoutHolder.summaryTable, rowParams, "Coupon Discount", "Rs. " + order.getCoupon_adjustments());
            addSummaryRow(checkoutHolder.summaryTable, rowParams, "Online Payment Discount", "Rs. " + order.getOnline_only_adjustments());
        }
    }

    /**
     * Builds one two-column table row with the label on the left and the value aligned to the end.
     * Both cells use width 0 with weight 0.5, so each takes half the row whatever the length of
     * its text. The label uses the regular asset font and the value the bold one.
     */
    private void addSummaryRow(TableLayout table, TableRow.LayoutParams rowParams, String infoName, String infoValue) {
        TableRow row = new TableRow(activity.get());

        row.setLayoutParams(rowParams);

        TextViewPrimary labelText = new TextViewPrimary(activity.get());
        TableRow.LayoutParams labelParams = new TableRow.LayoutParams(0, WRAP_CONTENT, 0.5f);
        labelText.setLayoutParams(labelParams);
        labelText.setText(infoName);
        labelText.setTextColor(ContextCompat.getColor(activity.get(), R.color.textSecondary));
        labelText.setTextSize(12);
        labelText.setTypeface(Typeface.createFromAsset(activity.get().getAssets(), "pangram_regular.otf"), Typeface.NORMAL);
        labelText.setPadding(0, 4, 0, 4);
        row.addView(labelText);

        TextViewPrimary valueText = new TextViewPrimary(activity.get());
        TableRow.LayoutParams valueParams = new TableRow.LayoutParams(0, WRAP_CONTENT, 0.5f);
        valueText.setLayoutParams(valueParams);
        valueText.setText(infoValue);
        valueText.setGravity(Gravity.END);

        // A value equal to FREE or containing a minus sign, such as Rs. -150, is shown in the
        // highlight color; a value such as Rs. 40 keeps the secondary color.
        if (infoValue.equals("FREE") || infoValue.contains("-")) {
            valueText.setTextColor(ContextCompat.getColor(activity.get(), R.color.temp_color));
        } else {
            valueText.setTextColor(ContextCompat.getColor(activity.get(), R.color.textSecondary));
        }

        valueText.setTextSize(12);
        valueText.setTypeface(Typeface.createFromAsset(activity.get().getAssets(), "pangram_bold.otf"), Typeface.BOLD);
        valueText.setPadding(0, 4, 0, 4);
        row.addView(valueText);

        table.addView(row);
    }

    @Override
    public int getItemCount() {
        // The extra slot is for the checkout summary, so the count is never zero, even for an
        // empty cart.
        return cartItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < cartItems.size()) {
            return 0;   //Cart item
        }
        return 1;   //Checkout Summary item
    }

    /**
     * Holds the table that addSummaryRow fills on each bind.
     */
    public static class CheckoutSummaryViewHolder extends RecyclerView.ViewHolder {
        TableLayout summaryTable;

        public CheckoutSummaryViewHolder(View v) {
            super(v);

            summaryTable = (TableLayout) v.findViewById(R.id.infoTable);
        }
    }

    /**
     * Implemented by the screen that owns the cart; both methods receive the adapter position of
     * the tapped row.
     */
    public interface CartItemListener {
        void onRemove(Integer index);

        void onWishlistToggle(Integer index);
    }
}
