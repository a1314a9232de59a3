/*
 * Shows the delivery step of checkout: the order's items in a DeliveryAdapter list and the order's
 * current address, with buttons to change the address or to proceed. The host calls setOrderInfo
 * before the view is created, because onCreateView builds the adapter and the address text from
 * orderInfo, and the click handlers call the listener. Nothing here redraws after creation, so a
 * changed address appears only when the view is rebuilt.
 */
package com.teldetra.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldetra.android.R;
import com.teldetra.android.adapters.DeliveryAdapter;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.models.UserAddress;
import com.teldetra.android.utility.AnalyticsHelper;

public class CartDeliveryFragment extends Fragment {

    private DeliveryListener listener;
    private OrderInfo orderInfo;
    private RecyclerView recyclerView;
    private DeliveryAdapter adapter;
    private LinearLayout proceedButton;
    private LinearLayout addAddressButton;
    private TextViewPrimary nameView;
    private TextViewPrimary addressView;
    private TextViewPrimary pincodeView;
    private TextViewPrimary phoneView;


    public interface DeliveryListener {

        void onProceed();

        void onChangeAddress(UserAddress address);
    }

    public CartDeliveryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only stores the references and touches no views, so a call made after onCreateView leaves
     * the screen showing the earlier data.
     */
    public void setOrderInfo(OrderInfo orderInfo, DeliveryListener listener) {
        this.orderInfo = orderInfo;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart_delivery, container, false);

        // Marks the second step indicator as selected and the first as unselected, reusing one
        // variable for both lookups.
        ImageView tabIndicator = view.findViewById(R.id.tabInd_2);
        tabIndicator.setImageResource(R.drawable.ic_cart_indicator_select);
        tabIndicator = view.findViewById(R.id.tabInd_1);
        tabIndicator.setImageResource(R.drawable.ic_cart_indicator);

        nameView = view.findViewById(R.id.tvName);
        addressView = view.findViewById(R.id.tvAddress);
        pincodeView = view.findViewById(R.id.tvPincode);
        phoneView = view.findViewById(R.id.tvContactNo);
        recyclerView = view.findViewById(R.id.recycler);
        proceedButton = view.findViewById(R.id.btnProceed);
        addAddressButton = view.findViewById(R.id.btnAddAddress);

        adapter = new DeliveryAdapter(getActivity(), orderInfo.getOrder());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        updateAddressViews();

        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the host the order's address as it is at click time, not as it was when
                // the view was created.
                listener.onChangeAddress(orderInfo.getOrder().getUser_address());
            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onProceed();
            }
        });
        AnalyticsHelper.trackScreen(getActivity(),"Cart Delivery");
        return view;
    }

    /**
     * Every field comes from getUser_address, so the order must carry an address before the view
     * is created. The address line joins line1 and city, for example "12 Main Rd , Pune"; line2 is
     * not shown.
     */
    private void updateAddressViews() {
        nameView.setText(orderInfo.getOrder().getUser_address().getName());
        addressView.setText(orderInfo.getOrder().getUser_address().getLine1()+" , "+orderInfo.getOrder().getUser_address().getCity());
        pincodeView.setText(orderInfo.getOrder().getUser_address().getPincode());
        phoneView.setText(orderInfo.getOrder().getUser_address().getPhone());
    }
}
