/*
 * Collects a delivery address in a form. Email is pre-filled from stored preferences, and every
 * other field is pre-filled when an existing address with a pincode was supplied. Once the pincode
 * reaches six characters, the listener is asked to resolve it. State and city reach the address
 * only through fillStateAndCity, because the save path does not copy them. On save, the fields are
 * validated in order, copied into the same UserAddress instance, and handed to the listener.
 * setAddress and setListener must be called before the view exists for pre-fill and callbacks to
 * work.
 */
package com.teldetra.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teldetra.android.R;
import com.teldetra.android.custom.AnimatedEditText;
import com.teldetra.android.models.UserAddress;
import com.teldetra.android.utility.InputValidator;
import com.teldetra.android.utility.PreferenceStore;
import com.teldetra.android.utility.AnalyticsHelper;

public class NewAddressFragment extends Fragment {

    /**
     * Starts as an empty address so saving works without setAddress; setAddress replaces the
     * instance that save fills in and passes on.
     */
    private UserAddress address = new UserAddress();
    private NewAddressListener listener;
    private AnimatedEditText firstNameField;
    private AnimatedEditText lastNameField;
    private AnimatedEditText addressLine1Field;
    private AnimatedEditText addressLine2Field;
    private AnimatedEditText pincodeField;
    private AnimatedEditText phoneField;
    private AnimatedEditText emailField;
    private AnimatedEditText cityField;
    private AnimatedEditText stateField;
    private CardView saveButton;

    public void setListener(NewAddressListener listener) {
        this.listener = listener;
    }

    /**
     * Needs the view to exist, since it writes into the state and city fields. It also stores the
     * state id, which has no form field of its own.
     */
    public void fillStateAndCity(String stateName, String stateId, String cityName) {
        stateField.setText(stateName);
        cityField.setText(cityName);
        address.setState_id(stateId);
        address.setState_name(stateName);
        address.setCity(cityName);
    }

    /**
     * Must be called before onCreateView for the form to pre-fill. The passed object itself, not a
     * copy, is filled and handed back on save.
     */
    public void setAddress(UserAddress address) {
        this.address = address;
    }

    public interface NewAddressListener {
        void onAddressSaved(UserAddress address);

        void onPincodeEntered(String pincode);
    }

    public NewAddressFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart_new_address, container, false);
        firstNameField = view.findViewById(R.id.etfirstname);
        lastNameField = view.findViewById(R.id.etlastname);
        addressLine1Field = view.findViewById(R.id.etaddress);
        addressLine2Field = view.findViewById(R.id.etlocality);
        pincodeField = view.findViewById(R.id.etpincode);
        phoneField = view.findViewById(R.id.etmobile);
        emailField = view.findViewById(R.id.etemail);
        cityField = view.findViewById(R.id.etcity);
        stateField = view.findViewById(R.id.etstate);
        saveButton = view.findViewById(R.id.btnSave);
        // The stored value is dereferenced, so the preference must be present. Pre-fill from an
        // existing address later overwrites this with the address's own email.
        emailField.setText(PreferenceStore.getInstance().get("USER_EMAIL").toString());
        pincodeField.setCallback(new AnimatedEditText.Callback() {
            @Override
            public void onFocusChanged(boolean hasFocus) {

            }

            @Override
            public void onTextChanged(String text) {
                // a full six-digit pincode lets the listener look up state and city
                if (text.length() == 6) {
                    listener.onPincodeEntered(text);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failed check shows a toast for the first bad field and leaves the address
                // unchanged.
                if (validateFields()) {
                    fillAddressFromFields();
                    listener.onAddressSaved(address);
                }
            }
        });

        // A non-empty pincode is the test for an existing address. A fresh UserAddress leaves
        // every field blank except email.
        if (address.getPincode() != null && !address.getPincode().isEmpty()) {
            populateFields();
        }
        AnalyticsHelper.trackScreen(getActivity(),"Cart Address");
        return view;
    }

    /**
     * Does not set the state field, so state text comes only from fillStateAndCity.
     */
    private void populateFields() {
        firstNameField.setText(address.getFirst_name());
        lastNameField.setText(address.getLast_name());
        addressLine1Field.setText(address.getLine1());
        addressLine2Field.setText(address.getLine2());
        phoneField.setText(address.getPhone());
        pincodeField.setText(address.getPincode());
        cityField.setText(address.getCity());
        emailField.setText(address.getEmail());
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one toast shows
     * per attempt. The state and city failures both point the user to the pincode, because those
     * fields are filled from its lookup.
     */
    private boolean validateFields() {
        boolean result = false;
        if (!InputValidator.validate(firstNameField.getEditText(), 1, "First Name")) {
            Toast.makeText(getActivity(), "First name shouldn't be blank", Toast.LENGTH_LONG).show();
        } else if (!InputValidator.validate(lastNameField.getEditText(), 1, "Last Name")) {
            Toast.makeText(getActivity(), "Last name shouldn't be blank", Toast.LENGTH_LONG).show();
        } else if (!InputValidator.validate(pincodeField.getEditText(), 3, "Code")) {
            Toast.makeText(getActivity(), "Pincode shouldn't be blank", Toast.LENGTH_LONG).show();
        } else if (!InputValidator.validate(addressLine1Field.getEditText(), 1, "Locality")) {
            Toast.makeText(getActivity(), "Address shouldn't be blank", Toast.LENGTH_LONG).show();
        } else if (!InputValidator.validate(phoneField.getEditText(), 4, "Mobile No.")) {
            Toast.makeText(getActivity(), "Enter a valid mobile number", Toast.LENGTH_LONG).show();
        } else if (!InputValidator.validate(emailField.getEditText(), 2, "Email")) {
            Toast.makeText(getActivity(), "Enter a valid email id", Toast.LENGTH_LONG).show();
        } else if (!InputValidator.validate(stateField.getEditText(), 1, "State")) {
            Toast.makeText(getActivity(), "Enter a valid pincode", Toast.LENGTH_LONG).show();
        } else if (!InputValidator.validate(cityField.getEditText(), 1, "City")) {
            Toast.makeText(getActivity(), "Enter a valid pincode", Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Copies only the typed fields. State, state id and city stay as fillStateAndCity or
     * setAddress left them, so the city field's text is never read back.
     */
    private void fillAddressFromFields() {
        address.setPincode(pincodeField.getText());
        address.setFirst_name(firstNameField.getText());
        address.setLast_name(lastNameField.getText());
        address.setPhone(phoneField.getText());
        address.setEmail(emailField.getText());
        address.setLine1(addressLine1Field.getText());
        address.setLine2(addressLine2Field.getText());
    }
}
