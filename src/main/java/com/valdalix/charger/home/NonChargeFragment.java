/*
 * Lets the user choose battery type, cell count and charge mode for a new charge, or scan a QR
 * code whose payload is posted as a charger command. onViewCreated preselects the picker from a
 * default ChargeSetting and hands this fragment to the picker, confirm and scan listeners. A scan
 * result returns through onActivityResult as JSON text. That text is parsed into a ChargeSN and
 * hex-decoded into a 20-byte frame. The frame is checked for a leading 0xBB byte and a CRC32 over
 * its first 16 bytes, then posted on the EventBus.
 */
package com.valdalix.charger.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.battery.data.BatteryOptions;
import app.charger.model.BatteryNum;
import app.charger.model.BatteryType;
import app.charger.model.ChargeMode;
import app.charger.model.ChargeSetting;
import app.soldemex.CameraPermissionClickListener;
import app.soldemex.StartChargeClickListener;
import app.soldemex.TypePickCallback;
import app.event.Packet;
import core.util.common.AppUtils;

import com.tbruyelle.rxpermissions2.RxPermissions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valdalix.charger.R;
import com.valdalix.charger.jsonbean.ChargeSN;
import com.valdalix.charger.utils.BaseFragment;
import com.valdalix.charger.view.TypeCellModePickView;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * 未充电 fragment
 */
public class NonChargeFragment extends BaseFragment {

    /**
     * Default setting created in onViewCreated; its type, cell count and mode choose the picker's
     * first selection.
     */
    public ChargeSetting chargeSetting;
    public TypeCellModePickView typePicker;
    public Button confirmButton;
    public Button scanCodeButton;
    public RxPermissions permissions;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_nonchange, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chargeSetting = new ChargeSetting();
        permissions = new RxPermissions(this);
        typePicker = view.findViewById(R.id.type_cell_mode_pick);

        // The cell and mode lists are nested per battery type, so the type index found here
        // selects which inner list the next two lookups search. indexOf returns -1 for an absent
        // value, so the default type must be in the outer list for the get calls to succeed.
        int batteryTypeIndex = BatteryOptions.getInstance().getBatteryTypesWithDji().indexOf(BatteryType.fromValue(chargeSetting.batteryType));
        int batteryCellIndex = BatteryOptions.getInstance().getBatteryNums().get(batteryTypeIndex).indexOf(BatteryNum.fromValue(chargeSetting.batteryNum));
        int chargeModeIndex = BatteryOptions.getInstance().getModes().get(batteryTypeIndex).indexOf(ChargeMode.fromValue(chargeSetting.chargeMode));

        // Preselect the current setting in the picker
        TypeCellModePickView picker = this.typePicker;
        picker.typeIndex = batteryTypeIndex;
        picker.cellIndex = batteryCellIndex;
        picker.modeIndex = chargeModeIndex;
        // All three indexes are assigned before updateSelection runs, so the picker shows the
        // whole combination at once.
        picker.updateSelection();

        confirmButton = view.findViewById(R.id.btn_confirm);
        scanCodeButton = view.findViewById(R.id.btn_cancel);

        this.typePicker.setOnItemChangedListener(new TypePickCallback(this));
        confirmButton.setOnClickListener(new StartChargeClickListener(this));
        scanCodeButton.setOnClickListener(new CameraPermissionClickListener(this));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 67 is the result code ScanQRActivity sets, with the scanned text under "qrData". Any
        // other result, including a cancelled scan, is ignored.
        if (resultCode == 67 && requestCode == 101) {
            if (data != null) {
                Log.e("123", data.getStringExtra("qrData"));
                String jsonText = data.getStringExtra("qrData");
                Gson gson = new GsonBuilder().create();
                byte[] bytes = null;
                ChargeSN info;
                try {
                    // Malformed JSON throws here and shows "Code Error". A result that parses to
                    // null is dropped without a message.
                    info = gson.fromJson(jsonText, ChargeSN.class);
                } catch (Exception e) {
                    info = null;
                    Toast.makeText(getActivity(), "Code Error", Toast.LENGTH_SHORT).show();
                }
                if (info != null) {
                    String hexData = info.getData();
                    // Decode the hex string into bytes
                    if (hexData != null && !hexData.equals("")) {
                        String hex = hexData.trim().toUpperCase();
                        // Two characters make one byte, high nibble first: "BB03" gives {0xBB,
                        // 0x03}. An odd trailing character is dropped by the integer division.
                        int length = hex.length() / 2;
                        char[] chars = hex.toCharArray();
                        bytes = new byte[length];
                        for (int i = 0; i < length; i++) {
                            int pos = i * 2;
                            int high = "0123456789ABCDEF".indexOf(chars[pos]) << 4;
                            bytes[i] = (byte) ("0123456789ABCDEF".indexOf(chars[pos + 1]) | high);
                        }
                    }
                    // Only 20-byte frames that begin with 0xBB go on to the checksum test. A
                    // missing or empty data string leaves bytes null and fails here.
                    boolean valid = bytes != null && bytes.length == 20 && bytes[0] == (byte) 0xBB;
                    if (valid) {
                        // Bytes 16 to 19 hold the CRC32 of bytes 0 to 15. They are padded with
                        // four zero bytes before AppUtils.bytesToLong and compared with the computed
                        // value.
                        byte[] checkSum = {bytes[16], bytes[17], bytes[18], bytes[19], 0, 0, 0, 0};
                        byte[] dataArray = Arrays.copyOfRange(bytes, 0, 16);
                        CRC32 crc32 = new CRC32();
                        crc32.update(dataArray);
                        long crc = crc32.getValue();
                        valid = crc == AppUtils.bytesToLong(checkSum);
                    }
                    if (valid) {
                        // The serial number from the code travels as the packet's name, along with
                        // the decoded frame.
                        Packet packet = new Packet(0x05, bytes);
                        packet.name = info.getSn();
                        EventBus.getDefault().post(packet);
                    } else {
                        Toast.makeText(getActivity(), "Code Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }

}
