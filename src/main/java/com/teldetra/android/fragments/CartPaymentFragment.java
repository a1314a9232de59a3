/*
 * Runs the last checkout step: it shows the order summary and the payment options, and turns a
 * pay-button tap into either a hosted payment or a cash-on-delivery request. setOrder and
 * setBankWalletInfo must be called before the view is built and before a non-cash option is
 * picked. Picking an option stores its index in selectedOption and swaps the summary for a pager
 * of input pages, and the pay button dispatches on that index. Card, wallet and net-banking
 * payments add a form-encoded payload to the shared request from createDortarixRequest and start
 * the Payments flow, which reports back through dortarixCallback to the PaymentCallback.
 */
package com.teldetra.android.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.teldetra.android.R;
import com.teldetra.android.adapters.BankWalletPagerAdapter;
import com.teldetra.android.adapters.OrderSummaryAdapter;
import com.teldetra.android.adapters.PaymentOptionAdapter;
import com.teldetra.android.adapters.WalletBankAdapter;
import com.teldetra.android.config.PaymentConfig;
import com.teldetra.android.custom.NonSwipeableViewPager;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.BankWalletInfo;
import com.teldetra.android.models.OrderInfo;
import com.teldetra.android.utility.AnalyticsHelper;
import com.teldetra.android.utility.Logger;

