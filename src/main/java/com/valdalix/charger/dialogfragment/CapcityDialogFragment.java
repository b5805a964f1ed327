/*
 * Asks for a battery design capacity in a dialog and, on confirm, pushes it to a SettingFragment.
 * A text watcher enables the confirm button only while the input parses as an integer from 10 to
 * 50000, so the parse in the confirm handler only sees such values. Confirm updates the fragment's
 * capacity row text, writes the value into the fragment's settings object and calls sendSettings
 * with it. Both buttons then dismiss.
 */
package com.valdalix.charger.dialogfragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.charger.model.DeviceSetting;

import com.valdalix.charger.R;
import com.valdalix.charger.setting.SettingFragment;

public class CapcityDialogFragment extends DialogFragment {

    /**
     * Declares no methods; confirm casts the listener to SettingFragment.
     */
    public interface CapacityListener {
    }

    /**
     * Set by the caller; when null, confirm only closes the dialog.
     */
    public CapacityListener listener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCancelable(true);
        // Runs once the dialog exists, so its window can be stretched to full width with its
        // height following the content.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it is done while the view is being created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_fragment_capacity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final EditText input = view.findViewById(R.id.et_capacity);

        Button cancel = view.findViewById(R.id.dialog_btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final Button confirm = view.findViewById(R.id.dialog_btn_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int value = Integer.parseInt(input.getText().toString());
                    SettingFragment fragment = (SettingFragment) listener;
                    fragment.designCapacityItem.setValueText(value + "mAH");
                    DeviceSetting setting = fragment.settings;
                    // Changes the fragment's own settings object in place, so the fragment holds
                    // the new capacity without reading it back.
                    setting.capacity = value;
                    fragment.sendSettings(setting);
                }
                dismiss();
            }
        });

        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int value = Integer.parseInt(s.toString());
                    // "9" or "50001" disables confirm, while "10" and "50000" enable it; empty or
                    // non-numeric text, or a number beyond int range, throws and also disables it.
                    confirm.setEnabled(value >= 10 && value <= 50000);
                } catch (NumberFormatException e) {
                    confirm.setEnabled(false);
                }
            }
        };
        input.addTextChangedListener(tw);
        // The watcher only fires on changes, so confirm stays disabled until the first edit.
        confirm.setEnabled(false);
    }
}
