/*
 * Robolectric tests that run the shopping flows through real activities and fragments: wishlist,
 * bag, address step, payment options, cash on delivery, My Orders and the web page screen. Each
 * test sets up server state through api calls made with the signed-in token, then builds an
 * activity and taps its views. Screen checks go to waitFor as conditions instead of being asserted
 * at once, because the screens fill from API responses after setup. Small helpers read list
 * counts, the fragment in R.id.container and field text. signInWithBag must run before any api
 * call, because it sets the token those calls use.
 */
package com.teldetra.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.teldetra.android.activities.MyOrdersActivity;
import com.teldetra.android.activities.ShoppingCartActivity;
import com.teldetra.android.activities.WebViewActivity;
import com.teldetra.android.activities.WishlistActivity;
import com.teldetra.android.custom.AnimatedEditText;
import com.teldetra.android.fragments.CartDeliveryFragment;
import com.teldetra.android.fragments.CartPaymentFragment;
import com.teldetra.android.fragments.NewAddressFragment;
import com.teldetra.android.fragments.OrderDetailsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wishlist, bag, checkout up to cash on delivery, and My Orders, each from its screen against the API stand-in. */
public class CartJobsTest extends ShopTest {

    /**
     * Token of the current test's user, set by signInWithBag and sent by the three-argument api
     * helper.
     */
    private String token;

    private JsonElement api(String method, String path, String body) throws Exception {
        return api(token, method, path, body);
    }

    private void signInWithBag(String... variants) throws Exception {
        token = signIn().getAuthentication_token();
        // Each variant is added with quantity 1.
        for (String v : variants) api("POST", "shopping_cart.json", "{\"variant_id\":\"" + v + "\",\"quantity\":1}");
    }

    private String submitAddress(String pincode) throws Exception {
        // Reads the number of the bag's open order, so signInWithBag must have run first. The
        // address is submitted through the API, not the screen.
        String number = api("GET", "shopping_cart.json", null).getAsJsonObject().getAsJsonObject("order").get("order_number").getAsString();
        api("POST", "shopping_cart/" + number + "/submit_address.json", "{\"first_name\":\"Asha\",\"last_name\":\"Rao\","
                + "\"address1\":\"1 Beach Road\",\"phone\":\"9876543210\",\"pincode\":\"" + pincode + "\",\"city\":\"Chennai\"}");
        return number;
    }

    private static int rows(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // -1 marks a list that is missing or has no adapter yet. A wait on a count therefore stays
        // false until the list is ready, instead of throwing.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static Fragment shown(AppCompatActivity a) {
        // Checkout and My Orders show their steps in R.id.container; this returns whichever
        // fragment is there now.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View v, int id) {
        View view = v.findViewById(id);
        // AnimatedEditText returns its text as a String. Every other view is read as a TextView,
        // and any other view type throws ClassCastException.
        return view instanceof AnimatedEditText ? ((AnimatedEditText) view).getText() : ((TextView) view).getText().toString();
    }

    private int wishlistSize() throws Exception {
        // Counts through the API instead of the screen, to check that a tap reached the server.
        return api("GET", "wishlist.json", null).getAsJsonObject().getAsJsonArray("products").size();
    }

