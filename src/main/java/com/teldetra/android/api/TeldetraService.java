/*
 * Declares the shop's HTTP API as a Retrofit interface. RetrofitClient.createService turns it into
 * a proxy whose methods each return an rx.Observable that sends the request when subscribed and
 * emits the Gson-parsed body. Every path is an absolute URL, so the builder's base URL is not
 * used, though the shared client's interceptor still swaps in the scheme, host and port from its
 * system property. Most calls take a user token sent as X-USER-TOKEN, and HashMap bodies are sent
 * as JSON objects built from their keys and values.
 */
package com.teldetra.android.api;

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
import com.teldetra.android.models.UserDevice;
import com.teldetra.android.models.Wishlist;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.ArrayList;
import java.util.HashMap;

public interface TeldetraService {

    /**
     * The sign-in, registration and password-reset calls below take no token header, only a JSON
     * body.
     */
    @POST("https://api.shop.example/users/sign_in.json")
    rx.Observable<User> signIn(@Body HashMap<String, Object> body);

    @POST("https://api.shop.example/google_sign_in.json")
    rx.Observable<User> signInWithGoogle(@Body HashMap<String, Object> body);

    @POST("https://api.shop.example/facebook_sign_in.json")
    rx.Observable<User> signInWithFacebook(@Body HashMap<String, Object> body);

    @POST("https://api.shop.example/users.json")
    rx.Observable<User> registerUser(@Body HashMap<String, Object> body);

    /**
     * Retrofit leaves out a header whose argument is null, so a null token sends the request
     * without X-USER-TOKEN.
     */
    @GET("https://api.shop.example/profile.json")
    rx.Observable<User> getProfile(@Header("X-USER-TOKEN") String token);

    /**
     * The device call pairs the token with a body; its reply is parsed as a UserDevice.
     */
    @POST("https://api.shop.example/user_devices/update.json")
    rx.Observable<UserDevice> updateUserDevice(@Header("X-USER-TOKEN") String token,
                                        @Body HashMap<String, Object> body);

    /**
     * Returns the raw JSON tree rather than a model, so callers read fields by name.
     */
    @POST("https://api.shop.example/users/password.json")
    rx.Observable<JsonObject> requestPasswordReset(@Body HashMap<String, Object> body);

    @GET("https://api.shop.example/shopping_cart.json")
    rx.Observable<OrderInfo> getShoppingCart(@Header("X-USER-TOKEN") String token);

    /**
     * getShoppingCart and addToCart share one URL and differ only by GET versus POST.
     */
    @POST("https://api.shop.example/shopping_cart.json")
    rx.Observable<OrderInfo> addToCart(@Header("X-USER-TOKEN") String token,
                                @Body HashMap<String, Object> body);

    /**
     * Toggle posts to wishlist/toggle.json and replies with the Wishlist model, the same type
     * getWishlist returns.
     */
    @POST("https://api.shop.example/wishlist/toggle.json")
    rx.Observable<Wishlist> toggleWishlist(@Header("X-USER-TOKEN") String token,
                                    @Body HashMap<String, Object> body);

    @POST("https://api.shop.example/shopping_cart/remove.json")
    rx.Observable<OrderInfo> removeFromCart(@Header("X-USER-TOKEN") String token,
                                     @Body HashMap<String, Object> body);

    /**
     * The order number is URL-encoded into the path; a null value makes Retrofit reject the call
     * rather than send it.
     */
    @POST("https://api.shop.example/shopping_cart/{order_number}/submit_address.json")
    rx.Observable<OrderInfo> submitAddress(@Header("X-USER-TOKEN") String token,
                                    @Path("order_number") String orderNumber,
                                    @Body HashMap<String, Object> body);

    @POST("https://api.shop.example/shopping_cart/check_city_state.json")
    rx.Observable<JsonObject> checkCityState(@Header("X-USER-TOKEN") String token,
                             @Body HashMap<String, Object> body);

    @GET("https://api.shop.example/wishlist.json")
    rx.Observable<Wishlist> getWishlist(@Header("X-USER-TOKEN") String token);

    /**
     * A null page leaves the query parameter out; page 2 gives stories.json?page=2.
     */
    @GET("https://api.shop.example/stories.json")
    rx.Observable<ArrayList<Story>> getStories(@Header("X-USER-TOKEN") String token,
                                        @Query("page") Integer pageNumber);

    @GET("https://api.shop.example/stories/{story_slug}.json")
    rx.Observable<StoryInfo> getStory(@Header("X-USER-TOKEN") String token,
                               @Path("story_slug") String storySlug);

