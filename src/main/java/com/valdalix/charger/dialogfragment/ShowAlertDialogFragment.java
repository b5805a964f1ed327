/*
 * Builds a titled alert dialog from the arguments that newInstance stores. It has an OK button
 * that opens ScanActivity from the host activity and, optionally, a Cancel button. The title,
 * content and cancel flag travel in the fragment's argument Bundle, so onCreateDialog reads them
 * back from there instead of from fields. OK only opens the scanner if the caller has set callback
 * before the button is pressed.
 */
package com.valdalix.charger.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.valdalix.charger.R;
import com.valdalix.charger.ScanActivity;

public class ShowAlertDialogFragment extends DialogFragment {
    /**
     * Checked only for null when OK is pressed. AlertCallback declares no methods, so any non-null
     * value simply turns on the scanner launch.
     */
    public AlertCallback callback;

    /**
     * The keys "title", "content" and "hasCancel" must match the ones onCreateDialog reads.
     */
    public static ShowAlertDialogFragment newInstance(String title, String content, boolean hasCancel) {
        ShowAlertDialogFragment fragment = new ShowAlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putBoolean("hasCancel", hasCancel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments or no attached activity, the plain DialogFragment dialog is returned
        // instead.
        if (getArguments() != null && getActivity() != null) {
            String title = getArguments().getString("title");
            String content = getArguments().getString("content");
            boolean hasCancel = getArguments().getBoolean("hasCancel");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(title);
            builder.setMessage(content);

            builder.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When callback is null, OK only dismisses the dialog.
                    if (callback != null) {
                        // Open the scanner from the hosting activity
                        Intent intent = new Intent(getActivity(), ScanActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            });

            // When hasCancel is false, OK is the only button.
            if (hasCancel) {
                builder.setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only closes the dialog
                    }
                });
            }

            return builder.create();
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    public interface AlertCallback {

    }
}
