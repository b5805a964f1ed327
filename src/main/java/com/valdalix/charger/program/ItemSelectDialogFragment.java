/*
 * Bottom-anchored dialog with insert, add and cancel buttons for the list item at index. Insert
 * and add report back by calling the target fragment's onActivityResult directly, with request
 * code 68, RESULT_OK and an intent carrying argButtonType 1 or 2 plus the index. Cancel only
 * dismisses. Without a target fragment set before showing, the choice is dropped.
 */
package com.valdalix.charger.program;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.valdalix.charger.R;

import java.util.Objects;

public class ItemSelectDialogFragment extends DialogFragment {

    public static final int defaultIndex = 0;

    /**
     * Item position taken from the ARG_PARAM argument; it stays 0 when no arguments were set.
     */
    public int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt gives 0 when the bundle lacks the key.
            index = getArguments().getInt("ARG_PARAM");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button insertButton = view.findViewById(R.id.dialog_button_insert);
        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a target fragment the click only dismisses the dialog.
                if (getTargetFragment() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("argButtonType", 1);
                    intent.putExtra("index", index);
                    getTargetFragment().onActivityResult(68, Activity.RESULT_OK, intent);
                }
                dismiss();
            }
        });

        Button addButton = view.findViewById(R.id.dialog_button_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTargetFragment() != null) {
                    Intent intent = new Intent();
                    // Same report as insert except that argButtonType is 2, so the receiver tells
                    // the two actions apart only by that extra.
                    intent.putExtra("argButtonType", 2);
                    intent.putExtra("index", index);
                    getTargetFragment().onActivityResult(68, Activity.RESULT_OK, intent);
                }
                dismiss();
            }
        });

        Button cancelButton = view.findViewById(R.id.dialog_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Pins the dialog to the bottom edge at full width and content height, with a transparent
        // window background so only the inflated layout is drawn.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialogAnimation);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // requireNonNull throws if the fragment is used without a dialog; removing the title
        // leaves just the layout's own header.
        Objects.requireNonNull(getDialog()).requestWindowFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.dialog_fragment_select_item, container, false);
    }

}
