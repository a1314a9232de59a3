package com.teldetra.android.api;

import com.google.gson.m;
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

import d.c.f;
import d.c.i;
import d.c.o;
import d.c.s;
import d.c.t;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Endpoint declarations for the shop API. Every URL is absolute, so each call goes to that host.
 * Methods with a token parameter send it as the X-USER-TOKEN header, and the catalogue methods
 * that also take apiVersion send that as the API-VERSION header.
 */
public interface TeldetraService {

    /**
     * The sign-in, social sign-in and registration calls take no token header. The body map is
     * their only input, and each returns a User.
     */
    @o(a = "https://api.shop.example/users/sign_in.json")
    rx.b_2<User> signIn(@d.c.a_2 HashMap<String, Object> body);

    @o(a = "https://api.shop.example/google_sign_in.json")
    rx.b_2<User> signInWithGoogle(@d.c.a_2 HashMap<String, Object> body);

    @o(a = "https://api.shop.example/facebook_sign_in.json")
    rx.b_2<User> signInWithFacebook(@d.c.a_2 HashMap<String, Object> body);

    @o(a = "https://api.shop.example/users.json")
    rx.b_2<User> registerUser(@d.c.a_2 HashMap<String, Object> body);

    @f(a = "https://api.shop.example/profile.json")
    rx.b_2<User> getProfile(@i(a = "X-USER-TOKEN") String token);

    @o(a = "https://api.shop.example/user_devices/update.json")
    rx.b_2<UserDevice> updateUserDevice(@i(a = "X-USER-TOKEN") String token,
                                        @d.c.a_2 HashMap<String, Object> body);

    /**
     * No X-USER-TOKEN header is sent here, so whatever the server needs to find the account has to
     * be in the body map.
     */
    @o(a = "https://api.shop.example/users/password.json")
    rx.b_2<m> changePassword(@d.c.a_2 HashMap<String, Object> body);

    @f(a = "https://api.shop.example/shopping_cart.json")
    rx.b_2<OrderInfo> getShoppingCart(@i(a = "X-USER-TOKEN") String token);

    /**
     * Shares its URL with getShoppingCart and differs only in the method annotation. Both return
     * the whole cart as OrderInfo.
     */
    @o(a = "https://api.shop.example/shopping_cart.json")
    rx.b_2<OrderInfo> addToCart(@i(a = "X-USER-TOKEN") String token,
                                @d.c.a_2 HashMap<String, Object> body);

    @o(a = "https://api.shop.example/wishlist/toggle.json")
    rx.b_2<Wishlist> toggleWishlist(@i(a = "X-USER-TOKEN") String token,
                                    @d.c.a_2 HashMap<String, Object> body);

    @o(a = "https://api.shop.example/shopping_cart/remove.json")
    rx.b_2<OrderInfo> removeFromCart(@i(a = "X-USER-TOKEN") String token,
                                     @d.c.a_2 HashMap<String, Object> body);

    /**
     * The {order_number} placeholder is filled from orderNumber. getOrder, placeCodOrder and
     * markPrepaidPlaced follow the same pattern.
     */
    @o(a = "https://api.shop.example/shopping_cart/{order_number}/submit_address.json")
    rx.b_2<OrderInfo> submitAddress(@i(a = "X-USER-TOKEN") String token,
                                    @s(a = "order_number") String orderNumber,
                                    @d.c.a_2 HashMap<String, Object> body);

    @o(a = "https://api.shop.example/shopping_cart/check_city_state.json")
    rx.b_2<m> checkCityState(@i(a = "X-USER-TOKEN") String token,
                             @d.c.a_2 HashMap<String, Object> body);

    @f(a = "https://api.shop.example/wishlist.json")
    rx.b_2<Wishlist> getWishlist(@i(a = "X-USER-TOKEN") String token);

    /**
     * pageNumber goes out as the "page" query parameter.
     */
    @f(a = "https://api.shop.example/stories.json")
    rx.b_2<ArrayList<Story>> getStories(@i(a = "X-USER-TOKEN") String token,
                                        @t(a = "page") Integer pageNumber);

    @f(a = "https://api.shop.example/stories/{story_slug}.json")
    rx.b_2<StoryInfo> getStory(@i(a = "X-USER-TOKEN") String token,
                               @s(a = "story_slug") String storySlug);

