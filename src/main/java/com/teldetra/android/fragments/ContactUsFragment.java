/*
 * Shows a fixed contact address, phone number and email in one text view.
 */
package com.teldetra.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldetra.android.R;

public class ContactUsFragment extends Fragment {

    private View rootView;
    private TextView descriptionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Init root view
        rootView = inflater.inflate(R.layout.fragment_contactus, container, false);
        //Init description text view and set data
        descriptionView = (TextView) rootView.findViewById(R.id.tvDescription);
        // Html.fromHtml turns each <br/> into a line break, so each part of the address sits on
        // its own line and a double break separates the address from the phone and email.
        descriptionView.setText(Html.fromHtml("Example Company Ltd <br/> 1 Example Street, <br/> Building A, 2nd Floor, <br/> Example City - 000000. <br/><br/>00000000000<br/>care@shop.example"));

        return rootView;
    }
}
