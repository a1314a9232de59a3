/*
 * Turns product search and filter state into ApiService requests and routes the replies to
 * ProductView. filterProducts and filterProductsMerged unpack a HashMap of filter keys into scalar
 * strings and string arrays. They then call loadProductListInfo for the first page or
 * loadProductList for later pages, which call searchProducts and filterProducts on ApiService with
 * the same twenty arguments. A first-page reply arrives as ProductListInfo through showProducts, a
 * later page as a bare product list through showMoreProducts, and a wishlist toggle through
 * updateWishlist. The two unpacking methods differ in the value shapes they expect: a plain value
 * per key versus a list per key.
 */
package com.teldetra.android.presenter;

import android.app.Activity;

import com.teldetra.android.api.ApiService;
import com.teldetra.android.models.Product;
import com.teldetra.android.models.ProductListInfo;
import com.teldetra.android.models.Wishlist;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.views.ProductView;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class ProductPresenter {

    /**
     * Weak so that a pending request does not hold the Activity; once the Activity is collected,
     * get() returns null and that null is what ApiService receives.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Held strongly; every observer reports to this same view.
     */
    private ProductView view;


    public ProductPresenter(Activity context, ProductView view) {
        this.activityRef = new WeakReference<>(context);
        this.view = view;
    }

    /**
     * Backs loadProductListInfo: the full ProductListInfo goes to showProducts, and non-network
     * failures go to onProductListInfoError, a different callback from the one later pages use.
     */
    private Subscriber<ProductListInfo> productListObserver() {
        return new Subscriber<ProductListInfo>() {
            // Nothing is done on completion, so a stream that ends without emitting leaves the
            // view with no callback.
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onProductListInfoError();
                }
            }

            @Override
            public void onNext(ProductListInfo productListInfo) {
                view.showProducts(productListInfo);
            }
        };
    }

    /**
     * Same routing as productListObserver. Non-network failures go to onProductListError and
     * results go to showMoreProducts.
     */
    private Subscriber<ArrayList<Product>> productsObserver() {
        return new Subscriber<ArrayList<Product>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                // Network failures on later pages share onNetworkError with the first page, so
                // from that callback alone the view cannot tell which request failed.
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onProductListError();
                }
            }

            @Override
            public void onNext(ArrayList<Product> products) {
                view.showMoreProducts(products);
            }
        };
    }

    /**
     * Wishlist replies here go to updateWishlist rather than to a show method, and non-network
     * failures go to onWishlistError.
     */
    private Subscriber<Wishlist> wishlistObserver() {
        return new Subscriber<Wishlist>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.logError(e.getLocalizedMessage());
                if (e instanceof ConnectException || e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
                    view.onNetworkError();
                } else {
                    view.onWishlistError();
                }
            }

            @Override
            public void onNext(Wishlist wishlist) {
                view.updateWishlist(wishlist);
            }
        };
    }

    /**
     * Passes every argument through unchanged; null scalars and empty arrays are forwarded as they
     * are, leaving ApiService to decide how absent filters are encoded.
     */
    public void loadProductListInfo(Integer page, String category, String[] subCategory, String[] brand, String[] location,
                                    String[] color, String[] seller, String[] type, String sortById, String lowPrice, String highPrice, String[] price,
                                    String collectionsId, String searchTerm, String[] fabric, String[] tag, String[] option, String[] style,
                                    String[] materials, String[] types) {
        // The argument order must match ApiService.searchProducts by position; with this many
        // String and String[] parameters, swapping two of the same type would still compile.
        ApiService.searchProducts(activityRef.get(), page, category, subCategory, brand, location, color, seller, type, sortById,
                lowPrice, highPrice, price, collectionsId, searchTerm, fabric, tag, option, style, materials, types, productListObserver());
    }

    /**
     * Takes the same arguments as loadProductListInfo but calls filterProducts, so success
     * arrives as a list of products.
     */
    public void loadProductList(Integer page, String category, String[] subCategory, String[] brand, String[] location,
                                String[] color, String[] seller, String[] type, String sortById, String lowPrice, String highPrice, String[] price,
                                String collectionsId, String searchTerm, String[] fabric, String[] tag, String[] option, String[] style,
                                String[] materials, String[] types) {
        // ApiService.filterProducts takes the same positional list, so a change to the order in
        // one call has to be made in the other and in both branches of each unpacking method.
        ApiService.filterProducts(activityRef.get(), page, category, subCategory, brand, location, color, seller, type, sortById,
                lowPrice, highPrice, price, collectionsId, searchTerm, fabric, tag, option, style, materials, types, productsObserver());
    }

    /**
     * Toggles the given product on the wishlist, and the returned Wishlist goes to updateWishlist.
     */
    public void toggleWishlist(String productId) {
        ApiService.toggleWishlist(activityRef.get(), productId, wishlistObserver());
    }

    /**
     * Expects one plain value per key, read with toString. Because a HashMap holds one value per
     * key, keys such as brand or color add at most one element to their list; only tag[] and
     * option_value[] can add several, and only when their value is an ArrayList. Keys not named in
     * the switch are ignored, and a null value throws NullPointerException at toString. Example:
     * {category=c1, brand=b1, page=2, tag[]=[a, b]} gives category "c1", brandList [b1], page 2
     * and tagList [a, b].
     */
    public void filterProducts(HashMap<String, Object> mapFilter, boolean nextPage) {
        // One list per multi-valued parameter; each becomes an array below, so an unused filter
        // becomes an empty array rather than null.
        List<String> subCategoryList = new ArrayList<>();
        List<String> brandList = new ArrayList<>();
        List<String> locationList = new ArrayList<>();
        List<String> colorList = new ArrayList<>();
        List<String> sellerList = new ArrayList<>();
        List<String> priceList = new ArrayList<>();
        List<String> fabricList = new ArrayList<>();
        List<String> optionList = new ArrayList<>();
        List<String> tagList = new ArrayList<>();
        List<String> typeList = new ArrayList<>();
        List<String> styleList = new ArrayList<>();
        List<String> materialList = new ArrayList<>();

        // Scalar filters stay null when their key is absent, and page stays null too because it is
        // an Integer rather than an int.
        String category = null;
        String sortById = null;
        String lowPrice = null, highPrice = null;
        String collectionsId = null;
        String search = null;
        Integer page = null;

        // HashMap iteration order is unspecified, but each key writes to its own variable, so the
        // result does not depend on that order.
        for (Map.Entry entry : mapFilter.entrySet()) {
            switch (entry.getKey().toString()) {

                case "category":
                    category = entry.getValue().toString();
                    break;
                case "subcategory":
                    // Uses toString even on a list value, so a list here becomes one string such
                    // as "[a, b]" instead of separate elements.
                    subCategoryList.add(entry.getValue().toString());
                    break;
                case "brand":
                    brandList.add(entry.getValue().toString());
                    break;
                case "seller":
                    sellerList.add(entry.getValue().toString());
                    break;
                case "location":
                    locationList.add(entry.getValue().toString());
                    break;
                case "color":
                    colorList.add(entry.getValue().toString());
                    break;
                case "low_price":
                    lowPrice = entry.getValue().toString();
                    break;
                case "high_price":
                    highPrice = entry.getValue().toString();
                    break;
                case "page":
                    // A non-numeric value such as "two" throws NumberFormatException here, while
                    // "3" becomes 3.
                    page = Integer.parseInt(entry.getValue().toString());
                    break;
                case "sort_id":
                    sortById = entry.getValue().toString();
                    break;
                case "price":
                    priceList.add(entry.getValue().toString());
                    break;
                case "collections":
                    collectionsId = entry.getValue().toString();
                    break;
                case "search_term":
                    search = entry.getValue().toString();
                    break;
                case "fabric":
                    fabricList.add(entry.getValue().toString());
                    break;
                case "style":
                    styleList.add(entry.getValue().toString());
                    break;
                case "type":
                    typeList.add(entry.getValue().toString());
                    break;
                case "material":
                    materialList.add(entry.getValue().toString());
                    break;
                // The value for this key may be a whole list: an ArrayList is added element by
                // element, and anything else is added as one string from toString.
                case "tag[]":
                    if (entry.getValue() instanceof ArrayList) {
                        tagList.addAll((ArrayList<String>) entry.getValue());
                    } else {
                        tagList.add(entry.getValue().toString());
                    }
                    break;
                case "option_value[]":
                    if (entry.getValue() instanceof ArrayList) {
                        optionList.addAll((ArrayList<String>) entry.getValue());
                    } else {
                        optionList.add(entry.getValue().toString());
                    }
                    break;
            }
        }
        // When nextPage is true, a further page is requested as a bare product list; when false,
        // the first page's ProductListInfo. Both requests get identical arguments.
        if (nextPage) {
            // typeList fills both the type parameter and the final types parameter, and
            // materialList fills materials.
            loadProductList(page, category, subCategoryList.toArray(new String[0]), brandList.toArray(new String[0]),
                    locationList.toArray(new String[0]), colorList.toArray(new String[0]), sellerList.toArray(new String[0]),
                    typeList.toArray(new String[0]), sortById, lowPrice, highPrice, priceList.toArray(new String[0]), collectionsId, search,
                    fabricList.toArray(new String[0]), tagList.toArray(new String[0]), optionList.toArray(new String[0]),
                    styleList.toArray(new String[0]), materialList.toArray(new String[0]), typeList.toArray(new String[0]));

        } else {
            loadProductListInfo(page, category, subCategoryList.toArray(new String[0]), brandList.toArray(new String[0]),
                    locationList.toArray(new String[0]), colorList.toArray(new String[0]), sellerList.toArray(new String[0]),
                    typeList.toArray(new String[0]), sortById, lowPrice, highPrice, priceList.toArray(new String[0]), collectionsId, search,
                    fabricList.toArray(new String[0]), tagList.toArray(new String[0]), optionList.toArray(new String[0]),
                    styleList.toArray(new String[0]), materialList.toArray(new String[0]), typeList.toArray(new String[0]));

        }
    }

    /**
     * Same unpacking as filterProducts, but for maps whose list-valued keys (subcategory, brand,
     * seller, location, color, price, fabric, style, type, material) already hold an ArrayList of
     * strings, so each key adds all of its elements. Such a value given as a plain String throws
     * ClassCastException at the cast. For tag[] and option_value[] the test is reversed: a String
     * is added as one element and any other value is cast to ArrayList. Example: {brand=[b1, b2],
     * price=[p1], page=1} gives brandList [b1, b2], priceList [p1] and page 1, sent to
     * loadProductListInfo when nextPage is false.
     */
    public void filterProductsMerged(HashMap<String, Object> mapFilter, boolean nextPage) {
        List<String> subCategoryList = new ArrayList<>();
        List<String> brandList = new ArrayList<>();
        List<String> locationList = new ArrayList<>();
        List<String> colorList = new ArrayList<>();
        List<String> sellerList = new ArrayList<>();
        List<String> priceList = new ArrayList<>();
        List<String> fabricList = new ArrayList<>();
        List<String> optionList = new ArrayList<>();
        List<String> tagList = new ArrayList<>();
        List<String> typeList = new ArrayList<>();
        List<String> styleList = new ArrayList<>();
        List<String> materialList = new ArrayList<>();

        String category = null;
        String sortById = null;
        String lowPrice = null, highPrice = null;
        String collectionsId = null;
        String search = null;
        Integer page = null;

        for (Map.Entry entry : mapFilter.entrySet()) {
            switch (entry.getKey().toString()) {

                case "category":
                    category = entry.getValue().toString();
                    break;
                case "subcategory":
                    // The cast is unchecked, so the elements are not verified as strings here; a
                    // list holding other types fails only later, when toArray stores them into a
                    // String array and throws ArrayStoreException.
                    subCategoryList.addAll((ArrayList<String>) entry.getValue());
                    break;
                case "brand":
                    brandList.addAll((ArrayList<String>) entry.getValue());
                    break;
                case "seller":
                    sellerList.addAll((ArrayList<String>) entry.getValue());
                    break;
                case "location":
                    locationList.addAll((ArrayList<String>) entry.getValue());
                    break;
                case "color":
                    colorList.addAll((ArrayList<String>) entry.getValue());
                    break;
                case "low_price":
                    lowPrice = entry.getValue().toString();
                    break;
                case "high_price":
                    highPrice = entry.getValue().toString();
                    break;
                case "page":
                    // Scalar keys are read with toString exactly as in filterProducts, so a list
                    // given for page would become "[1]" and fail to parse.
                    page = Integer.parseInt(entry.getValue().toString());
                    break;
                case "sort_id":
                    sortById = entry.getValue().toString();
                    break;
                case "price":
                    priceList.addAll((ArrayList<String>) entry.getValue());
                    break;
                case "collections":
                    collectionsId = entry.getValue().toString();
                    break;
                case "search_term":
                    search = entry.getValue().toString();
                    break;
                case "fabric":
                    fabricList.addAll((ArrayList<String>) entry.getValue());
                    break;
                case "style":
                    styleList.addAll((ArrayList<String>) entry.getValue());
                    break;
                case "type":
                    typeList.addAll((ArrayList<String>) entry.getValue());
                    break;
                case "material":
                    materialList.addAll((ArrayList<String>) entry.getValue());
                    break;
                case "tag[]":
                    // String is checked first, so a number, or a list of any type other than
                    // ArrayList, throws ClassCastException in the else branch.
                    if (entry.getValue() instanceof String)
                        tagList.add(entry.getValue().toString());
                    else
                        tagList.addAll((ArrayList<String>) entry.getValue());

                    break;
                case "option_value[]":
                    if (entry.getValue() instanceof String)
                        optionList.add(entry.getValue().toString());
                    else
                        optionList.addAll((ArrayList<String>) entry.getValue());
                    break;
            }
        }
        // Empty lists still become empty arrays here, so no parameter receives null except the
        // scalar ones left unset.
        if (nextPage) {
            loadProductList(page, category, subCategoryList.toArray(new String[0]), brandList.toArray(new String[0]),
                    locationList.toArray(new String[0]), colorList.toArray(new String[0]), sellerList.toArray(new String[0]),
                    typeList.toArray(new String[0]), sortById, lowPrice, highPrice, priceList.toArray(new String[0]), collectionsId, search,
                    fabricList.toArray(new String[0]), tagList.toArray(new String[0]), optionList.toArray(new String[0]),
                    styleList.toArray(new String[0]), materialList.toArray(new String[0]), typeList.toArray(new String[0]));

        } else {
            loadProductListInfo(page, category, subCategoryList.toArray(new String[0]), brandList.toArray(new String[0]),
                    locationList.toArray(new String[0]), colorList.toArray(new String[0]), sellerList.toArray(new String[0]),
                    typeList.toArray(new String[0]), sortById, lowPrice, highPrice, priceList.toArray(new String[0]), collectionsId, search,
                    fabricList.toArray(new String[0]), tagList.toArray(new String[0]), optionList.toArray(new String[0]),
                    styleList.toArray(new String[0]), materialList.toArray(new String[0]), typeList.toArray(new String[0]));

        }
    }

}
