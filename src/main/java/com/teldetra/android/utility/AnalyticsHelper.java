package com.teldetra.android.utility;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.teldetra.android.ApplicationController;
import com.teldetra.android.models.Order;
import com.teldetra.android.models.Product;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Static helpers that report one user action to the app's Tracker and to Firebase Analytics;
 * purchases also go to Facebook.
 */
public class AnalyticsHelper {

    /**
     * The activity's application must be an ApplicationController, or the cast throws
     * ClassCastException.
     */
    public static void trackScreen(Activity activity, String screenName) {
        ApplicationController applicationController = (ApplicationController) activity.getApplication();
        Tracker tracker = applicationController.getTracker();

        tracker.c(true);
        tracker.a(screenName);

        tracker.send(
                new com.google.android.gms.analytics.g.c_2()
                        .a()
        );

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // The Firebase event name is always "Screen"; the screen name travels in the ITEM_NAME
        // parameter.
        firebaseAnalytics.logEvent("Screen", params);
    }

    public static void trackEvent(Activity activity, String event) {
        ApplicationController applicationController = (ApplicationController) activity.getApplication();
        Tracker tracker = applicationController.getTracker();

        tracker.c(true);
        tracker.a(event);

        tracker.send(
                new com.google.android.gms.analytics.g.c_2()
                        .a()
        );

        Bundle params = new Bundle();
        params.putString("Event",event);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // The raw event string is the Firebase event name, so it must meet Firebase's naming
        // rules, or Firebase does not log the event.
        firebaseAnalytics.logEvent(event, params);
    }

    public static void trackProductView(Activity activity, Product product) {
        ApplicationController applicationController = (ApplicationController) activity.getApplication();
        Tracker tracker = applicationController.getTracker();

        tracker.c(true);

        // intValue() drops the fraction, so a price of 499.75 is sent as 499.0. Firebase below
        // gets the full value. Category and brand must be non-null.
        com.teldetra.android.models.Product productBuilder = new com.teldetra.android.models.Product()
                .a(product.getId())
                .b(product.getName())
                .d(product.getChild_category().getName())
                .c(product.getBrand().getName())
                .setPrice((double) product.getDiscounted_price().intValue());


        ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL)
                .c("productViewed");

        tracker.send(
                new com.google.android.gms.analytics.g.c_2()
                        .a(productBuilder)
                        .a(productAction)
                        .a()
        );

        Bundle params = new Bundle();
        // String concatenation sends "null" instead of throwing when a field is null.
        params.putString( FirebaseAnalytics.Param.ITEM_ID ,""+ product.getId());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME,""+ product.getName());
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,""+ product.getChild_category().getName());
        params.putString(FirebaseAnalytics.Param.PRICE, product.getDiscounted_price().toString());
        // Currency is always INR, whatever the user's country.
        params.putString(FirebaseAnalytics.Param.CURRENCY, "INR");

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.logEvent("view_item", params);
    }

    /**
     * Sends the checkout step as given. Every cart item needs a non-null variant, product,
     * category and brand. Nothing is sent to Firebase here.
     */
    public static void trackCheckout(Activity activity, Order order, int step) {
        ApplicationController applicationController = (ApplicationController) activity.getApplication();
        Tracker tracker = applicationController.getTracker();

        tracker.c(true);
        ProductAction productAction = new ProductAction("checkout_option")
                .a(order.getOrder_number())
                .c("Checkout")
                .setCheckoutStep(step);


        com.google.android.gms.analytics.g.c_2 screenViewBuilder = new com.google.android.gms.analytics.g.c_2().a(productAction);

        // An empty cart still sends the checkout action, with no products.
        for (Order.CartItem item : order.getCart_items()) {

            com.teldetra.android.models.Product productBuilder = new com.teldetra.android.models.Product()
                    .a(item.getVariant().getProduct().getId())
                    .b(item.getVariant().getProduct().getName())
                    .d(item.getVariant().getProduct().getChild_category().getName())
                    .c(item.getVariant().getProduct().getBrand().getName())
                    .setPrice((double) item.getVariant().getProduct().getDiscounted_price().intValue())
                    .a(1);

            screenViewBuilder.a(productBuilder);
        }

        tracker.send(screenViewBuilder.a());
    }

    public static void trackPurchase(Activity activity, Order order, String affiliation, boolean success) {
        ApplicationController applicationController = (ApplicationController) activity.getApplication();
        Tracker tracker = applicationController.getTracker();
        tracker.c(true);

        com.google.android.gms.analytics.g.c_2 screenViewBuilder = new com.google.android.gms.analytics.g.c_2();

        for (Order.CartItem item : order.getCart_items()) {

            com.teldetra.android.models.Product productBuilder = new com.teldetra.android.models.Product()
                    .a(item.getVariant().getProduct().getId())
                    .b(item.getVariant().getProduct().getName())
                    .d(item.getVariant().getProduct().getChild_category().getName())
                    .c(item.getVariant().getProduct().getBrand().getName())
                    .setPrice((double) item.getVariant().getProduct().getDiscounted_price().intValue())
                    .a(1);

            screenViewBuilder.a(productBuilder);
        }

        // A purchase is always reported as checkout step 4.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .a(order.getOrder_number())
                .b(affiliation)
                .setCheckoutStep(4);

        // The grand total is truncated the same way, so 1299.50 becomes 1299.0. Facebook also gets
        // the truncated total, while Firebase gets the full string.
        productAction.a((double) order.getGrand_total().intValue());

        screenViewBuilder.a(productAction);

        String screenName = "Payment";

        tracker.a(screenName);

        // Tracker.set keeps "&cu" on this tracker, so later hits from it also carry INR.
        tracker.set("&cu", "INR");

        tracker.send(screenViewBuilder.a());

        // Facebook
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        logger.logPurchase(BigDecimal.valueOf(order.getGrand_total().intValue()),
                Currency.getInstance("INR"));

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, order.getOrder_number());
        params.putString(FirebaseAnalytics.Param.PRICE, order.getGrand_total().toString());
        params.putString(FirebaseAnalytics.Param.CURRENCY, "INR");


        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.logEvent("ecommerce_purchase", params);
    }

}
