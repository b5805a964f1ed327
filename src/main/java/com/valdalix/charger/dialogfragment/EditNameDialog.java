/*
 * Renames the device in a dialog, updating a SettingFragment and sending the new name as a
 * command. On confirm, the fragment's title and settings name both get the typed name with a GTP
 * prefix. A 20-byte packet carrying the unprefixed name is then sent through AppUtils.sendCommand
 * and posted on the EventBus. The confirm button is enabled only while the input is non-empty.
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

import app.event.Packet;

import app.text.StringUtils;

import com.valdalix.charger.R;
import com.valdalix.charger.setting.SettingFragment;

import org.greenrobot.eventbus.EventBus;

import core.util.common.AppUtils;

/**
 * 修改设备名称对话框
 */
public class EditNameDialog extends DialogFragment {

    public NameListener listener;

    /**
     * Declares no methods; confirm casts the listener to SettingFragment.
     */
    public interface NameListener {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCancelable(true);
        // Called after the dialog exists, so its window can be widened to full width with its
        // height following the content.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_fragment_edit_name, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final EditText input = view.findViewById(R.id.et_device_name);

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
                    String name = input.getText().toString();
                    SettingFragment fragment = (SettingFragment) listener;
                    // The screen and the stored setting carry the GTP prefix, while the packet
                    // below carries only the typed name.
                    fragment.titleText.setText("GTP" + name);
                    fragment.settings.name = StringUtils.concat("GTP", name);
                    // 20-byte packet: two header bytes followed by the name bytes
                    byte[] packet = new byte[20];
                    packet[0] = (byte) 0xBB;
                    packet[1] = 2;
                    // The name bytes use the platform default charset and start at index 2, so at
                    // most 18 bytes fit and a longer name is cut there. Unused trailing bytes stay
                    // zero.
                    byte[] bytes = name.getBytes();
                    System.arraycopy(bytes, 0, packet, 2, Math.min(bytes.length, packet.length - 2));
                    // The same packet is sent as a command and also posted as a Packet on the
                    // EventBus.
                    AppUtils.sendCommand(packet);
                    EventBus.getDefault().post(new Packet(packet));
                }
                dismiss();
            }
        });

        // All three callbacks apply the same non-empty check, so the button follows the text at
        // every stage of an edit; a name made only of spaces still counts as non-empty.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                confirm.setEnabled(s.length() != 0);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirm.setEnabled(s.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                confirm.setEnabled(s.length() != 0);
            }
        };
        input.addTextChangedListener(tw);
        // Set once from the current text, since the watcher only reacts to later changes.
        confirm.setEnabled(input.length() != 0);
    }
}
