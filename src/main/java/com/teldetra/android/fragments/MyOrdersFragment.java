/*
 * Order list screen: setOrders supplies the orders and the selection listener, and onCreateView
 * hands both to an OrderAdapter in a vertical RecyclerView.
 */
package com.teldetra.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldetra.android.R;
import com.teldetra.android.adapters.OrderAdapter;
import com.teldetra.android.models.Order;

import java.util.ArrayList;

public class MyOrdersFragment extends Fragment{
    private RecyclerView ordersRecycler;
    private ArrayList<Order> orders;
    private OrderListener listener;

    /**
     * Must be called before the view is created, since onCreateView passes both values straight to
     * the adapter; they are not saved to the instance state.
     */
    public void setOrders(ArrayList<Order> orders, OrderListener listener) {
        this.orders = orders;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_orders, container, false);
        ordersRecycler = (RecyclerView) rootView.findViewById(R.id.recycler);

        // The adapter receives the list itself, so the rows reflect whatever the list holds when
        // the adapter binds them.
        OrderAdapter adapter= new OrderAdapter(getActivity(), orders, listener);

        ordersRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        ordersRecycler.setAdapter(adapter);
        return rootView;
    }

    /**
     * Implemented by the host and passed through setOrders; the adapter calls it with the order
     * the user picks.
     */
    public interface OrderListener {
        void onOrderSelected(Order order);
    }
}
