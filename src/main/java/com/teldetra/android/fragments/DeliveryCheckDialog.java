/*
 * Asks for a six-digit pincode in a dialog and checks delivery for the set product through
 * ApiService. The product survives recreation through the saved state. A tap on the check button
 * validates the length and calls checkDelivery. That call can show progress and store the pincode
 * for next time, and it subscribes an observer that hands the DeliveryInfo to the DeliveryListener
 * on the UI thread. checkDelivery is public, so other code can run a check without the dialog,
 * with progress and pincode storage turned off.
 */
package com.teldetra.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetra.android.R;
import com.teldetra.android.api.ApiService;
import com.teldetra.android.custom.AnimatedEditText;
import com.teldetra.android.models.DeliveryInfo;
import com.teldetra.android.models.Product;
import com.teldetra.android.utility.PreferenceStore;

import rx.Subscriber;

public class DeliveryCheckDialog extends DialogFragment {

    public interface DeliveryListener{
        void onDeliveryChecked(DeliveryInfo info);
    }
    ///////////////////////////////////////////////////////////////////////////////////

    private View dialogView;
    private AnimatedEditText pincodeInput;
    private Button checkButton;

    /**
     * Must be set before checkDelivery runs, because that method reads its remote product id. A
     * dialog the system recreates takes it back from its saved state.
     */
    private Product product = null;
    /**
     * Optional. The observer checks it for null when a result arrives, so it can be set any time
     * before then.
     */
    private DeliveryListener deliveryListener = null;

    private int pendingRequestCode = -1;
    private int pendingFlags = -1;

    ///////////////////////////////////////////////////////////////////////////////////

    public void setProduct(Product product){
        this.product = product;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the product after the system recreates the dialog; with no saved state, the
        // value from setProduct stays.
        if (savedInstanceState != null) product = (Product) savedInstanceState.getSerializable("product");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable takes a Serializable, so Product must implement that interface for this
        // line to compile.
        outState.putSerializable("product", product);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //Create view for dialog and setup input etc..
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_text_button_dialog, null);
        TextView header = (TextView) dialogView.findViewById(R.id.tvHeader);
        header.setText("Delivery Check");

        checkButton = (Button) dialogView.findViewById(R.id.btncheck);
        pincodeInput = (AnimatedEditText) dialogView.findViewById(R.id.aet);
        final EditText editText = pincodeInput.getEditText();
        // Uses a numeric keyboard and a six-character limit. The click handler still checks for
        // exactly six characters, because fewer are allowed.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        //Set pincode if there is a pincode stored
        String pincode = PreferenceStore.getInstance().getString("PINCODE");
        // Fills in a pincode saved by an earlier check that ran with storePincode set.
        if(pincode != null){
            pincodeInput.setText(pincode);
        }

        //Listener for button click
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pincode = pincodeInput.getText();
                //Validate pincode length - length must be 6 if not, then show error
                if(pincode.length() != 6){
                    // For example, "56001" has five characters and gets this error, while a
                    // six-character pincode goes on to the check.
                    editText.setError("Enter 6 number");
                } else {
                    //Request delivery estimate with pincode
                    checkDelivery(pincode, true, getActivity(), true);
                }
            }
        });

        //Set dialog parameters
        builder.setView(dialogView);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Builds the subscriber for one request. Every callback posts its work to the activity's UI
     * thread and does nothing if the activity passed in was null. dismissProgress mirrors
     * showLoading, so only a request that showed progress hides it.
     */
    private Subscriber<DeliveryInfo> createDeliveryObserver(final Activity activity, final boolean dismissProgress){
        return new Subscriber<DeliveryInfo>() {
            @Override
            public void onCompleted() {
                // Also checks getActivity(), so progress is not dismissed once this fragment has
                // been detached.
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() != null && dismissProgress){
                                ProgressDialogFragment.getInstance().dismiss();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error dismisses the progress this request showed and tells the user; the
                // listener is not called.
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With dismissProgress false the error passes silently, with no toast
                            // and no dismiss.
                            if(dismissProgress){
                                ProgressDialogFragment.getInstance().dismiss();
                                Toast.makeText(activity, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onNext(final DeliveryInfo deliveryInfo) {
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(activity != null){
                                // The listener is called before progress is dismissed.
                                if(deliveryListener != null){
                                    deliveryListener.onDeliveryChecked(deliveryInfo);
                                }
                                if(dismissProgress){
                                    ProgressDialogFragment.getInstance().dismiss();
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Shows progress before the request, and the observer dismisses it. Storing the pincode under
     * PINCODE lets onCreateDialog fill it in later.
     */
    public void checkDelivery(String pincode, boolean showLoading, final Activity activity, boolean storePincode){
        if(showLoading) {
            //Show progress dialog
            ProgressDialogFragment.getInstance();
            ProgressDialogFragment.show(activity);
        }

        if(storePincode) {
            PreferenceStore.getInstance().put("PINCODE", pincode);
        }
        //Make request to server
        ApiService.checkDelivery(activity, product.getRemote_product_id(), pincode, createDeliveryObserver(activity, showLoading));

    }

    public void setDeliveryListener(DeliveryListener deliveryListener){
        this.deliveryListener = deliveryListener;
    }
}
