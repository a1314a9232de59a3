/*
 * Wraps backend requests in static methods that each take a Context and an RxJava Subscriber and
 * return nothing. Each method either puts its arguments into a HashMap body or passes them as
 * plain arguments. It then gets a TeldetraService from RetrofitClient.createService and calls one
 * endpoint. The request runs on a new background thread, and the result reaches the subscriber on
 * the Android main thread. Calls that need a session read the token from PreferenceStore under
 * USER_TOKEN at the moment they are made, so they depend on a token having been stored first. The
 * class keeps no fields; the only shared setup is the Rx error handler registered when the class
 * is first initialized.
 */
package com.teldetra.android.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.teldetra.android.models.BankWalletInfo;
import com.teldetra.android.models.CategoryInfo;
import com.teldetra.android.models.Collection;
import com.teldetra.android.models.DeliveryInfo;
import com.teldetra.android.models.MenuInfo;
import com.teldetra.android.models.Offer;
import com.teldetra.android.models.Order;
import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.models.Product;
import com.teldetra.android.models.ProductDetailInfo;
import com.teldetra.android.models.ProductListInfo;
import com.teldetra.android.models.Story;
import com.teldetra.android.models.StoryInfo;
import com.teldetra.android.models.User;
import com.teldetra.android.models.UserAddress;
import com.teldetra.android.models.UserDevice;
import com.teldetra.android.models.Wishlist;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.utility.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Every method is static and void, so results and failures reach the caller only through the
 * subscriber it passes in.
 */
public class ApiService {

