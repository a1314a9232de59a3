/*
 * Runs checkout from the shopping bag to a placed order. onCreate asks OrderPresenter for the
 * cart, and the OrderView callbacks swap steps in the single container. The steps run from the
 * cart to either the delivery step or a new-address form, and then to payment. Each step reports
 * user actions through its listener interface, and this activity turns them into presenter calls.
 * showCart, showCartUpdate and showCheckout refresh orderInfo, the shared state that later steps
 * read. A placed order opens MyOrdersActivity on that order number and ends this screen.
 */
package com.teldetra.android.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.teldetra.android.R;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.custom.TextViewSecondary;
import com.teldetra.android.fragments.CartCheckoutFragment;
import com.teldetra.android.fragments.CartDeliveryFragment;
import com.teldetra.android.fragments.CartPaymentFragment;
import com.teldetra.android.fragments.NewAddressFragment;
import com.teldetra.android.fragments.ProgressDialogFragment;
import com.teldetra.android.models.BankWalletInfo;
import com.teldetra.android.models.Order;
import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.models.UserAddress;
import com.teldetra.android.models.Wishlist;
import com.teldetra.android.presenter.OrderPresenter;
import com.teldetra.android.utility.AnalyticsHelper;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.views.OrderView;

public class ShoppingCartActivity extends AppCompatActivity implements CartCheckoutFragment.CartCheckoutListener,
        CartDeliveryFragment.DeliveryListener, NewAddressFragment.NewAddressListener, CartPaymentFragment.PaymentCallback, OrderView {

    private OrderPresenter cartPresenter;

    /**
     * The step fragments are kept so later callbacks can update them or return to them.
     * onBackPressed reuses cartFragment and deliveryFragment, showPaymentOptions fills
     * paymentFragment, and showPincodeResult fills addressFragment.
     */
    private CartCheckoutFragment cartFragment;
    private CartDeliveryFragment deliveryFragment;
    private CartPaymentFragment paymentFragment;
    private NewAddressFragment addressFragment;

    private FragmentTransaction transaction;

    private RelativeLayout infoLayout;

    private TextViewSecondary messageText;

    private TextViewPrimary headerText;

    private ImageView closeButton;

    /**
     * showCart sets this before any step fragment exists, so the step callbacks below can read its
     * order.
     */
    private OrderInfo orderInfo;

    /**
     * Its click action depends on the last state shown: it reloads the cart after an error or
     * finishes when the cart is empty. That is why every state that reveals it sets its own
     * listener.
     */
    private LinearLayout retryButton;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);

        headerText = (TextViewPrimary) findViewById(R.id.tvHeader);
        headerText.setText("Shopping Bag");
        closeButton = (ImageView) findViewById(R.id.btnClose);
        infoLayout = (RelativeLayout) findViewById(R.id.info_layout);
        messageText = (TextViewSecondary) findViewById(R.id.tvMessage);
        retryButton = (LinearLayout) findViewById(R.id.btnRetry);

        cartPresenter = new OrderPresenter(this, this);

        infoLayout.setVisibility(View.GONE);
        findViewById(R.id.toolbarShadow).setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A recreated activity fetches the cart again below and starts checkout from it, so the
        // steps the system restored without their order and listener are dropped first.
        if (savedInstanceState != null) {
            FragmentManager manager = getSupportFragmentManager();
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            transaction = manager.beginTransaction();
            // Steps added by replace without a back-stack entry survive the pop above, so anything
            // still in the container is removed as well. commitNow completes this before loadCart,
            // so the new cart step lands in an empty container.
            for (Fragment restored : manager.getFragments())
                if (restored.getId() == R.id.container) transaction.remove(restored);
            transaction.commitNow();
        }

        ProgressDialogFragment.getInstance();
        ProgressDialogFragment.show(this);

        cartPresenter.loadCart();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showCart(OrderInfo orderInfo) {

        ProgressDialogFragment.getInstance().dismiss();

        this.orderInfo = orderInfo;
        Logger.info(orderInfo.toString());

        // A null order means there is no cart to show, so the retry button becomes a Continue
        // Shopping action that ends the screen.
        if (orderInfo.getOrder() != null) {
            cartFragment = new CartCheckoutFragment();
            cartFragment.setOrderInfo(orderInfo, this);

            transaction = getSupportFragmentManager().beginTransaction();
            // The cart step goes onto the back stack, but onBackPressed here chooses by fragment
            // type and never by this count.
            transaction.add(R.id.container, cartFragment).addToBackStack(null).commit();
        } else {

            TextViewPrimary buttonText = (TextViewPrimary) findViewById(R.id.tvBtnMessage);
            buttonText.setText("Continue Shopping");

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            infoLayout.setVisibility(View.VISIBLE);
            messageText.setText("Your cart is empty");
        }
    }

    @Override
    public void onNetworkError() {
        ProgressDialogFragment.getInstance().dismiss();

        infoLayout.setVisibility(View.VISIBLE);

        // Retrying hides the panel and reloads the whole cart from the start.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoLayout.setVisibility(View.GONE);
                ProgressDialogFragment.getInstance();
                ProgressDialogFragment.show(ShoppingCartActivity.this);

                cartPresenter.loadCart();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCartError() {
        ProgressDialogFragment.getInstance().dismiss();

        infoLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoLayout.setVisibility(View.GONE);
                ProgressDialogFragment.getInstance();
                ProgressDialogFragment.show(ShoppingCartActivity.this);

                cartPresenter.loadCart();
            }
        });

        messageText.setText("Something went wrong");
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showCartUpdate(OrderInfo orderInfo) {

        ProgressDialogFragment.getInstance().dismiss();

        this.orderInfo = orderInfo;

        // After an item is removed, the existing cart fragment is refreshed in place. If no order
        // remains, the fragment is removed and the empty-cart state is shown.
        if (orderInfo.getOrder() != null) {
            cartFragment.setOrderInfo(orderInfo, this);
        } else {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(cartFragment).commit();

            infoLayout.setVisibility(View.VISIBLE);
            messageText.setText("Your cart is empty");

            TextViewPrimary buttonText = (TextViewPrimary) findViewById(R.id.tvBtnMessage);
            buttonText.setText("Continue Shopping");

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            infoLayout.setVisibility(View.VISIBLE);
            messageText.setText("Your cart is empty");
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onRemoveItemError() {

        ProgressDialogFragment.getInstance().dismiss();

        infoLayout.setVisibility(View.VISIBLE);
        messageText.setText("Something went wrong");

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoLayout.setVisibility(View.GONE);
                ProgressDialogFragment.getInstance();
                ProgressDialogFragment.show(ShoppingCartActivity.this);

                cartPresenter.loadCart();
            }
        });
    }

    @Override
    public void showCheckout(OrderInfo orderInfo) {

        ProgressDialogFragment.getInstance().dismiss();

        this.orderInfo = orderInfo;

        deliveryFragment = new CartDeliveryFragment();
        deliveryFragment.setOrderInfo(orderInfo, this);

        transaction = getSupportFragmentManager().beginTransaction();
        // Delivery replaces the current step with no back-stack entry, so back from it is handled
        // by onBackPressed's type check rather than a pop.
        transaction.replace(R.id.container, deliveryFragment).commit();
    }

    @Override
    public void onSaveAddressError() {

        ProgressDialogFragment.getInstance().dismiss();

        transaction = getSupportFragmentManager().beginTransaction();
        // The address form is dropped, and retrying reloads the cart, which restarts checkout from
        // the cart step rather than reopening the form.
        transaction.remove(addressFragment).commit();

        infoLayout.setVisibility(View.VISIBLE);
        messageText.setText("Something went wrong.Please try again.");

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoLayout.setVisibility(View.GONE);
                ProgressDialogFragment.getInstance();
                ProgressDialogFragment.show(ShoppingCartActivity.this);

                cartPresenter.loadCart();
            }
        });
    }

    @Override
    public void onWishlistError() {
        ProgressDialogFragment.getInstance().dismiss();
    }

    @Override
    public void onPincodeError() {
    }

    @Override
    public void showPaymentOptions(BankWalletInfo walletInfo) {
        // This fills the payment step that onProceed created just before it asked for bank
        // wallets.
        paymentFragment.setBankWalletInfo(walletInfo);
    }

    @Override
    public void showOrder(Order order) {
        ProgressDialogFragment.getInstance().dismiss();
        // Example: the payment type "cod" or "COD" counts as cash on delivery and logs "COD
        // Placed" with the type "COD". Any other type, null included, logs "Prepaid Placed" with
        // "Online".
        boolean cod = "cod".equalsIgnoreCase(order.getPayment_type());
        AnalyticsHelper.trackEvent(this, cod ? "COD Placed" : "Prepaid Placed");
        // The purchase data comes from the stored orderInfo, not from the order passed in.
        AnalyticsHelper.trackPurchase(this, orderInfo.getOrder(), cod ? "COD" : "Online", true);
        Intent intent = new Intent(ShoppingCartActivity.this, MyOrdersActivity.class);
        // MyOrdersActivity sees this extra and loads just this order, showing its details
        // directly.
        intent.putExtra("order_number", order.getOrder_number());
        startActivity(intent);
        Logger.info("Successfully placed order with number " + order.getOrder_number());
        // Finishing takes checkout out of the task, so back from the order details does not return
        // to it.
        finish();
    }

    @Override
    public void onPlaceOrderError() {
        ProgressDialogFragment.getInstance().dismiss();
        // Only the dialog closes and the failure is logged; the payment step stays on screen.
        Logger.error("Place order failed");
    }

    @Override
    public void onBankWalletsError() {
    }

    @Override
    public void showWishlist(Wishlist wishlist) {
        ProgressDialogFragment.getInstance().dismiss();
        // The refreshed wishlist goes to the cart step, where the toggle was made.
        cartFragment.updateWishlist(wishlist);
    }

    @Override
    public void showPincodeResult(JsonObject response) {
        Logger.info("Response is " + response.toString());
        // This reads "state", "id" and "city" from the response into the address form that
        // onPlaceOrder or onChangeAddress last created.
        addressFragment.fillStateAndCity(response.get("state").getAsString(), response.get("id").getAsString(), response.get("city").getAsString());
    }

    @Override
    public void onRemoveItem(String cartItemId) {
        ProgressDialogFragment.getInstance();
        ProgressDialogFragment.show(this);

        cartPresenter.removeCartItem(cartItemId);
    }

    @Override
    public void onToggleWishlist(String productId) {
        ProgressDialogFragment.getInstance();
        ProgressDialogFragment.show(this);

        cartPresenter.toggleWishlist(productId);
    }

    @Override
    public void onPlaceOrder() {

        transaction = getSupportFragmentManager().beginTransaction();
        addressFragment = new NewAddressFragment();
        addressFragment.setListener(this);

        // An order that already has an address goes straight to the delivery step. Otherwise the
        // address form opens with a back-stack entry.
        if (orderInfo.getOrder().getUser_address() != null) {
            deliveryFragment = new CartDeliveryFragment();
            deliveryFragment.setOrderInfo(orderInfo, this);

            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, deliveryFragment).commit();
        } else {
            // Pre-fill the form with the most recently added address
            if (!orderInfo.getUser_addresses().isEmpty()) {
                // Example: with three saved addresses, the one at index 2 is used; with none, the
                // form stays blank.
                addressFragment.setAddress(orderInfo.getUser_addresses().get(orderInfo.getUser_addresses().size() - 1));
            }
            transaction.replace(R.id.container, addressFragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void onPincodeEntered(String pincode) {
        Logger.info("Entered pincode is " + pincode);
        cartPresenter.checkPincode(pincode);
    }

    @Override
    public void onAddressSaved(UserAddress address) {
        ProgressDialogFragment.getInstance();
        ProgressDialogFragment.show(this);
        // The address is saved against the current order number. A failure comes back as
        // onSaveAddressError, which removes the form.
        cartPresenter.saveAddress(orderInfo.getOrder().getOrder_number(), address);
    }

    @Override
    public void onChangeAddress(UserAddress address) {
        transaction = getSupportFragmentManager().beginTransaction();
        addressFragment = new NewAddressFragment();
        addressFragment.setListener(this);
        addressFragment.setAddress(address);
        transaction.replace(R.id.container, addressFragment).addToBackStack(null).commit();
    }

    @Override
    public void onProceed() {
        transaction = getSupportFragmentManager().beginTransaction();
        paymentFragment = new CartPaymentFragment();
        paymentFragment.setOrder(orderInfo, this);
        transaction.replace(R.id.container, paymentFragment).addToBackStack(null).commit();
        // Wallets are fetched after the payment step is created, so showPaymentOptions has a
        // fragment to fill.
        cartPresenter.fetchBankWallets();
    }

    @Override
    public void onPaymentSuccess() {
        ProgressDialogFragment.getInstance();
        ProgressDialogFragment.show(this);
        // The purchase is logged by showOrder once the order is placed. Cash on delivery does the
        // same.
        cartPresenter.markPrepaidPlaced(orderInfo.getOrder().getOrder_number());
    }

    @Override
    public void onCashOnDeliveryRequested() {
        ProgressDialogFragment.getInstance();
        ProgressDialogFragment.show(this);
        // This asks the presenter to place a cash-on-delivery order for the current order number.
        cartPresenter.placeCodOrder(orderInfo.getOrder().getOrder_number());
    }

    @Override
    public void onBackPressed() {

        // Back steps through checkout by the type of the fragment on show instead of popping.
        // Payment goes to delivery, address or delivery go to the cart, and the cart or anything
        // else ends the screen. Example: back pressed three times from payment gives delivery,
        // then the cart, then finish.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof CartCheckoutFragment) {
            finish();
        } else if ((fragment instanceof NewAddressFragment || fragment instanceof CartDeliveryFragment)) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, cartFragment).addToBackStack(null).commit();
        } else if (fragment instanceof CartPaymentFragment) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, deliveryFragment).addToBackStack(null).commit();
        } else {
            finish();
        }
    }
}
