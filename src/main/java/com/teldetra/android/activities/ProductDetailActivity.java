/*
 * Shows one product's page (images, prices, sizes, features, similar products and delivery status)
 * and lets the user add the chosen size to the bag, toggle the wishlist and check delivery.
 * onCreate wires the views and click handlers. If a "product" extra is present it draws that at
 * once, then asks OrderDetailPresenter for full detail and similar products by slug. The presenter
 * answers through the OrderDetailView callbacks, which replace product and the inCart and
 * inWishlist flags and redraw. showProduct is the one place that pushes product onto the views and
 * hands it to the delivery dialog, which reports back through onDeliveryChecked.
 */
package com.teldetra.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetra.android.R;
import com.teldetra.android.adapters.ProductImagePagerAdapter;
import com.teldetra.android.adapters.SimilarProductAdapter;
import com.teldetra.android.adapters.SizeAdapter;
import com.teldetra.android.adapters.TagAdapter;
import com.teldetra.android.callbacks.ScrollViewListener;
import com.teldetra.android.custom.ObservableScrollView;
import com.teldetra.android.fragments.DeliveryCheckDialog;
import com.teldetra.android.models.DeliveryInfo;
import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.models.Product;
import com.teldetra.android.models.ProductDetailInfo;
import com.teldetra.android.models.Wishlist;
import com.teldetra.android.presenter.OrderDetailPresenter;
import com.teldetra.android.utility.AnalyticsHelper;
import com.teldetra.android.utility.PreferenceStore;
import com.teldetra.android.views.OrderDetailView;
import com.teldetra.android.views.RecyclerItemTouchListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The product page, opened with a "product_slug" or a Serializable "product" extra.
 */
