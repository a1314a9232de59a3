/*
 * Shows products in a two-column grid that grows as the user scrolls, and reports the results and
 * errors to a ProductListCallback. Queries go to ProductPresenter, which answers through the
 * ProductView methods. The first page goes to showProducts and later pages go to showMoreProducts.
 * The query is a mutable map taken from the "params" argument, and applyFilters can replace it
 * with a second map. Whichever of the two maps is non-null decides between filterProducts and
 * filterProductsMerged. Page numbers are kept as strings in these maps, and the refresh spinner
 * also serves as the "request in flight" flag that the scroll listener checks.
 */
package com.teldetra.android.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.teldetra.android.R;
import com.teldetra.android.adapters.ProductGridAdapter;
import com.teldetra.android.custom.TextViewSecondary;
import com.teldetra.android.views.ProductView;
import com.teldetra.android.models.Product;
import com.teldetra.android.models.ProductListInfo;
import com.teldetra.android.models.Wishlist;
import com.teldetra.android.presenter.ProductPresenter;
import com.teldetra.android.utility.AnalyticsHelper;
import com.teldetra.android.utility.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment to show a list of products in a grid view
 */
public class ProductListFragment extends Fragment implements ProductGridAdapter.FavoriteListener,
        ProductView {

    private RecyclerView productsRecyclerView;
    private ProductPresenter productPresenter;
    private GridLayoutManager layoutManager;
    /**
     * params is the base query from the arguments. filterParams stays null until applyFilters
     * runs, and from then on every request, refresh and scroll uses it instead of params.
     */
    private HashMap<String, Object> params, filterParams;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout infoLayout;
    private TextViewSecondary messageView;
    /**
     * Created by showProducts for the first page. showMoreProducts and updateWishlist use it
     * without a null check, so they depend on a first page having arrived.
     */
    private ProductGridAdapter productAdapter;
    /**
     * Must be set before results arrive: showProducts, onNetworkError and onProductListInfoError call it
     * without a null check.
     */
    private ProductListCallback callback;
    /**
     * Collects every product loaded so far. applyFilters clears it and a pull-to-refresh replaces
     * it with a new list.
     */
    private ArrayList<Product> products = new ArrayList<>();
    /**
     * Set once a further page comes back empty, which stops the scroll listener from asking for
     * more. Pull-to-refresh and applyFilters clear it.
     */
    private boolean endReached = false;


    public ProductListFragment() {

    }

    public void setCallback(ProductListCallback callback) {
        this.callback = callback;
    }

    /**
     * Re-apply the set filters
     */
    public void applyFilters(HashMap<String, Object> filterParams) {
        this.filterParams = filterParams;
        Logger.log("Search is " + params.get("search_term"));
        // The base search term is written first, so when params has one, the check just below
        // reads that same value back and the screen's own search term wins over one in the
        // filters.
        if (params.get("search_term") != null)
            this.filterParams.put("search_term", params.get("search_term"));

        if(filterParams.get("search_term")!=null)
            this.filterParams.put("search_term",filterParams.get("search_term"));
        // Collections and tags from the base query are always carried over, so filtering narrows
        // the screen's list instead of replacing its scope.
        if(params.get("collections")!=null)
            this.filterParams.put("collections",params.get("collections"));

        if (filterParams.get("sort_id") != null) {
            Logger.log("Sort is " + filterParams.get("sort_id"));
            this.filterParams.put("sort_id", filterParams.get("sort_id"));
        }

        if (params.get("tag[]") != null) {
            this.filterParams.put("tag[]", params.get("tag[]"));
        }
        // Drops the old listener and adapter so a scroll over stale results cannot ask for a
        // further page of the new query. showProducts attaches a fresh listener once the new first
        // page arrives.
        productsRecyclerView.clearOnScrollListeners();
        productsRecyclerView.setAdapter(null);

        // A page the caller already put in the map is kept. Otherwise the query starts at "1".
        if (filterParams.get("page") == null)
            filterParams.put("page", Integer.toString(1));

        products.clear();
        endReached = false;
        // Passes false for the first page. The scroll listener passes true when it asks for a
        // further page.
        productPresenter.filterProductsMerged(this.filterParams, false);
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        productPresenter = new ProductPresenter(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (productPresenter == null)
            productPresenter = new ProductPresenter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_list, container, false);

        productsRecyclerView = (RecyclerView) view.findViewById(R.id.product_recycler_view);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        productsRecyclerView.setLayoutManager(layoutManager);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        infoLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
        messageView = (TextViewSecondary) view.findViewById(R.id.tvMessage);
        infoLayout.setVisibility(View.GONE);
        // The arguments must hold a serializable HashMap under "params". The same map is then
        // changed in place as the pages advance.
        params = (HashMap<String, Object>) getArguments().getSerializable("params");

        // Defaults: the first page is "1" and the sort is "popular", unless the arguments already
        // set them.
        if (params.get("page") == null)
            params.put("page", Integer.toString(1));
        if (params.get("sort_id") == null)
            params.put("sort_id", "popular");

        Logger.log("Search is " + params.get("search_term"));

        messageView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "pangram_regular.otf"), Typeface.NORMAL);
        // When filters were applied before the view was built, the base query is not fetched here.
        if (filterParams == null)
            productPresenter.filterProducts(params, false);
        // Turning the spinner on also keeps the scroll listener from asking for more until a
        // result arrives.
        refreshLayout.setRefreshing(true);

        setHasOptionsMenu(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts both queries at page "1" and copies the base search term,
                // collections and tags into the filter map again, the same way applyFilters does.
                productsRecyclerView.setAdapter(null);
                params.put("page", Integer.toString(1));
                if (filterParams != null) {
                    filterParams.put("page", Integer.toString(1));
                    if (params.get("search_term") != null)
                        filterParams.put("search_term", params.get("search_term"));
                    if (params.get("collections") != null)
                        filterParams.put("collections", params.get("collections"));
                    if (params.get("tag[]") != null)
                        filterParams.put("tag[]", params.get("tag[]"));
                }

                endReached = false;
                // Uses a new list instead of clearing the old one. The result reaches the same
                // showProducts path as the first load.
                products = new ArrayList<>();
                if (filterParams == null)
                    productPresenter.filterProducts(params, false);
                else
                    productPresenter.filterProductsMerged(filterParams, false);
            }
        });

        AnalyticsHelper.trackScreen(getActivity(), "Product List");

        return view;
    }

    /**
     * Add a scroll listener to the RecyclerView for loading more products
     */
    private void addScrollListener() {
        productsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    if (!endReached) {
                        int visibleItemCount, pastVisibleItems, totalItemCount;
                        visibleItemCount = layoutManager.getChildCount();
                        pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                        totalItemCount = layoutManager.getItemCount();
                        if (!refreshLayout.isRefreshing())

                            if (((visibleItemCount + pastVisibleItems) >= (totalItemCount - 8))) {
                                // The base page counter advances even when the filter map is in
                                // use, so both counters stay in step with the pages loaded.
                                params.put("page", Integer.toString(Integer.parseInt(params.get("page").toString()) + 1));
                                // Set before the request so later scroll events skip loading until
                                // showMoreProducts or onProductListError clears it.
                                refreshLayout.setRefreshing(true);
                                if (filterParams == null)
                                    productPresenter.filterProducts(params, true);
                                else {
                                    filterParams.put("page", Integer.toString(Integer.parseInt(filterParams.get("page").toString()) + 1));
                                    productPresenter.filterProductsMerged(filterParams, true);
                                }
                            }
                    }


                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onWishlistError() {
    }

    @Override
    public void showProducts(ProductListInfo productListInfo) {
        refreshLayout.setRefreshing(false);
        productAdapter = new ProductGridAdapter(getActivity(), productListInfo.getProducts(), productListInfo.getWishlist(), this);
        productsRecyclerView.setAdapter(productAdapter);
        infoLayout.setVisibility(View.GONE);
        productsRecyclerView.setVisibility(View.VISIBLE);
        addScrollListener();
        products.addAll(productListInfo.getProducts());
        callback.showProducts(productListInfo);
    }

    @Override
    public void onNetworkError() {
        // Shows the info layout with whatever message it already holds. Only
        // onProductListInfoError sets the text.
        infoLayout.setVisibility(View.VISIBLE);
        productsRecyclerView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        callback.showErrorState();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onProductListInfoError() {
        infoLayout.setVisibility(View.VISIBLE);
        productsRecyclerView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        messageView.setText("Something went wrong");
        callback.showErrorState();
    }

    @Override
    public void showMoreProducts(ArrayList<Product> products) {
        Logger.log("The products are " + products);
        refreshLayout.setRefreshing(false);
        productAdapter.addProducts(products);
        productAdapter.notifyDataSetChanged();
        this.products.addAll(products);
        if (products.isEmpty())
            endReached = true;
    }

    @Override
    public void onProductListError() {
        // Only stops the spinner, so a later scroll can request again. The page counters keep the
        // value they were given before this request.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void updateWishlist(Wishlist wishlist) {
        // Passes the new wishlist to the adapter, which needs the first page to have arrived.
        productAdapter.setWishlist(wishlist);
    }

    @Override
    public void onFavoriteToggled(String productId) {
        // Hands the toggle to the presenter. The outcome comes back through updateWishlist or
        // onWishlistError.
        productPresenter.toggleWishlist(productId);
    }

    /**
     * Callback for certain events
     */
    public interface ProductListCallback {
        void showProducts(ProductListInfo productListInfo);

        void showErrorState();
    }
}