    // Global handler that logs Rx errors
    static {
        // Runs once, the first time ApiService is initialized; errors routed through RxJavaPlugins
        // before that point are not logged by this handler.
        rx.plugins.RxJavaPlugins.getInstance().registerErrorHandler(new rx.plugins.RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable throwable) {
                // Only the localized message is logged, not the exception type or stack trace.
                Logger.error(throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * No USER_TOKEN is read or sent, so this can run before any session exists; contact goes under
     * the key mobile_number.
     */
    public static void signUp(Context context, String email, String password, String contact, Subscriber<User> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("mobile_number", contact);

        // subscribeOn(newThread) runs the request on a fresh thread for this subscription, and
        // observeOn(mainThread) delivers onNext, onError and onCompleted on the Android main
        // thread so the subscriber can touch views; every method in this class uses the same pair.
        // The Subscription that subscribe returns is dropped, so the Subscriber object held by the
        // caller is the only handle left to unsubscribe with.
        RetrofitClient.createService(TeldetraService.class, context)
                .registerUser(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Like signUp, this sends credentials in the body and reads no stored token.
     */
    public static void logIn(Context context, String email, String password, Subscriber<User> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);

        RetrofitClient.createService(TeldetraService.class, context)
                .signIn(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Both tokens are put in the body even when null; HashMap accepts null values, and nothing
     * here prunes them as searchProducts does.
     */
    public static void signInWithGoogle(Context context, String access_token, String refresh_token, Subscriber<User> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("refresh_token", refresh_token);

        RetrofitClient.createService(TeldetraService.class, context)
                .signInWithGoogle(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Only the access token is sent, whereas signInWithGoogle also sends a refresh token.
     */
    public static void signInWithFacebook(Context context, String access_token, Subscriber<User> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", access_token);

        RetrofitClient.createService(TeldetraService.class, context)
                .signInWithFacebook(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The reply is a raw Gson JsonObject rather than a model class, and no token is sent.
     */
    public static void requestPasswordReset(Context context, String email, Subscriber<JsonObject> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        RetrofitClient.createService(TeldetraService.class, context)
                .requestPasswordReset(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The token lookup and its toString run on the calling thread while the arguments are
     * evaluated, before any background work starts, so USER_TOKEN must already be stored when this
     * is called. notification is a boxed Boolean; a null is sent as a null entry rather than
     * dropped.
     */
    public static void registerDevice(Context context, String deviceId, String appVersion, String fcm_id, Boolean notification, Subscriber<UserDevice> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_id", deviceId);
        params.put("app_version", appVersion);
        params.put("fcm_registration_id", fcm_id);
        params.put("notification_enabled", notification);
        // os is always the integer 1 here; callers cannot change it.
        params.put("os", 1);

        RetrofitClient.createService(TeldetraService.class, context)
                .updateUserDevice(PreferenceStore.getInstance().get("USER_TOKEN").toString(), params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The constant "v3" is passed as the endpoint's last argument here, in the other two category
     * calls and in searchProducts, filterProducts and getProductDetail.
     */
    public static void getSilkSareesCategory(Context context, Subscriber<CategoryInfo> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getSilkSareesCategory(PreferenceStore.getInstance().get("USER_TOKEN").toString(), "v3")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same shape as getSilkSareesCategory, but it calls the getDesignerSarees endpoint.
     */
    public static void getDesignerSareesCategory(Context context, Subscriber<CategoryInfo> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getDesignerSarees(PreferenceStore.getInstance().get("USER_TOKEN").toString(), "v3")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same shape again, calling the getJewellery endpoint and returning a CategoryInfo.
     */
    public static void getJewelleryCategory(Context context, Subscriber<CategoryInfo> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getJewellery(PreferenceStore.getInstance().get("USER_TOKEN").toString(), "v3")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends only the token; the result is an ArrayList of Collection, not a wrapper object.
     */
    public static void getCollections(Context context, Subscriber<ArrayList<Collection>> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getCollections(PreferenceStore.getInstance().get("USER_TOKEN").toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends only the token and receives the offers as an ArrayList of Offer.
     */
    public static void getOffers(Context context, Subscriber<ArrayList<Offer>> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getOffers(PreferenceStore.getInstance().get("USER_TOKEN").toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The menu is fetched from the getSilkSareesMenu endpoint with only the token; no category is
     * passed.
     */
    public static void getMenu(Context context, Subscriber<MenuInfo> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getSilkSareesMenu(PreferenceStore.getInstance().get("USER_TOKEN").toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Every filter is put into the map first and pruned afterwards, so callers may pass null for
     * any filter they are not using. The result is a ProductListInfo, while filterProducts sends
     * the same keys and receives a bare ArrayList of Product.
     */
    public static void searchProducts(Context context, Integer page, String parentCategory, String[] childCategories, String[] brands, String[] location, String[] colors, String[] sellers, String[] delivery, String sort, String low_price, String high_price, String[] price, String collection, String search, String[] fabrics, String[] tags, String[] optionValues, String[] styles, String[] materials, String[] types, Subscriber<ProductListInfo> subscriber) {
        // Keys are the snake_case names sent to the endpoint: sort goes as sort_id and search as
        // search_term. String arrays go in as whole arrays, and how they are encoded is left to
        // the service interface.
        HashMap<String, Object> params = new HashMap<>();
        params.put("parent_category", parentCategory);
        params.put("child_category", childCategories);
        params.put("brand", brands);
        params.put("product_location", location);
        params.put("color", colors);
        params.put("fabric", fabrics);
        params.put("seller", sellers);
        params.put("sort_id", sort);
        params.put("low_price", low_price);
        params.put("high_price", high_price);
        // page is a boxed Integer, so a null page is removed by the pruning loop below instead of
        // being sent.
        params.put("page", page);
        params.put("price", price);
        params.put("collection", collection);
        params.put("search_term", search);
        params.put("tag", tags);
        params.put("option_value", optionValues);
        params.put("style", styles);
        params.put("materials", materials);
        params.put("types", types);

        // Drop null values and empty arrays from the request
        Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
        // Iterator.remove lets entries be dropped while walking the map without a
        // ConcurrentModificationException. Example: with colors = new String[0], search = null and
        // page = 2, the color and search_term entries are dropped and page stays. An empty String
        // such as low_price = "" is kept, and so is a non-empty array that holds nulls.
        while (iter.hasNext()) {
            HashMap.Entry<String, Object> entry = iter.next();
            if (entry.getValue() == null) {
                iter.remove();
            }
            // An entry already removed for being null still returns null here, which fails the
            // instanceof test, so no entry is removed twice.
            if (entry.getValue() instanceof String[] && ((String[]) entry.getValue()).length == 0) {
                iter.remove();
            }
        }

        // The pruned map, not the raw arguments, is what reaches the endpoint along with the token
        // and "v3".
        RetrofitClient.createService(TeldetraService.class, context)
                .searchProducts(PreferenceStore.getInstance().get("USER_TOKEN").toString(), params, "v3")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Takes the same inputs as searchProducts and builds the same keys in a different order, which
     * does not matter in a HashMap; only the endpoint and the result type, an ArrayList of
     * Product, differ.
     */
    public static void filterProducts(Context context, Integer page, String parentCategory, String[] childCategories, String[] brands, String[] location, String[] colors, String[] sellers, String[] delivery, String sort, String low_price, String high_price, String[] price, String collection, String search, String[] fabrics, String[] tags, String[] optionValues, String[] styles, String[] materials, String[] types, Subscriber<ArrayList<Product>> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("parent_category", parentCategory);
        params.put("child_category", childCategories);
        params.put("brand", brands);
        params.put("product_location", location);
        params.put("color", colors);
        params.put("seller", sellers);
        params.put("sort_id", sort);
        params.put("low_price", low_price);
        params.put("high_price", high_price);
        params.put("page", page);
        params.put("price", price);
        params.put("collection", collection);
        params.put("search_term", search);
        params.put("fabric", fabrics);
        params.put("tag", tags);
        params.put("option_value", optionValues);
        params.put("style", styles);
        params.put("materials", materials);
        params.put("types", types);

        // Drop null values and empty arrays from the request
        Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
        // Same pruning as searchProducts: null values and zero-length String arrays are removed,
        // while empty strings stay.
        while (iter.hasNext()) {
            HashMap.Entry<String, Object> entry = iter.next();
            if (entry.getValue() == null) {
                iter.remove();
            }
            if (entry.getValue() instanceof String[] && ((String[]) entry.getValue()).length == 0) {
                iter.remove();
            }
        }

        RetrofitClient.createService(TeldetraService.class, context)
                .filterProducts(PreferenceStore.getInstance().get("USER_TOKEN").toString(), params, "v3")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The product is addressed by its slug, not by an id, and no body map is built.
     */
    public static void getProductDetail(Context context, String productSlug, Subscriber<ProductDetailInfo> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getProductDetail(PreferenceStore.getInstance().get("USER_TOKEN").toString(), productSlug, "v3")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * productId and pinCode are passed to checkAvailability as separate arguments rather than in a
     * map body.
     */
    public static void checkDelivery(Context context, String productId, String pinCode, Subscriber<DeliveryInfo> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .checkAvailability(PreferenceStore.getInstance().get("USER_TOKEN").toString(), productId, pinCode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * quantity is a boxed Integer and is not checked here; zero, negative or null values are put
     * in the body unchanged.
     */
    public static void addToCart(Context context, String variantId, Integer quantity, Subscriber<OrderInfo> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("variant_id", variantId);
        params.put("quantity", quantity);

        RetrofitClient.createService(TeldetraService.class, context)
                .addToCart(PreferenceStore.getInstance().get("USER_TOKEN").toString(), params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The cart comes back as OrderInfo, the same type that addToCart and removeFromCart deliver.
     */
    public static void getCart(Context context, Subscriber<OrderInfo> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getShoppingCart(PreferenceStore.getInstance().get("USER_TOKEN").toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * itemId is sent as cart_item_id, which identifies the cart line, unlike the variant_id that
     * addToCart sends.
     */
    public static void removeFromCart(Context context, String itemId, Subscriber<OrderInfo> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cart_item_id", itemId);

        RetrofitClient.createService(TeldetraService.class, context)
                .removeFromCart(PreferenceStore.getInstance().get("USER_TOKEN").toString(), params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends only product_id to the toggleWishlist endpoint; this class has no separate add or
     * remove wishlist call.
     */
    public static void toggleWishlist(Context context, String productId, Subscriber<Wishlist> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("product_id", productId);

        RetrofitClient.createService(TeldetraService.class, context)
                .toggleWishlist(PreferenceStore.getInstance().get("USER_TOKEN").toString(), params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Posts the pincode to checkCityState; like requestPasswordReset, the reply arrives as a raw
     * JsonObject.
     */
    public static void checkPincode(Context context, String pinCode, Subscriber<JsonObject> subscriber) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pincode", pinCode);

        RetrofitClient.createService(TeldetraService.class, context)
                .checkCityState(PreferenceStore.getInstance().get("USER_TOKEN").toString(), params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * userAddress must not be null, since every field is read from it. orderNumber goes as its own
     * argument, not in the body.
     */
    public static void submitAddress(Context context, String orderNumber, UserAddress userAddress, Subscriber<OrderInfo> subscriber) {
        // Address getters map to body keys as follows: getLine1 to address1, getLine2 to address2,
        // and both state_id and state_name are sent. Null getter results are kept as null entries
        // because this map is not pruned.
        HashMap<String, Object> params = new HashMap<>();
        params.put("city", userAddress.getCity());
        params.put("address1", userAddress.getLine1());
        params.put("address2", userAddress.getLine2());
        params.put("first_name", userAddress.getFirst_name());
        params.put("last_name", userAddress.getLast_name());
        params.put("phone", userAddress.getPhone());
        params.put("pincode", userAddress.getPincode());
        params.put("state_id", userAddress.getState_id());
        params.put("state_name", userAddress.getState_name());
        params.put("email", userAddress.getEmail());

        RetrofitClient.createService(TeldetraService.class, context)
                .submitAddress(PreferenceStore.getInstance().get("USER_TOKEN").toString(), orderNumber, params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Payment options come from the getBanks endpoint as a single BankWalletInfo.
     */
    public static void getPaymentOptions(Context context, Subscriber<BankWalletInfo> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getBanks(PreferenceStore.getInstance().get("USER_TOKEN").toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends only the token and the order number, with no body built here, and receives an Order.
     */
    public static void markPrepaidPlaced(Context context, String orderNumber, Subscriber<Order> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .markPrepaidPlaced(PreferenceStore.getInstance().get("USER_TOKEN").toString(), orderNumber)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same inputs and result type as markPrepaidPlaced, but it calls the placeCodOrder endpoint.
     */
    public static void placeCodOrder(Context context, String orderNumber, Subscriber<Order> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .placeCodOrder(PreferenceStore.getInstance().get("USER_TOKEN").toString(), orderNumber)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Similar products are looked up by the product slug and arrive as a bare ArrayList of
     * Product.
     */
    public static void getSimilarProducts(Context context, String productSlug, Subscriber<ArrayList<Product>> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getSimilarProducts(PreferenceStore.getInstance().get("USER_TOKEN").toString(), productSlug)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends only the token; the Wishlist type matches what toggleWishlist delivers.
     */
    public static void getWishlist(Context context, Subscriber<Wishlist> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getWishlist(PreferenceStore.getInstance().get("USER_TOKEN").toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends only the token and receives every order as an ArrayList of Order; no page argument is
     * passed.
     */
    public static void getOrders(Context context, Subscriber<ArrayList<Order>> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getOrders(PreferenceStore.getInstance().get("USER_TOKEN").toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * A single order is looked up by its order number and returned as an Order.
     */
    public static void getOrder(Context context, String orderNumber, Subscriber<Order> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getOrder(PreferenceStore.getInstance().get("USER_TOKEN").toString(), orderNumber)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * No user id is passed; the profile is selected only by the stored USER_TOKEN.
     */
    public static void getCurrentUser(Context context, Subscriber<User> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getProfile(PreferenceStore.getInstance().get("USER_TOKEN").toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Here page comes after the subscriber, unlike the other methods, where the subscriber is
     * last; page is passed through as is, even when it is null.
     */
    public static void getStories(Context context, Subscriber<ArrayList<Story>> subscriber, Integer page) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getStories(PreferenceStore.getInstance().get("USER_TOKEN").toString(), page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The story is addressed by its slug and arrives wrapped in a StoryInfo.
     */
    public static void getStoryDetail(Context context, String slug, Subscriber<StoryInfo> subscriber) {
        RetrofitClient.createService(TeldetraService.class, context)
                .getStory(PreferenceStore.getInstance().get("USER_TOKEN").toString(), slug)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }
}
