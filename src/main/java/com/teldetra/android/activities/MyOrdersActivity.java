/*
 * Lists the user's orders, or shows one order's details when the starting intent carries an
 * "order_number" extra. onCreate opens the progress dialog and asks OrderListPresenter for either
 * the list or the single order. Results come back through the OrderListView callbacks, each of
 * which dismisses that dialog. The list fragment reports taps through OrderListener, and
 * onOrderSelected stacks a details fragment over the list. The retry button repeats the same
 * request, and the back key pops details back to the list or ends the screen.
 */
package com.teldetra.android.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teldetra.android.R;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.custom.TextViewSecondary;
import com.teldetra.android.fragments.MyOrdersFragment;
import com.teldetra.android.fragments.OrderDetailsFragment;
import com.teldetra.android.fragments.ProgressDialogFragment;
import com.teldetra.android.models.Order;
import com.teldetra.android.presenter.OrderListPresenter;
import com.teldetra.android.utility.AnalyticsHelper;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.views.OrderListView;

import java.util.ArrayList;

public class MyOrdersActivity extends AppCompatActivity implements MyOrdersFragment.OrderListener, OrderListView {

    private OrderListPresenter presenter;

    private FragmentTransaction transaction;

    private RelativeLayout infoLayout;

    private TextViewSecondary messageText;

    private TextViewPrimary headerText;

    private ImageView closeButton;

    /**
     * Written by showOrders with the last list received.
     */
    private ArrayList<Order> orders;

    private MyOrdersFragment ordersFragment;

    private LinearLayout retryButton;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // This reuses the cart screen's layout, which supplies the header, the close button, the
        // info panel and the retry button found below.
        setContentView(R.layout.activity_shopping_cart);

        headerText = (TextViewPrimary) findViewById(R.id.tvHeader);
        headerText.setText("My Orders");
        closeButton = (ImageView) findViewById(R.id.btnClose);
        infoLayout = (RelativeLayout) findViewById(R.id.info_layout);
        messageText = (TextViewSecondary) findViewById(R.id.tvMessage);
        retryButton = (LinearLayout) findViewById(R.id.btnRetry);

        presenter = new OrderListPresenter(this, this);

        infoLayout.setVisibility(View.GONE);
        findViewById(R.id.toolbarShadow).setVisibility(View.VISIBLE);

        AnalyticsHelper.trackScreen(this, "My Orders");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A recreated activity loads its orders again below, so the list and details the system
        // restored without them are dropped first.
        if (savedInstanceState != null)
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        ProgressDialogFragment.getInstance();
        ProgressDialogFragment.show(this);

        // With no order number the whole list is requested. With one, only that order is
        // requested, and showOrder puts its details into the empty container.
        if (getIntent().getStringExtra("order_number") == null) {
            presenter.loadOrders();
        } else {
            presenter.loadOrder(getIntent().getStringExtra("order_number"));
        }

        // The retry button repeats the request onCreate chose, reading the same intent extra
        // again. showOrders replaces this listener when the list comes back empty.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ProgressDialogFragment.getInstance();
                ProgressDialogFragment.show(MyOrdersActivity.this);

                if (MyOrdersActivity.this.getIntent().getStringExtra("order_number") == null) {
                    MyOrdersActivity.this.presenter.loadOrders();
                } else {
                    MyOrdersActivity.this.presenter.loadOrder(MyOrdersActivity.this.getIntent().getStringExtra("order_number"));
                }
            }
        });
    }

    @Override
    public void showOrders(ArrayList<Order> orders) {

        ProgressDialogFragment.getInstance().dismiss();
        infoLayout.setVisibility(View.GONE);

        this.orders = orders;

        Logger.info(orders.toString());

        // An empty list shows the empty-state panel instead of an empty list fragment.
        if (orders.size() > 0) {
            ordersFragment = new MyOrdersFragment();
            ordersFragment.setOrders(orders, this);

            transaction = getSupportFragmentManager().beginTransaction();
            // When the list loads it becomes back-stack entry one, which onBackPressed treats as
            // the floor.
            transaction.add(R.id.container, ordersFragment).addToBackStack("My Orders").commit();
        } else {

            infoLayout.setVisibility(View.VISIBLE);
            messageText.setText("You haven't placed any orders");

            TextViewPrimary buttonText = (TextViewPrimary) findViewById(R.id.tvBtnMessage);

            buttonText.setText("Continue Shopping");

            // The same button now leaves the screen instead of retrying, since there is nothing to
            // reload.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            infoLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void showError() {

        ProgressDialogFragment.getInstance().dismiss();

        infoLayout.setVisibility(View.VISIBLE);
        messageText.setText("Something went wrong");
    }

    @Override
    public void showNetworkError() {

        ProgressDialogFragment.getInstance().dismiss();

        // The message text keeps whatever it already shows; only the panel with its retry button
        // is revealed.
        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOrder(Order order) {

        ProgressDialogFragment.getInstance().dismiss();
        infoLayout.setVisibility(View.GONE);

        // This is reached on the order-number path, so the details land in an empty container as
        // entry one. Back then ends the screen rather than showing a list that was never loaded.
        OrderDetailsFragment orderDetailsFragment = new OrderDetailsFragment();
        orderDetailsFragment.setOrder(order);

        transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("Order Details").add(R.id.container, orderDetailsFragment).commit();
        headerText.setText("Order Details");
    }

    @Override
    public void showOrderError() {

        ProgressDialogFragment.getInstance().dismiss();

        infoLayout.setVisibility(View.VISIBLE);
        messageText.setText("Something went wrong");
    }

    @Override
    public void onOrderSelected(Order order) {

        // Opened from a tap in the list, the details go on top as entry two, so back returns to
        // the list.
        OrderDetailsFragment orderDetailsFragment = new OrderDetailsFragment();
        orderDetailsFragment.setOrder(order);

        transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("Order Details").add(R.id.container, orderDetailsFragment).commit();
        headerText.setText("Order Details");
    }

    @Override
    public void onBackPressed() {

        FragmentManager manager = getSupportFragmentManager();

        // Example: the list plus details gives 2 entries, so the details pop and the header goes
        // back to "My Orders". A list alone, or details opened by order number, gives 1, and the
        // activity finishes.
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
            headerText.setText("My Orders");
        } else {
            finish();
        }
    }
}