import in.dortarix.a.PaymentListener;
import in.dortarix.a.PaymentRequest;
import in.dortarix.a.Payments;
import in.dortarix.godel.ui.DortarixBrowserFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CartPaymentFragment extends Fragment implements PaymentOptionAdapter.PaymentOptionListener, WalletBankAdapter.WalletBankListener {

    /**
     * Implemented by the host to learn how checkout ended. onPaymentSuccess fires only when the
     * payment end URL reports a charged status, and onCashOnDeliveryRequested fires when the pay
     * button is tapped with the cash option selected.
     */
    public interface PaymentCallback {
        void onPaymentSuccess();

        void onCashOnDeliveryRequested();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private View rootView;
    private NestedScrollView scrollView;
    private RecyclerView mainRecycler, optionsRecycler;
    /**
     * Holds the input pages for the online methods; onOptionSelected shows the page whose index
     * equals the chosen option.
     */
    private NonSwipeableViewPager paymentPager;
    private CardView payButton;
    private TextViewPrimary payButtonText;
    private OrderSummaryAdapter orderAdapter;
    private PaymentOptionAdapter optionAdapter;
    /**
     * Built lazily on the first non-cash option pick and null until then. payWithCard relies on
     * that pick having happened, which holds because selectedOption can only become 0 through
     * onOptionSelected, and that call creates this adapter.
     */
    private BankWalletPagerAdapter pagerAdapter;

    private OrderInfo orderInfo;
    private BankWalletInfo bankWalletInfo;
    /**
     * Set from the visible bank rows or from the sorted list in the other-banks dialog;
     * payWithNetBanking refuses to start while it is null.
     */
    private BankWalletInfo.Bank selectedBank;
    /**
     * Set when a wallet row is tapped; payWithWallet refuses to start while it is null.
     */
    private BankWalletInfo.Wallet selectedWallet;

    /**
     * Supplied through setOrder and used for both the success outcome and the cash-on-delivery
     * outcome.
     */
    private PaymentCallback listener;
    /**
     * Built in onCreateView and passed to every Payments.start call.
     */
    private PaymentListener dortarixCallback;
    /**
     * Index of the chosen payment option. It starts at 10, above the highest option index of 3, so
     * the pay button does nothing until onOptionSelected stores a real index.
     */
    private Integer selectedOption = 10;

    /**
     * Used only for the debug log in onOptionSelected, indexed by option position; the order
     * matches the pay-button switch: 0 card, 1 wallets, 2 net banking, 3 cash on delivery.
     */
    private static String[] paymentTitles = new String[]{"CREDIT/DEBIT CARD", "WALLETS", "NET BANKING", "CASH ON DELIVERY"};

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before onCreateView, which reads orderInfo to build the summary and option
     * adapters, and before any payment, since the request takes its order number and amount from
     * it.
     */
    public void setOrder(OrderInfo info, PaymentCallback listener){
        this.listener = listener;
        this.orderInfo = info;
    }

    /**
     * Stores the bank and wallet lists that the pager adapter is built from on the first non-cash
     * pick; the wallet and bank click handlers index into these same lists.
     */
    public void setBankWalletInfo(BankWalletInfo info){
        bankWalletInfo = info;
        Logger.debug("The bank wallet info is "+info);
    }

    /**
     * Builds both lists, wires the pay button and creates dortarixCallback. The options list
     * reports picks back through onOptionSelected because this fragment is passed to its adapter
     * as the listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the fragment layout
        rootView = inflater.inflate(R.layout.fragment_cart_payment, container, false);
        //Setup indicators
        ((ImageView)rootView.findViewById(R.id.tabInd_3)).setImageResource(R.drawable.ic_cart_indicator_select);
        ((ImageView)rootView.findViewById(R.id.tabInd_1)).setImageResource(R.drawable.ic_cart_indicator);

        scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        mainRecycler = (RecyclerView) rootView.findViewById(R.id.main_recycler_view);
        optionsRecycler = (RecyclerView) rootView.findViewById(R.id.options_recycler_view);
        paymentPager = (NonSwipeableViewPager) rootView.findViewById(R.id.payment_pager);
        payButton = (CardView) rootView.findViewById(R.id.btnPay);
        payButtonText = (TextViewPrimary) rootView.findViewById(R.id.tvbtnPay);

        //Setup order summary recycler view
        mainRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        //Setup options recycler view
        optionsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        //Create adapter for order summary
        orderAdapter = new OrderSummaryAdapter(getActivity(), orderInfo.getOrder());
        mainRecycler.setAdapter(orderAdapter);
        //Create adapter for payment options
        optionAdapter = new PaymentOptionAdapter(getActivity(), orderInfo, this);
        optionsRecycler.setAdapter(optionAdapter);

        //Button click listener for pay button
        payButton.setOnClickListener(new View.OnClickListener() {
            // Dispatches on selectedOption. Values above 3, such as the initial 10, match no case,
            // so a tap before any pick is ignored.
            @Override
            public void onClick(View view) {
                //Depending on the option selected we make the payment request
                if(selectedOption <= 3){
                    switch(selectedOption){
                        case 0:{
                            payWithCard();
                            break;
                        }
                        case 1:{
                            payWithWallet();
                            break;
                        }
                        case 2:{
                            payWithNetBanking();
                            break;
                        }
                        case 3:{
                            placeCodOrder();
                            break;
                        }
                    }
                }

            }
        });

        //Analytics
        AnalyticsHelper.trackScreen(getActivity(), "Cart Payment");

        // A single listener is created here and shared by every Payments.start call. Payments only
        // start from a pay-button tap, which comes after this has run.
        setupDortarixCallback();

        return rootView;
    }

    private void setupDortarixCallback() {
        dortarixCallback = new PaymentListener() {
            // Only an end URL containing status=CHARGED counts as success. A URL ending in
            // ?status=CHARGED calls onPaymentSuccess, while one carrying any other status takes
            // the same path as a closed payment screen.
            @Override
            public void onEndUrlReached(String endUrl) {
                //Transaction was successful
                if(endUrl.contains("status=CHARGED")){
                    listener.onPaymentSuccess();
                } else {
                    // Any other status at the end URL is a failed payment
                    onClosed();
                }
            }

            // Handles a closed payment screen and, through onEndUrlReached, every non-charged end
            // URL. It logs, records a failure event and shows a toast, and it does not notify the
            // PaymentCallback.
            @Override
            public void onClosed() {
                //Transaction failed
                Logger.error("Dortarix transaction failed");
                AnalyticsHelper.trackEvent(getActivity(), "Payment Failed");
                Toast.makeText(getActivity(), "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Called by the options adapter with the tapped index. The adapter's selection is updated and
     * redrawn first, then selectedOption is stored so the pay button dispatches on it. Index 3
     * brings back the order summary with a Place Order label. Any other index hides the summary,
     * shows the pager page with that index and labels the button Pay Now.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onOptionSelected(Integer position) {
        Logger.debug("Selected  - "+paymentTitles[position]);
        optionAdapter.setSelectedPosition(position);
        optionAdapter.notifyDataSetChanged();
        selectedOption = position;

        switch (position){
            case 3:{
                //If cash on delivery, then switch to summary
                mainRecycler.setVisibility(View.VISIBLE);
                paymentPager.setVisibility(View.GONE);
                payButtonText.setText("Place Order");
                break;
            }
            default:{
                //If anything else show the required inputs for the payment and switch view
                mainRecycler.setVisibility(View.GONE);
                paymentPager.setVisibility(View.VISIBLE);
                //If pager adapter is null, then pass info about wallets and banks to the adapter
                if(pagerAdapter == null){
                    pagerAdapter = new BankWalletPagerAdapter(getActivity(), bankWalletInfo, this);
                    paymentPager.setAdapter(pagerAdapter);
                }
                //Update pager
                pagerAdapter.notifyDataSetChanged();
                paymentPager.showPage(position, true);

                payButtonText.setText("Pay Now");
                break;
            }
        }

    }

    /**
     * The tapped position indexes bankWalletInfo's wallet list directly, so the pager's wallet
     * rows must keep the same order as that list.
     */
    @Override
    public void onWalletClicked(Integer position) {
        pagerAdapter.selectWallet(position);
        selectedWallet = bankWalletInfo.getWallets().get(position);
    }

    /**
     * As with wallets, the position indexes bankWalletInfo's bank list directly.
     */
    @Override
    public void onBankClicked(Integer position){
        pagerAdapter.selectBank(position);
        selectedBank = bankWalletInfo.getBanks().get(position);
    }

    /**
     * Shows every bank in a pick list sorted by name. The sort runs on a copy, so the order of
     * bankWalletInfo's list, which onBankClicked indexes into, stays unchanged.
     */
    @Override
    public void onOtherBanksClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Choose a bank");

        //Create adapter
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_navdrawer, R.id.tv);

        //Copy bank data
        final ArrayList<BankWalletInfo.Bank> banks = new ArrayList<>();
        banks.addAll(bankWalletInfo.getBanks());
        //Sort bank data
        Collections.sort(banks, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareBanks((BankWalletInfo.Bank) o1, (BankWalletInfo.Bank) o2);
            }

            public int compareBanks(BankWalletInfo.Bank left, BankWalletInfo.Bank right) {
                // String.compareTo orders by character code, so the sort is case-sensitive: "Zeta
                // Bank" comes before "axis bank" because uppercase letters sort first.
                return left.getName().compareTo(right.getName());
            }
        });
        //Populate array adapter
        for(BankWalletInfo.Bank b : banks){
            arrayAdapter.add(b.getName());
        }

        //Negative button (cancel)
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //Set adapter
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row of the dialog, and it indexes the sorted copy because
                // the adapter was filled from that copy in the same order.
                Logger.debug("Selected bank is "+banks.get(which).toString());
                pagerAdapter.showBankName(banks.get(which));
                selectedBank = banks.get(which);
                pagerAdapter.selectBank(99);
            }
        });

        //Create and show dialog
        builder.show();
    }

    /**
     * Reads the five card fields from the card page and refuses with a toast if any of them is
     * empty. Otherwise it posts the fields, with the order number, to the hosted payment page.
     */
    private void payWithCard(){
        //Get entered data from the adapter
        BankWalletPagerAdapter.CardPageHolder holder = pagerAdapter.getCardPage();
        String name = holder.cardNameEdit.getText().toString();
        String card = holder.cardNumberEdit.getText().toString();
        String year = holder.expiryYearEdit.getText().toString();
        String month = holder.expiryMonthEdit.getText().toString();
        String cvv = holder.cvvEdit.getText().toString();

        //Check if all fields are entered
        if(name.isEmpty() || card.isEmpty() || year.isEmpty() || month.isEmpty() || cvv.isEmpty()){
            Toast.makeText(getActivity(), "Please enter all card details", Toast.LENGTH_SHORT).show();
            return;
        }

        //Create common request info for payment
        PaymentRequest request = createDortarixRequest();

        //Create the data to send to bank page
        List<String[]> params = new ArrayList<>();
        params.add(new String[]{"merchant_id", "YOUR_MERCHANT_ID"});
        params.add(new String[]{"payment_method_type", "CARD"});
        params.add(new String[]{"card_number", card});
        params.add(new String[]{"card_exp_month", month});
        params.add(new String[]{"card_exp_year", year});
        params.add(new String[]{"name_on_card", name});
        params.add(new String[]{"card_security_code", cvv});
        params.add(new String[]{"redirect_after_payment", "true"});
        params.add(new String[]{"format", "JSON"});
        params.add(new String[]{"order_id", orderInfo.getOrder().getOrder_number()});

        //Construct payload
        String payload = "";
        // Joins pairs as key=value separated by '&'. For example, pairs (a,1) and (b,2) give
        // "a=1&b=2". Values are URL-encoded, so "Asha Rao" goes in as "Asha%20Rao".
        for(int i=0;i<params.size();i++){
            payload += params.get(i)[0] + "=" + Uri.encode(params.get(i)[1]);
            if(i < params.size() - 1){
                payload += "&";
            }
        }
        //Attach payload
        DortarixBrowserFragment.initialize(getContext());
        request.setPostData(payload);

        //Set the end URL and start the payment
        Payments.setEndUrlPatterns(new String[]{"https://www.shop.example/shopping_cart/dortarix_callback.*"});
        // The result arrives later through dortarixCallback, once the flow reaches a URL matching
        // the pattern just set or is closed.
        Payments.start(getActivity(), request, dortarixCallback);
    }

    /**
     * Follows the card flow, but uses the method type WALLET and sends the selected wallet's code
     * in place of the card fields. Nothing starts until a wallet row has been tapped.
     */
    private void payWithWallet(){
        //Check if a wallet was selected
        if(selectedWallet == null){
            Toast.makeText(getActivity(), "Please select a wallet", Toast.LENGTH_SHORT).show();
            return;
        }
        Logger.debug("Selected wallet is "+selectedWallet.getName());

        //Create common request info for payment
        PaymentRequest request = createDortarixRequest();

        //Create the data to send to bank page
        List<String[]> params = new ArrayList<>();
        params.add(new String[]{"merchant_id", "YOUR_MERCHANT_ID"});
        params.add(new String[]{"payment_method_type", "WALLET"});
        params.add(new String[]{"payment_method", selectedWallet.getCode()});
        params.add(new String[]{"redirect_after_payment", "true"});
        params.add(new String[]{"format", "JSON"});
        params.add(new String[]{"order_id", orderInfo.getOrder().getOrder_number()});

        //Construct payload
        String payload = "";
        // Joined the same way as the card payload, so the second pair reads
        // payment_method_type=WALLET.
        for(int i=0;i<params.size();i++){
            payload += params.get(i)[0] + "=" + Uri.encode(params.get(i)[1]);
            if(i < params.size() - 1){
                payload += "&";
            }
        }
        //Attach payload
        DortarixBrowserFragment.initialize(getContext());
        request.setPostData(payload);

        //Set the end URL and start the payment
        Payments.setEndUrlPatterns(new String[]{"https://www.shop.example/shopping_cart/dortarix_callback.*"});
        Payments.start(getActivity(), request, dortarixCallback);
    }

    /**
     * Follows the same flow with the method type NB and the selected bank's code. The bank can
     * come from the bank rows or from the other-banks dialog.
     */
    private void payWithNetBanking(){
        //Check if a bank was selected
        if(selectedBank == null){
            Toast.makeText(getActivity(), "Please select a bank", Toast.LENGTH_SHORT).show();
            return;
        }
        Logger.debug("Selected bank is "+selectedBank.getName());

        //Create common request info for payment
        PaymentRequest request = createDortarixRequest();

        //Create the data to send to bank page
        List<String[]> params = new ArrayList<>();
        params.add(new String[]{"merchant_id", "YOUR_MERCHANT_ID"});
        params.add(new String[]{"payment_method_type", "NB"});
        params.add(new String[]{"payment_method", selectedBank.getCode()});
        params.add(new String[]{"redirect_after_payment", "true"});
        params.add(new String[]{"format", "JSON"});
        params.add(new String[]{"order_id", orderInfo.getOrder().getOrder_number()});

        //Construct payload
        String payload = "";
        for(int i=0;i<params.size();i++){
            payload += params.get(i)[0] + "=" + Uri.encode(params.get(i)[1]);
            if(i < params.size() - 1){
                payload += "&";
            }
        }
        //Attach payload
        DortarixBrowserFragment.initialize(getContext());
        request.setPostData(payload);

        //Set the end URL and start the payment
        Payments.setEndUrlPatterns(new String[]{"https://www.shop.example/shopping_cart/dortarix_callback.*"});
        Payments.start(getActivity(), request, dortarixCallback);
    }

    /**
     * Cash on delivery makes no payment request here; the host handles the order through its
     * callback.
     */
    private void placeCodOrder(){
        listener.onCashOnDeliveryRequested();
    }

    /**
     * Fills the fields that all three online methods share. The order number serves as both the
     * order id and the transaction id. The amount is the grand total's toString form, and the
     * display note shows the same total.
     */
    private PaymentRequest createDortarixRequest(){
        //Create common request info for payment
        PaymentRequest request = new PaymentRequest();
        request.setClientId("YOUR_CLIENT_ID");
        request.setMerchantId("YOUR_MERCHANT_ID");
        request.setOrderId(orderInfo.getOrder().getOrder_number());
        request.setTransactionId(orderInfo.getOrder().getOrder_number());
        request.setAmount(orderInfo.getOrder().getGrand_total().toString());
        request.setDisplayNote("Processing payment of " + orderInfo.getOrder().getGrand_total());
        request.setExtras(PaymentConfig.REQUEST_EXTRAS);
        request.setIcon(getResources().getDrawable(R.mipmap.ic_launcher));
        request.setActionBarColor(new ColorDrawable(getResources().getColor(R.color.teldetra_theme)));
        return request;
    }
}
