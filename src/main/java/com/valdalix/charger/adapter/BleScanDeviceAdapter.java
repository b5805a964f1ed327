/*
 * Shows scanned Bluetooth LE devices in a RecyclerView, one row per entry of the devices list,
 * each with its name, MAC address and signal strength. onCreateViewHolder inflates the row layout
 * and wraps it in a DeviceViewHolder, and onBindViewHolder fills the row's text views and attaches
 * a click listener. On a tap, when a listener is set, it is cast to
 * ScanActivity.DeviceClickHandler. A loading popup that back and outside taps cannot close is then
 * shown on the handler's activity and stored there. Last, the device at the tapped position in
 * that activity's own devices list is posted as a Packet on the default EventBus.
 */
package com.valdalix.charger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.event.Packet;

import com.clj.fastble.data.BleDevice;
import com.valdalix.charger.R;
import com.valdalix.charger.ScanActivity;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class BleScanDeviceAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list itself, not a copy, so the rows show whatever the owner of the list puts
     * in it.
     */
    public List<BleDevice> devices;
    public LayoutInflater inflater;
    /**
     * Stays null unless set from outside, and then taps do nothing; when set it must be a
     * ScanActivity.DeviceClickHandler, or the cast in the tap handler fails.
     */
    public OnDeviceClickListener listener;

    /**
     * Declares no methods; it only types the listener field, which the click code casts to a
     * concrete handler.
     */
    public interface OnDeviceClickListener{
    }
    public BleScanDeviceAdapter(Context context,List<BleDevice> devices){
        this.devices=devices;
        inflater=LayoutInflater.from(context);

    }
    @Override
    public int getItemCount() {
        return devices.size();
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DeviceViewHolder) {
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            BleDevice bleDevice = devices.get(position);
            String name = bleDevice.getName();
            String address = bleDevice.getMac();
            int rssi = bleDevice.getRssi();

            // Each text view is looked up once per holder and cached in its field, so rebinding a
            // recycled holder skips findViewById.
            if (deviceViewHolder.nameView == null) {
                deviceViewHolder.nameView = deviceViewHolder.rootView.findViewById(R.id.tv_device_name);
            }
            deviceViewHolder.nameView.setText(name);

            if (deviceViewHolder.addressView == null) {
                deviceViewHolder.addressView = deviceViewHolder.rootView.findViewById(R.id.tv_device_address);
            }
            deviceViewHolder.addressView.setText(address);

            if (deviceViewHolder.rssiView == null) {
                deviceViewHolder.rssiView = deviceViewHolder.rootView.findViewById(R.id.tv_device_rssi);
            }
            deviceViewHolder.rssiView.setText(String.valueOf(rssi));

            // Each bind replaces the previous listener, and the tap reads the position again
            // because the position captured at bind time can be out of date by then.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        int position = holder.getAdapterPosition();
                        // No position while the list waits for its next layout: the tap is dropped.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        ScanActivity.DeviceClickHandler handler = (ScanActivity.DeviceClickHandler) listener;
                        ScanActivity activity = handler.activity;
                        // show a non-dismissable loading popup while connecting
                        String message = activity.getString(2131820616);
                        LoadingPopupView loadingPopup = new XPopup.Builder(activity)
                                .dismissOnBackPressed(false)
                                .dismissOnTouchOutside(false)
                                .asLoading(message);
                        loadingPopup.show();
                        // Kept on the activity so that code there can reach the popup later; this
                        // handler keeps no reference of its own.
                        activity.loadingPopup = loadingPopup;
                        // The device is taken from the activity's devices list, not this
                        // adapter's, so both lists must hold the same order for the tapped row to
                        // match.
                        EventBus.getDefault().post(new Packet(handler.activity.devices.get(position)));
                    }
                }
            });
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_ble_scan_device, parent, false);
        return new DeviceViewHolder(view);
    }

    /**
     * Holds the row root and three text views; the text views start null and onBindViewHolder
     * fills them the first time it binds the holder.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public TextView nameView;
        public TextView addressView;
        public TextView rssiView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }

}