public class ProductDetailActivity extends AppCompatActivity implements OrderDetailView, ScrollViewListener,
        DeliveryCheckDialog.DeliveryListener {

    private Toolbar toolbar;
    private ViewPager imagePager;
    private TextView nameText, priceText, originalPriceText, discountText, deliveryText;
    private RecyclerView sizeView, featureView, similarView;
    private Button bagButton, wishlistButton;
    private OrderDetailPresenter presenter;
    /**
     * Created up front so the handlers below can refer to it. onCreate swaps in the restored
     * fragment when one exists under the "delivery" tag.
     */
    private DeliveryCheckDialog deliveryDialog = new DeliveryCheckDialog();
    private SizeAdapter sizeAdapter;
    /**
     * Null until the intent extra or showProductDetail supplies it, which is why every click
     * handler checks it first.
     */
    private Product product;
    /**
     * Key for both presenter loads. It falls back to the product's id when only a "product" extra
     * was given.
     */
    private String slug;
    /**
     * Index into product.getVariants() of the tapped size. It starts at 0, so the first variant is
     * preselected, and it outlives redraws because showProduct passes it to each new SizeAdapter.
     */
    private int selectedSize = 0;
    /**
     * Set from the detail response and by later callbacks. inCart decides whether the bag button
     * adds or opens the bag.
     */
    private boolean inCart, inWishlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The shared toolbar layout's tab strip is not used on this page.
        findViewById(R.id.home_tabs).setVisibility(View.GONE);

        imagePager = (ViewPager) findViewById(R.id.pdp_image_pager);
        nameText = (TextView) findViewById(R.id.tvProductName);
        priceText = (TextView) findViewById(R.id.tvDiscountedPrice);
        originalPriceText = (TextView) findViewById(R.id.tvOriginalPrice);
        discountText = (TextView) findViewById(R.id.tvDiscount);
        deliveryText = (TextView) findViewById(R.id.tvDeliveryStatus);
        sizeView = (RecyclerView) findViewById(R.id.size_recycler_view);
        featureView = (RecyclerView) findViewById(R.id.feature_recycler_view);
        similarView = (RecyclerView) findViewById(R.id.similar_recycler_view);
        bagButton = (Button) findViewById(R.id.btnAddToBag);
        wishlistButton = (Button) findViewById(R.id.btnWishlist);
        ((ObservableScrollView) findViewById(R.id.pdp_scroll_view)).setScrollViewListener(this);

        sizeView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        featureView.setLayoutManager(new LinearLayoutManager(this));
        similarView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A size tap stores the position and redraws every chip, so the previous selection is
        // cleared.
        sizeView.addOnItemTouchListener(new RecyclerItemTouchListener(this, sizeView, new RecyclerItemTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedSize = position;
                sizeAdapter.setSelectedPosition(position);
                sizeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        bagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the item is in the bag, the button opens ShoppingCartActivity instead of
                // adding it again.
                if (inCart) {
                    startActivity(new Intent(ProductDetailActivity.this, ShoppingCartActivity.class));
                } else if (product != null) {
                    // Adds quantity 1 of the variant at selectedSize. Success arrives in
                    // showAddedToCart and failure in showAddToCartError.
                    presenter.addToCart(product.getVariants().get(selectedSize).getId().toString(), 1);
                }
            }
        });
        wishlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The updated wishlist comes back through showWishlist, which recomputes
                // inWishlist.
                if (product != null) presenter.toggleWishlist(product.getId());
            }
        });
        findViewById(R.id.btnDeliveryCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAdded stops a double tap from showing the dialog twice. The product check
                // keeps it closed until showProduct has given it a product.
                if (product != null && !deliveryDialog.isAdded())
                    deliveryDialog.show(getSupportFragmentManager(), "delivery");
            }
        });
        // A recreated activity takes the dialog the system restored, so that one gets the listener
        // and, from showProduct, the product.
        if (getSupportFragmentManager().findFragmentByTag("delivery") != null)
            deliveryDialog = (DeliveryCheckDialog) getSupportFragmentManager().findFragmentByTag("delivery");
        // Set after the possible swap above, so the dialog actually on screen reports to this
        // activity instance.
        deliveryDialog.setDeliveryListener(this);

        // Must exist before the loads below and before any click can reach it.
        presenter = new OrderDetailPresenter(this, this);
        product = (Product) getIntent().getSerializableExtra("product");
        slug = getIntent().getStringExtra("product_slug");
        // When opened from the similar-products row only "product" is passed, so its id becomes
        // the slug and the full detail is fetched again.
        if (slug == null && product != null) slug = product.getId();
        // Draws the passed product straight away while the server detail is still loading. With
        // neither extra, nothing is drawn or loaded.
        if (product != null) showProduct();
        if (slug != null) {
            presenter.loadProductDetail(slug);
            presenter.loadSimilarProducts(slug);
        }
    }

    private void showProduct() {
        nameText.setText(product.getName());
        // For example, a discounted price of 1499 shows as "Rs. 1499".
        priceText.setText(String.format(Locale.getDefault(), "Rs. %d", product.getDiscounted_price()));
        originalPriceText.setText(String.format(Locale.getDefault(), "Rs. %d", product.getOriginal_price()));
        // %% prints a literal percent sign, so a discount of 25 shows as "25% off".
        discountText.setText(String.format(Locale.getDefault(), "%d%% off", product.getDiscount_value()));
        imagePager.setAdapter(new ProductImagePagerAdapter(this, product.getImages()));
        // A new adapter on each call, seeded with the current selectedSize so a redraw keeps the
        // chosen size.
        sizeAdapter = new SizeAdapter(this, product.getVariants());
        sizeAdapter.setSelectedPosition(selectedSize);
        sizeView.setAdapter(sizeAdapter);
        // Gives the dialog the product it checks delivery for. This also lets the delivery button
        // open it.
        deliveryDialog.setProduct(product);
    }

    @Override
    public void showProductDetail(ProductDetailInfo productDetailInfo) {
        // The server's product replaces the one from the intent, and its cart and wishlist flags
        // drive the two buttons below.
        product = productDetailInfo.getProduct();
        inCart = productDetailInfo.is_in_cart();
        inWishlist = productDetailInfo.is_in_wishlist();
        showProduct();
        // Features are shown only when the response has them. Otherwise the feature list keeps
        // whatever adapter it had.
        if (productDetailInfo.getFeatures() != null)
            featureView.setAdapter(new TagAdapter(this, productDetailInfo.getFeatures()));
        bagButton.setText(inCart ? "GO TO BAG" : "ADD TO BAG");
        wishlistButton.setText(inWishlist ? "WISHLISTED" : getString(R.string.move_to_wishlist));
        AnalyticsHelper.trackProductView(this, product);
        // With a saved pincode, delivery is checked automatically without opening the dialog. The
        // answer arrives in onDeliveryChecked.
        String pincode = PreferenceStore.getInstance().getString("PINCODE");
        if (pincode != null) deliveryDialog.checkDelivery(pincode, false, this, false);
    }

    @Override
    public void showSimilarProducts(final ArrayList<Product> products) {
        similarView.setAdapter(new SimilarProductAdapter(this, products));
        // The handler captures this call's products list, so a tap at position i opens
        // products.get(i) from the same list the adapter shows.
        similarView.addOnItemTouchListener(new RecyclerItemTouchListener(this, similarView, new RecyclerItemTouchListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens a fresh copy of this activity for the tapped product. Its onCreate then
                // takes the slug from the product's id.
                Intent intent = new Intent(ProductDetailActivity.this, ProductDetailActivity.class);
                intent.putExtra("product", products.get(position));
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    @Override
    public void showAddedToCart(OrderInfo orderInfo) {
        // orderInfo is not read; only the flag and button text change, so the next tap opens the
        // bag.
        inCart = true;
        bagButton.setText("GO TO BAG");
        Toast.makeText(this, "Added to bag", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWishlist(Wishlist wishlist) {
        // contains uses Product.equals, which compares ids, so the server's copy of this product
        // matches the local one.
        inWishlist = wishlist.getProducts().contains(product);
        wishlistButton.setText(inWishlist ? "WISHLISTED" : getString(R.string.move_to_wishlist));
    }

    @Override
    public void onDeliveryChecked(DeliveryInfo info) {
        DeliveryInfo.DeliveryStatusData data = info.getDelivery_status_data();
        // For example, min 3, max 5 and COD available show as "Delivery to <zipcode> in 3-5 days,
        // COD available".
        if (info.isStatus()) {
            deliveryText.setText(String.format(Locale.getDefault(), "Delivery to %s in %d-%d days%s", data.getZipcode(),
                    data.getMin_delivery_time(), data.getMax_delivery_time(), data.isCod() ? ", COD available" : ""));
        } else {
            deliveryText.setText("No delivery to " + data.getZipcode());
        }
        // The automatic check from showProductDetail runs without the dialog on screen, so it is
        // dismissed only when it is actually shown.
        if (deliveryDialog.isAdded()) deliveryDialog.dismiss();
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The toolbar names the product once the images have scrolled away.
        toolbar.setTitle(product != null && y > imagePager.getHeight() ? product.getName() : "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes the activity, returning to whichever screen opened it rather than
        // to a fixed parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAddToCartError() {
        Toast.makeText(this, "Could not add to bag", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSimilarProductsError() {
        // A failed similar-products load hides the row quietly instead of showing a message.
        similarView.setVisibility(View.GONE);
    }

    @Override
    public void showWishlistError() {
        Toast.makeText(this, "Could not update wishlist", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProductDetailError() {
        Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
    }
}
