/*
 * Reports screens, events, product views, checkout steps and purchases to Google Analytics and
 * Firebase Analytics, and purchases to Facebook app events as well. Each method takes the Tracker
 * returned by the activity's ApplicationController, turns on advertising ID collection and sends
 * one screen-view hit. Where products are involved, that hit carries ecommerce Product and
 * ProductAction data. Most methods also log a Firebase event. Screen name and currency are set on
 * the shared tracker rather than on a single hit, so they carry over into hits sent later by any
 * method here.
 */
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

public class AnalyticsHelper {

    public static void trackScreen(Activity activity, String screenName) {
        // The cast requires the activity's Application to be an ApplicationController; any other
        // class throws ClassCastException here.
        ApplicationController applicationController = (ApplicationController) activity.getApplication();
        Tracker tracker = applicationController.getTracker();

        tracker.enableAdvertisingIdCollection(true);
        // trackProductView and trackCheckout set no screen name of their own, so their hits appear
        // under the last name set here or by another method.
        tracker.setScreenName(screenName);

        tracker.send(
                new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                        .build()
        );

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Firebase gets one event named "Screen" for every screen, with the screen name as its
        // item name parameter, rather than a separate event per screen.
        firebaseAnalytics.logEvent("Screen", params);
    }

    public static void trackEvent(Activity activity, String event) {
        ApplicationController applicationController = (ApplicationController) activity.getApplication();
        Tracker tracker = applicationController.getTracker();

        tracker.enableAdvertisingIdCollection(true);
        // The event string becomes the screen name, so Google Analytics records each event as a
        // screen view, and that name stays on the tracker for later hits.
        tracker.setScreenName(event);

        tracker.send(
                new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                        .build()
        );

        Bundle params = new Bundle();
        params.putString("Event",event);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // The raw string is both the Firebase event name and the "Event" parameter, so it must fit
        // Firebase's event-name form (letters, digits and underscores, up to 40 characters) to be
        // logged.
        firebaseAnalytics.logEvent(event, params);
    }

    public static void trackProductView(Activity activity, Product product) {
        ApplicationController applicationController = (ApplicationController) activity.getApplication();
        Tracker tracker = applicationController.getTracker();

        tracker.enableAdvertisingIdCollection(true);

        // The Google Analytics price is the integer part of the discounted price: 499.99 is sent
        // as 499, while the Firebase event below gets the full "499.99" string.
        com.google.android.gms.analytics.ecommerce.Product productBuilder = new com.google.android.gms.analytics.ecommerce.Product()
                .setId(product.getId())
                .setName(product.getName())
                .setCategory(product.getChild_category().getName())
                .setBrand(product.getBrand().getName())
                .setPrice(product.getDiscounted_price().intValue());


        ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL)
                .setProductActionList("productViewed");

        tracker.send(
                new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                        .addProduct(productBuilder)
                        .setProductAction(productAction)
                        .build()
        );

        Bundle params = new Bundle();
        params.putString( FirebaseAnalytics.Param.ITEM_ID ,""+ product.getId());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME,""+ product.getName());
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,""+ product.getChild_category().getName());
        params.putString(FirebaseAnalytics.Param.PRICE, product.getDiscounted_price().toString());
        params.putString(FirebaseAnalytics.Param.CURRENCY, "INR");

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.logEvent("view_item", params);
    }

    public static void trackCheckout(Activity activity, Order order, int step) {
        ApplicationController applicationController = (ApplicationController) activity.getApplication();
        Tracker tracker = applicationController.getTracker();

        tracker.enableAdvertisingIdCollection(true);
        // The step is passed through as given; trackPurchase reports its own hit as step 4.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT)
                .setTransactionId(order.getOrder_number())
                .setProductActionList("Checkout")
                .setCheckoutStep(step);


        com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder screenViewBuilder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().setProductAction(productAction);

        // Each cart item becomes one product line with quantity 1, whatever the item holds, priced
        // at its product's truncated discounted price.
        for (Order.CartItem item : order.getCart_items()) {

            com.google.android.gms.analytics.ecommerce.Product productBuilder = new com.google.android.gms.analytics.ecommerce.Product()
                    .setId(item.getVariant().getProduct().getId())
                    .setName(item.getVariant().getProduct().getName())
                    .setCategory(item.getVariant().getProduct().getChild_category().getName())
                    .setBrand(item.getVariant().getProduct().getBrand().getName())
                    .setPrice(item.getVariant().getProduct().getDiscounted_price().intValue())
                    .setQuantity(1);

            screenViewBuilder.addProduct(productBuilder);
        }

        tracker.send(screenViewBuilder.build());
    }

    public static void trackPurchase(Activity activity, Order order, String affiliation, boolean success) {
        ApplicationController applicationController = (ApplicationController) activity.getApplication();
        Tracker tracker = applicationController.getTracker();
        tracker.enableAdvertisingIdCollection(true);

        com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder screenViewBuilder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();

        for (Order.CartItem item : order.getCart_items()) {

            com.google.android.gms.analytics.ecommerce.Product productBuilder = new com.google.android.gms.analytics.ecommerce.Product()
                    .setId(item.getVariant().getProduct().getId())
                    .setName(item.getVariant().getProduct().getName())
                    .setCategory(item.getVariant().getProduct().getChild_category().getName())
                    .setBrand(item.getVariant().getProduct().getBrand().getName())
                    .setPrice(item.getVariant().getProduct().getDiscounted_price().intValue())
                    .setQuantity(1);

            screenViewBuilder.addProduct(productBuilder);
        }

        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(order.getOrder_number())
                .setTransactionAffiliation(affiliation)
                .setCheckoutStep(4);

        // Revenue is the integer part of the grand total, so 1299.50 is sent as 1299; Facebook
        // gets the same truncated amount, while Firebase receives the full decimal string.
        productAction.setTransactionRevenue(order.getGrand_total().intValue());

        screenViewBuilder.setProductAction(productAction);

        // Both values are set on the tracker rather than on this hit, so the "Payment" screen name
        // and INR currency ("&cu") go out with every later hit too.
        tracker.setScreenName("Payment");

        tracker.set("&cu", "INR");

        tracker.send(screenViewBuilder.build());

        // Facebook
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        logger.logPurchase(BigDecimal.valueOf(order.getGrand_total().intValue()),
                Currency.getInstance("INR"));

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, order.getOrder_number());
        params.putString(FirebaseAnalytics.Param.PRICE, order.getGrand_total().toString());
        params.putString(FirebaseAnalytics.Param.CURRENCY, "INR");


        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // The Firebase purchase event carries only the order number, total and currency; no item
        // list is attached.
        firebaseAnalytics.logEvent("ecommerce_purchase", params);
    }

}
