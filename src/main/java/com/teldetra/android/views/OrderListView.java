package com.teldetra.android.views;

import com.teldetra.android.models.Order;

import java.util.ArrayList;

/**
 * Order list contract with separate calls for a list, one order and their errors.
 */
public interface OrderListView {

    void showError();

    void showOrders(ArrayList<Order> orders);

    void showOrder(Order order);

    void showNetworkError();

    void showOrderError();
}