    @Test
    public void wishlistShowsRemovesAndMovesToBag() throws Exception {
        // No variants, so the user is signed in with an empty bag.
        signInWithBag();
        api("POST", "wishlist/toggle.json", "{\"product_id\":\"101\"}");
        api("POST", "wishlist/toggle.json", "{\"product_id\":\"102\"}");
        WishlistActivity activity = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        waitFor(() -> rows(activity, R.id.wishlist_recycler_view) == 2);

        // close_container removes the first item, and the removal is checked both on screen and on
        // the server.
        row(activity, R.id.wishlist_recycler_view, 0).findViewById(R.id.close_container).performClick();
        waitFor(() -> rows(activity, R.id.wishlist_recycler_view) == 1);
        assertEquals(1, wishlistSize());

        row(activity, R.id.wishlist_recycler_view, 0).findViewById(R.id.move_to_bag_text_view).performClick();
        // Move to bag ends by starting the cart screen, which is then built from the very intent
        // that was started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), next.getComponent().getClassName());
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, next).setup().get();
        waitFor(() -> rows(cart, R.id.recycler) == 2);
    }

    @Test
    public void bagTogglesAnItemsWishlistAndRemovingTheLastItemEmptiesIt() throws Exception {
        signInWithBag("1011");
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // One item gives 2 rows, because the bag list always shows one row more than it has items.
        waitFor(() -> rows(activity, R.id.recycler) == 2);

        row(activity, R.id.recycler, 0).findViewById(R.id.llWishlist).performClick();
        // The heart image switching to the favorited drawable shows that the toggle has finished.
        waitFor(() -> shadowOf(((ImageView) row(activity, R.id.recycler, 0).findViewById(R.id.imgfav))
                .getDrawable()).getCreatedFromResId() == R.drawable.ic_favorited);
        assertEquals(1, wishlistSize());

        row(activity, R.id.recycler, 0).findViewById(R.id.llRemove).performClick();
        // Removing the only item replaces the list with the empty-cart message.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tvMessage).equals("Your cart is empty"));
    }

    private static void type(View form, int id, String value) {
        ((AnimatedEditText) form.findViewById(id)).setText(value);
    }

    /** Taps Place order in the bag and fills the new-address form once the pincode has filled in its city. */
    private static View newAddressForm(ShoppingCartActivity activity, String pincode, String city) throws Exception {
        // Expects exactly one item in the bag, as the wait for 2 rows shows.
        waitFor(() -> rows(activity, R.id.recycler) == 2);
        activity.findViewById(R.id.btnPlaceOrder).performClick();
        // With no saved address, Place order opens the new-address form.
        waitFor(() -> shown(activity) instanceof NewAddressFragment);
        View form = shown(activity).getView();
        type(form, R.id.etpincode, pincode);
        // The city is filled in from the pincode, so the other fields are typed only after it
        // matches the expected city.
        waitFor(() -> text(form, R.id.etcity).equals(city));
        type(form, R.id.etfirstname, "Asha");
        type(form, R.id.etlastname, "Rao");
        type(form, R.id.etaddress, "1 Beach Road");
        type(form, R.id.etmobile, "9876543210");
        return form;
    }

    @Test
    public void placeOrderWithNewAddressThenChangeIt() throws Exception {
        signInWithBag("1011");
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        View form = newAddressForm(activity, "600001", "Chennai");
        // The state is filled in from the pincode along with the city.
        assertEquals("Tamil Nadu", text(form, R.id.etstate));
        form.findViewById(R.id.btnSave).performClick();
        waitFor(() -> shown(activity) instanceof CartDeliveryFragment);
        // Saving moves on to the delivery step, which shows the saved name.
        assertEquals("Asha Rao", text(shown(activity).getView(), R.id.tvName));

        // btnAddAddress reopens the form with the saved address filled in, as the address field
        // shows.
        shown(activity).getView().findViewById(R.id.btnAddAddress).performClick();
        waitFor(() -> shown(activity) instanceof NewAddressFragment);
        View edit = shown(activity).getView();
        assertEquals("1 Beach Road", text(edit, R.id.etaddress));
        type(edit, R.id.etpincode, "560001");
        waitFor(() -> text(edit, R.id.etcity).equals("Bengaluru"));
        edit.findViewById(R.id.btnSave).performClick();
        // The change is accepted once the delivery step shows the new pincode.
        waitFor(() -> shown(activity) instanceof CartDeliveryFragment
                && text(shown(activity).getView(), R.id.tvPincode).equals("560001"));
    }

    @Test
    public void paymentOptionsLoadAndCashOnDeliveryEndsInMyOrders() throws Exception {
        signInWithBag("1011", "1001");
        // The address is already on the server, so Place order goes straight to the delivery step
        // instead of the form.
        String number = submitAddress("600001");
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // Two items give 3 rows, and the second row's tvSize field holds the price text.
        waitFor(() -> rows(activity, R.id.recycler) == 3);
        assertEquals("Rs. 1000", text(row(activity, R.id.recycler, 1), R.id.tvSize));
        activity.findViewById(R.id.btnPlaceOrder).performClick();
        waitFor(() -> shown(activity) instanceof CartDeliveryFragment);
        row(activity, R.id.recycler, 1);
        shown(activity).getView().findViewById(R.id.btnProceed).performClick();
        // This address offers four options, and the last one, at index 3, is cash on delivery.
        waitFor(() -> shown(activity) instanceof CartPaymentFragment && rows(activity, R.id.options_recycler_view) == 4);
        assertEquals("CASH ON DELIVERY", text(row(activity, R.id.options_recycler_view, 3), R.id.tvOptionName));

        row(activity, R.id.options_recycler_view, 1).performClick();
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Option 1 shows three wallets. The count is read right after an exact 1080 by 1920
        // measure of the window, with no wait in between.
        assertEquals(3, rows(activity, R.id.wallet_recycler_view));

        row(activity, R.id.options_recycler_view, 3).performClick();
        // Paying by cash on delivery starts My Orders with the order number as its order_number
        // extra, and finishes the cart screen.
        activity.findViewById(R.id.btnPay).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyOrdersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(number, next.getStringExtra("order_number"));
        assertTrue(activity.isFinishing());

        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class, next).setup().get();
        // When opened with an order number, My Orders goes straight to that order's details.
        waitFor(() -> shown(orders) instanceof OrderDetailsFragment);
        assertEquals("Cash on Delivery", text(shown(orders).getView(), R.id.payment_type_text_view));
    }

    @Test
    public void unservedPincodeRefusesTheAddressAndRetryReturnsToTheBag() throws Exception {
        signInWithBag("1011");
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // Saving an address with a pincode the server does not serve shows the error message
        // instead of the delivery step.
        View form = newAddressForm(activity, "799001", "Agartala");
        form.findViewById(R.id.btnSave).performClick();
        View screen = activity.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.tvMessage).equals("Something went wrong.Please try again."));

        // Retry goes back to the bag list.
        activity.findViewById(R.id.btnRetry).performClick();
        waitFor(() -> rows(activity, R.id.recycler) == 2);
    }

    @Test
    public void addressWithoutCashOnDeliveryLeavesItOffTheOptions() throws Exception {
        signInWithBag("1011");
        // This pincode offers no cash on delivery, so the options list shows 3, one fewer than the
        // 4 seen for the other address.
        submitAddress("110001");
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        waitFor(() -> rows(activity, R.id.recycler) == 2);
        activity.findViewById(R.id.btnPlaceOrder).performClick();
        waitFor(() -> shown(activity) instanceof CartDeliveryFragment);
        shown(activity).getView().findViewById(R.id.btnProceed).performClick();
        waitFor(() -> rows(activity, R.id.options_recycler_view) == 3);
    }

    /** A recreate, as on a rotation, at the delivery step starts checkout again from the bag. */
    @Test
    public void recreatedCheckoutStartsAgainFromTheBag() throws Exception {
        signInWithBag("1011");
        submitAddress("600001");
        ActivityController<ShoppingCartActivity> controller = Robolectric.buildActivity(ShoppingCartActivity.class).setup();
        waitFor(() -> rows(controller.get(), R.id.recycler) == 2);
        controller.get().findViewById(R.id.btnPlaceOrder).performClick();
        waitFor(() -> shown(controller.get()) instanceof CartDeliveryFragment);
        // After the recreate, the new instance starts at the bag, and Place order leads to the
        // delivery step again.
        ShoppingCartActivity activity = controller.recreate().get();
        waitFor(() -> rows(activity, R.id.recycler) == 2);
        activity.findViewById(R.id.btnPlaceOrder).performClick();
        waitFor(() -> shown(activity) instanceof CartDeliveryFragment);
    }

    @Test
    public void myOrdersListsOrdersAndOpensOne() throws Exception {
        signInWithBag("1011", "1001");
        String number = submitAddress("600001");
        // Places the order through the API, so My Orders has exactly one order to list.
        api("POST", "shopping_cart/" + number + "/place_cod_order.json", "{}");
        ActivityController<MyOrdersActivity> controller = Robolectric.buildActivity(MyOrdersActivity.class).setup();
        waitFor(() -> rows(controller.get(), R.id.recycler) == 1);
        // A recreate, as on a rotation, shows the list again, once.
        MyOrdersActivity activity = controller.recreate().get();
        waitFor(() -> rows(activity, R.id.recycler) == 1);
        // Counts every fragment whose id is the container, since shown would return only one of
        // them even if two had been added.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.container).count());

        // Tapping the row's status opens that order's details.
        row(activity, R.id.recycler, 0).findViewById(R.id.status_text_view).performClick();
        waitFor(() -> shown(activity) instanceof OrderDetailsFragment);
        assertEquals(number, text(shown(activity).getView(), R.id.order_number_text_view));
        assertEquals("Order Details", text(activity.getWindow().getDecorView(), R.id.tvHeader));

        View item = row(activity, R.id.items_recycler_view, 0);
        // Track fires an ACTION_VIEW intent. Its URL is fetched with openStream, and the page it
        // returns must report the placed status.
        item.findViewById(R.id.product_track_text_view).performClick();
        Intent track = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, track.getAction());
        try (InputStream page = new URL(track.getDataString()).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Status: Order Placed"));
        }
    }

    @Test
    public void myOrdersRetryAfterAFailedLoadHidesTheError() throws Exception {
        signInWithBag("1011");
        String number = submitAddress("600001");
        // The order is not placed yet, so loading its details fails and info_layout shows the
        // error.
        MyOrdersActivity activity = Robolectric.buildActivity(MyOrdersActivity.class,
                new Intent().putExtra("order_number", number)).setup().get();
        View info = activity.findViewById(R.id.info_layout);
        waitFor(() -> info.getVisibility() == View.VISIBLE);

        // Placing the order now lets the retry succeed.
        api("POST", "shopping_cart/" + number + "/place_cod_order.json", "{}");
        activity.findViewById(R.id.btnRetry).performClick();
        waitFor(() -> shown(activity) instanceof OrderDetailsFragment);
        // The error layout is hidden again once the details appear.
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void webPageWithoutAWebLinkOpensEmpty() {
        // The intent carries a non-web mailto link as its data, so the WebView loads nothing.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().setData(Uri.parse("mailto:care@shop.example"))).setup().get();
        assertNull(shadowOf((WebView) page.findViewById(R.id.webview_layout)).getLastLoadedUrl());
    }
}
