/*
 * Tests ProductDetailActivity for a signed-in user. Each test opens the page either from a
 * "product_slug" extra or from an intent the page itself started. open() builds the activity and
 * waits until both the product name and a similar-products row have loaded. The tests then check
 * prices, add-to-bag, the wishlist toggle, the pincode delivery check and the full-screen image
 * viewer. The recreate test drives an ActivityController directly, switching the network off only
 * around the recreate.
 */
package com.teldetra.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldetra.android.R;
import com.teldetra.android.ShopTest;
import com.teldetra.android.custom.AnimatedEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product page against the API stand-in. */
public class ProductDetailActivityTest extends ShopTest {

    private ProductDetailActivity open(Intent intent) throws Exception {
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // Later steps tap the similar list, so the wait needs at least one similar row as well as
        // a non-empty name.
        waitFor(() -> text(activity, R.id.tvProductName).length() > 0 && ((RecyclerView) activity.findViewById(R.id.similar_recycler_view)).getChildCount() > 0);
        return activity;
    }

    private ProductDetailActivity openSlug(String slug) throws Exception {
        // Opens by slug; the similar-product test instead passes the page's own started intent
        // straight to open().
        return open(new Intent().putExtra("product_slug", slug));
    }

    private static String text(ProductDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        // Both events share one down time, and the up is stamped 50 ms later, making a short
        // press.
        long now = SystemClock.uptimeMillis();
        // The coordinates (5, 5) are relative to the view that receives the events, so on a list
        // they hit the child at its top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void bySlugThenSimilarProductOpensItsOwnPageByProduct() throws Exception {
        signIn();
        ProductDetailActivity activity = openSlug("kanjivaram-temple-border-red");
        assertEquals("Kanjivaram Temple Border Saree", text(activity, R.id.tvProductName));
        assertEquals("Rs. 15725", text(activity, R.id.tvDiscountedPrice));

        // The touch opens the first similar product, which must be another ProductDetailActivity.
        // Its intent alone, passed to open(), loads a different product.
        tap(activity.findViewById(R.id.similar_recycler_view));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Kanjivaram Peacock Butta Saree", text(open(next), R.id.tvProductName));
    }

    @Test
    public void addToBagPutsTheChosenSizeInTheCart() throws Exception {
        signIn();
        ProductDetailActivity activity = openSlug("kanjivaram-peacock-green");
        assertEquals("ADD TO BAG", text(activity, R.id.btnAddToBag));
        activity.findViewById(R.id.btnAddToBag).performClick();
        // The label changes to GO TO BAG only after the add succeeds, so the test waits for it
        // instead of checking right after the click.
        waitFor(() -> text(activity, R.id.btnAddToBag).equals("GO TO BAG"));
        // Opened again, the page reads the product from the stand-in's cart.
        assertEquals("GO TO BAG", text(openSlug("kanjivaram-peacock-green"), R.id.btnAddToBag));
    }

    @Test
    public void wishlistToggles() throws Exception {
        signIn();
        ProductDetailActivity activity = openSlug("temple-necklace-set");
        activity.findViewById(R.id.btnWishlist).performClick();
        waitFor(() -> text(activity, R.id.btnWishlist).equals("WISHLISTED"));
        // Each click toggles the state, so the second wait only needs the label to leave
        // WISHLISTED.
        activity.findViewById(R.id.btnWishlist).performClick();
        waitFor(() -> !text(activity, R.id.btnWishlist).equals("WISHLISTED"));
    }

    @Test
    public void deliveryCheckForServedAndUnservedPincodes() throws Exception {
        signIn();
        ProductDetailActivity activity = openSlug("jhumka-earrings");
        // The dialog is reopened for each pincode. Waiting for the status to contain that pincode
        // ties each pass to its own answer, so the final assertion reads the second, unserved one.
        for (String pincode : new String[]{"600001", "799001"}) {
            activity.findViewById(R.id.btnDeliveryCheck).performClick();
            // Idling lets the dialog fragment tagged "delivery" be added before it is looked up.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("delivery")).getDialog();
            ((AnimatedEditText) dialog.findViewById(R.id.aet)).setText(pincode);
            dialog.findViewById(R.id.btncheck).performClick();
            waitFor(() -> text(activity, R.id.tvDeliveryStatus).contains(pincode));
        }
        assertEquals("No delivery to 799001", text(activity, R.id.tvDeliveryStatus));
    }

    /** The delivery dialog open over a recreate, as on a rotation while offline, checks its product for the recreated page. */
    @Test
    public void deliveryCheckAfterARecreate() throws Exception {
        signIn();
        // Built here instead of through open(), because the recreate needs the controller.
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("product_slug", "jhumka-earrings")).setup();
        waitFor(() -> text(controller.get(), R.id.tvProductName).length() > 0);
        controller.get().findViewById(R.id.btnDeliveryCheck).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the network off, the recreated page's load fails with a toast. The finally block
        // turns the network back on even if the wait runs out, so later steps and tests run
        // online.
        offline(true);
        try {
            controller.recreate();
            waitFor(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            offline(false);
        }
        ProductDetailActivity activity = controller.get();
        // The dialog is restored with the fragment manager. Its check must then update the
        // recreated page and remove the dialog, and the wait requires both.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("delivery")).getDialog();
        ((AnimatedEditText) dialog.findViewById(R.id.aet)).setText("600001");
        dialog.findViewById(R.id.btncheck).performClick();
        waitFor(() -> text(activity, R.id.tvDeliveryStatus).contains("600001")
                && activity.getSupportFragmentManager().findFragmentByTag("delivery") == null);
    }

    @Test
    public void imageOpensFullScreenPager() throws Exception {
        signIn();
        ProductDetailActivity activity = openSlug("sequin-party-saree-black");
        ViewPager pager = activity.findViewById(R.id.pdp_image_pager);
        pager.setCurrentItem(1);
        // The click goes to the pager's second child, the image the viewer must open on.
        pager.getChildAt(1).findViewById(R.id.product_detail_image_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenPagerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("images"));
        // The viewer opens on the second image and lights its dot.
        ViewGroup dots = Robolectric.buildActivity(FullScreenPagerActivity.class, next).setup().get().findViewById(R.id.view_pager_count_dots);
        // The resource the second dot's drawable was created from shows which dot is selected.
        assertEquals(R.drawable.selecteditem_dot, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }
}
