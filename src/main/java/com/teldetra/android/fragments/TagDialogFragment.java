/*
 * Dialog that lists option values in a TagAdapter. On Done it turns the selected slugs into a
 * category query string, parses it with UrlParser and starts ProductListActivity with the
 * resulting map under "params". showTagDialog stores its input in the fragment arguments, which
 * onCreateDialog reads back. The static shown flag is shared by all instances: it is set after
 * each showTagDialog call and cleared in dismiss.
 */
package com.teldetra.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teldetra.android.R;
import com.teldetra.android.activities.ProductListActivity;
import com.teldetra.android.adapters.TagAdapter;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.OptionValue;
import com.teldetra.android.utility.Logger;
import com.teldetra.android.utility.UrlParser;

import java.util.ArrayList;
import java.util.HashMap;

public class TagDialogFragment extends DialogFragment {

    private static boolean shown = false;

    private ArrayList<OptionValue> options = new ArrayList<>();

    /**
     * The activity must be an AppCompatActivity. Options and slug are stored in the arguments before
     * show(), because onCreateDialog reads them, also when the system recreates the dialog.
     */
    public void showTagDialog(Activity activity, ArrayList<OptionValue> options, String categorySlug) {
        FragmentManager manager = ((AppCompatActivity) activity).getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putSerializable("options", options);
        args.putString("categorySlug", categorySlug);
        setArguments(args);
        try {
            // Showing is skipped while any fragment with this tag is present, so repeated calls do
            // not stack dialogs; exceptions from show are printed and swallowed.
            if (manager.findFragmentByTag("_fragment_dialog_") == null)
                this.show(manager, "_fragment_dialog_");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        shown = true;
    }

    private String categorySlug;

    private View dialogView;
    private RecyclerView tagList;
    private TextViewPrimary doneButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Unchecked cast back from the serialized ArrayList stored by showTagDialog.
        options = (ArrayList<OptionValue>) getArguments().getSerializable("options");
        categorySlug = getArguments().getString("categorySlug");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the AlertDialog takes the view through setView.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_tag_dialog, null);
        tagList = (RecyclerView) dialogView.findViewById(R.id.tag_recycler_view);
        doneButton = (TextViewPrimary) dialogView.findViewById(R.id.btnDone);

        tagList.setLayoutManager(new LinearLayoutManager(getActivity()));

        final TagAdapter adapter = new TagAdapter(getActivity(), this.options);
        tagList.setAdapter(adapter);

        builder.setView(dialogView);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> slugs = adapter.getSelectedSlugs();
                Logger.log("Selected slugs is " + slugs);

                dismiss();
                // With slug shoes and selected slugs a and b, the string grows to
                // /category/shoes?option_value[]=a&option_value[]=b&, and the last character is
                // cut; with nothing selected only the ? is cut, leaving /category/shoes.
                String urlString = "/category/" + categorySlug + "?";
                for (String s : slugs) {
                    urlString += "option_value[]=" + s + "&";
                }
                urlString = urlString.substring(0, urlString.length() - 1);
                HashMap<String, Object> parsedValues = UrlParser.parseUrl(urlString);
                Intent intent = new Intent(getActivity(), ProductListActivity.class);
                intent.putExtra("params", parsedValues);
                getActivity().startActivity(intent);
            }
        });

        return builder.create();
    }

    @Override
    public void dismiss() {
        // The static flag is cleared on every dismiss, including the one made by the Done button.
        shown = false;
        super.dismiss();
    }

}
