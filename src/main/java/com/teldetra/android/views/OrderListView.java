package com.teldetra.android.views;

import com.teldetra.android.models.Order;

import java.util.ArrayList;

/**
 * Order list contract with separate calls for a list, one order and the empty state.
 */
public interface OrderListView {

    void showProgress();

    void showOrders(ArrayList<Order> orders);

    void showOrder(Order order);

    void hideProgress();

    void showEmpty();
}