    @GET("https://api.shop.example/collections.json")
    rx.Observable<ArrayList<Collection>> getCollections(@Header("X-USER-TOKEN") String token);

    @GET("https://api.shop.example/offers.json")
    rx.Observable<ArrayList<Offer>> getOffers(@Header("X-USER-TOKEN") String token);

    /**
     * The three category calls differ only in the fixed slug in their path; each passes the
     * API-VERSION header the caller supplies.
     */
    @GET("https://api.shop.example/categories/silk-sarees.json")
    rx.Observable<CategoryInfo> getSilkSareesCategory(@Header("X-USER-TOKEN") String token,
                                               @Header("API-VERSION") String apiVersion);

    @GET("https://api.shop.example/categories/designer-sarees.json")
    rx.Observable<CategoryInfo> getDesignerSarees(@Header("X-USER-TOKEN") String token,
                                           @Header("API-VERSION") String apiVersion);

    @GET("https://api.shop.example/categories/jewellery.json")
    rx.Observable<CategoryInfo> getJewellery(@Header("X-USER-TOKEN") String token,
                                      @Header("API-VERSION") String apiVersion);

    /**
     * Search and filter send their criteria in the POST body, not the query string; search yields
     * a ProductListInfo while filter yields a bare product list.
     */
    @POST("https://api.shop.example/products.json")
    rx.Observable<ProductListInfo> searchProducts(@Header("X-USER-TOKEN") String token,
                                           @Body HashMap<String, Object> body,
                                           @Header("API-VERSION") String apiVersion);

    @POST("https://api.shop.example/products/filter.json")
    rx.Observable<ArrayList<Product>> filterProducts(@Header("X-USER-TOKEN") String token,
                                              @Body HashMap<String, Object> body,
                                              @Header("API-VERSION") String apiVersion);

    /**
     * The slug fills the path, so slug "red-silk" requests products/red-silk.json; similar
     * products use the same slug with /similar appended.
     */
    @GET("https://api.shop.example/products/{product_slug}.json")
    rx.Observable<ProductDetailInfo> getProductDetail(@Header("X-USER-TOKEN") String token,
                                               @Path("product_slug") String productSlug,
                                               @Header("API-VERSION") String apiVersion);

    @GET("https://api.shop.example/products/{product_slug}/similar.json")
    rx.Observable<ArrayList<Product>> getSimilarProducts(@Header("X-USER-TOKEN") String token,
                                                  @Path("product_slug") String productSlug);

    @GET("https://api.shop.example/shopping_cart/banks.json")
    rx.Observable<BankWalletInfo> getBanks(@Header("X-USER-TOKEN") String token);
    /**
     * Both path and query come from arguments: product id "42" and zipcode "560001" give
     * shopping_cart/42/check_availability.json?zipcode=560001.
     */
    @GET("https://api.shop.example/shopping_cart/{product_id}/check_availability.json")
    rx.Observable<DeliveryInfo> checkAvailability(@Header("X-USER-TOKEN") String token,
                                           @Path("product_id") String productId,
                                           @Query("zipcode") String zipcode);

    /**
     * getOrders returns a list of Order, while getOrder returns a single one keyed by its number.
     */
    @GET("https://api.shop.example/orders.json")
    rx.Observable<ArrayList<Order>> getOrders(@Header("X-USER-TOKEN") String token);

    @GET("https://api.shop.example/orders/{order_number}.json")
    rx.Observable<Order> getOrder(@Header("X-USER-TOKEN") String token,
                           @Path("order_number") String orderNumber);

    /**
     * Neither order-placing call sends a body; the token and the order number in the path are all
     * they carry.
     */
    @POST("https://api.shop.example/shopping_cart/{order_number}/place_cod_order.json")
    rx.Observable<Order> placeCodOrder(@Header("X-USER-TOKEN") String token,
                                @Path("order_number") String orderNumber);

    @POST("https://api.shop.example/shopping_cart/{order_number}/prepaid_placed.json")
    rx.Observable<Order> markPrepaidPlaced(@Header("X-USER-TOKEN") String token,
                                    @Path("order_number") String orderNumber);

    /**
     * Unlike the category calls, this menu call sends no API-VERSION header.
     */
    @GET("https://api.shop.example/categories/silk-sarees/menu_info.json")
    rx.Observable<MenuInfo> getSilkSareesMenu(@Header("X-USER-TOKEN") String token);

}