    @f(a = "https://api.shop.example/collections.json")
    rx.b_2<ArrayList<Collection>> getCollections(@i(a = "X-USER-TOKEN") String token);

    @f(a = "https://api.shop.example/offers.json")
    rx.b_2<ArrayList<Offer>> getOffers(@i(a = "X-USER-TOKEN") String token);

    /**
     * The three category calls differ only in the fixed slug in the path, and all return
     * CategoryInfo.
     */
    @f(a = "https://api.shop.example/categories/silk-sarees.json")
    rx.b_2<CategoryInfo> getSilkSareesCategory(@i(a = "X-USER-TOKEN") String token,
                                               @i(a = "API-VERSION") String apiVersion);

    @f(a = "https://api.shop.example/categories/designer-sarees.json")
    rx.b_2<CategoryInfo> getDesignerSarees(@i(a = "X-USER-TOKEN") String token,
                                           @i(a = "API-VERSION") String apiVersion);

    @f(a = "https://api.shop.example/categories/jewellery.json")
    rx.b_2<CategoryInfo> getJewellery(@i(a = "X-USER-TOKEN") String token,
                                      @i(a = "API-VERSION") String apiVersion);

    /**
     * searchProducts returns a ProductListInfo wrapper, while filterProducts on the sibling path
     * returns a bare list of products.
     */
    @o(a = "https://api.shop.example/products.json")
    rx.b_2<ProductListInfo> searchProducts(@i(a = "X-USER-TOKEN") String token,
                                           @d.c.a_2 HashMap<String, Object> body,
                                           @i(a = "API-VERSION") String apiVersion);

    @o(a = "https://api.shop.example/products/filter.json")
    rx.b_2<ArrayList<Product>> filterProducts(@i(a = "X-USER-TOKEN") String token,
                                              @d.c.a_2 HashMap<String, Object> body,
                                              @i(a = "API-VERSION") String apiVersion);

    @f(a = "https://api.shop.example/products/{product_slug}.json")
    rx.b_2<ProductDetailInfo> getProductDetail(@i(a = "X-USER-TOKEN") String token,
                                               @s(a = "product_slug") String productSlug,
                                               @i(a = "API-VERSION") String apiVersion);

    @f(a = "https://api.shop.example/products/{product_slug}/similar.json")
    rx.b_2<ArrayList<Product>> getSimilarProducts(@i(a = "X-USER-TOKEN") String token,
                                                  @s(a = "product_slug") String productSlug);

    @f(a = "https://api.shop.example/shopping_cart/banks.json")
    rx.b_2<BankWalletInfo> getBanks(@i(a = "X-USER-TOKEN") String token);
    /**
     * productId fills the path and zipcode is sent as the "zipcode" query parameter.
     */
    @f(a = "https://api.shop.example/shopping_cart/{product_id}/check_availability.json")
    rx.b_2<DeliveryInfo> checkAvailability(@i(a = "X-USER-TOKEN") String token,
                                           @s(a = "product_id") String productId,
                                           @t(a = "zipcode") String zipcode);

    @f(a = "https://api.shop.example/orders.json")
    rx.b_2<ArrayList<Order>> getOrders(@i(a = "X-USER-TOKEN") String token);

    @f(a = "https://api.shop.example/orders/{order_number}.json")
    rx.b_2<Order> getOrder(@i(a = "X-USER-TOKEN") String token,
                           @s(a = "order_number") String orderNumber);

    /**
     * placeCodOrder and markPrepaidPlaced carry no body. The token and the order number in the
     * path are all they send.
     */
    @o(a = "https://api.shop.example/shopping_cart/{order_number}/place_cod_order.json")
    rx.b_2<Order> placeCodOrder(@i(a = "X-USER-TOKEN") String token,
                                @s(a = "order_number") String orderNumber);

    @o(a = "https://api.shop.example/shopping_cart/{order_number}/prepaid_placed.json")
    rx.b_2<Order> markPrepaidPlaced(@i(a = "X-USER-TOKEN") String token,
                                    @s(a = "order_number") String orderNumber);

    @f(a = "https://api.shop.example/categories/silk-sarees/menu_info.json")
    rx.b_2<MenuInfo> getSilkSareesMenu(@i(a = "X-USER-TOKEN") String token);

}
