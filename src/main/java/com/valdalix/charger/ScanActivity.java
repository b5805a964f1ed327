/*
 * Keeps the found devices in a list shared by reference with BleScanDeviceAdapter, and refreshes
 * the adapter whenever that list changes. Scan and connection progress arrive as EventBus events
 * on the main thread. A BatteryPack replaces the list, and Command values drive the status text,
 * spinner, scan button and the loading popup the adapter raises. A scan is requested by posting
 * Packet(0), once on open and again on each button tap.
 */
package com.valdalix.charger;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.charger.model.BatteryPack;
import app.event.Command;
import app.event.Packet;

import com.clj.fastble.data.BleDevice;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.valdalix.charger.adapter.BleScanDeviceAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the chargers that BleService's scan finds; a tap connects (BleScanDeviceAdapter posts the
 * device) and the screen closes once connected.
 */
public class ScanActivity extends AppCompatActivity {
    /** Shared with the adapter: it reads the tapped device from here at the row's position. */
    public List<BleDevice> devices = new ArrayList<>();
    public BleScanDeviceAdapter adapter;
    /** Set by the adapter while a connection is being made. */
    public LoadingPopupView loadingPopup;

    public TextView stateText;
    public ProgressBar scanProgress;
    public Button scanButton;

    /** The adapter's click listener; the adapter reaches the activity through {@link #activity}. */
    public static class DeviceClickHandler implements BleScanDeviceAdapter.OnDeviceClickListener {
        public final ScanActivity activity;

        public DeviceClickHandler(ScanActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        setTitle(R.string.scan_title);

        stateText = findViewById(R.id.tv_scan_state);
        scanProgress = findViewById(R.id.pb_scanning);
        scanButton = findViewById(R.id.btn_scan);
        RecyclerView deviceList = findViewById(R.id.rv_devices);

        // The adapter gets this same list object, so devices is always cleared and refilled in
        // place rather than reassigned.
        adapter = new BleScanDeviceAdapter(this, devices);
        adapter.listener = new DeviceClickHandler(this);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceList.setAdapter(adapter);

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

        // Registered before the first scan request so that replies to it reach onMessageEvent.
        EventBus.getDefault().register(this);
        startScan();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no event touches the views afterwards; the loading popup is closed
        // so it does not outlive the screen.
        EventBus.getDefault().unregister(this);
        dismissLoading();
        super.onDestroy();
    }

    public void startScan() {
        // Stale rows are cleared before asking; the list refills from the next BatteryPack.
        devices.clear();
        adapter.notifyDataSetChanged();
        // The request is posted to the default EventBus; this screen never calls the scanner
        // itself.
        EventBus.getDefault().post(new Packet(0));
    }

    public void dismissLoading() {
        if (loadingPopup != null) {
            // Nulling the field makes a second call a no-op, for example when the Command 3
            // handler and then onDestroy both call it.
            loadingPopup.dismiss();
            loadingPopup = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BatteryPack pack) {
        // Each BatteryPack carries the whole device map, so the list is rebuilt from its values
        // rather than appended to. Row order follows the map's iteration order.
        devices.clear();
        devices.addAll(pack.devices.values());
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Command command) {
        switch (command.value) {
            case 4:
                // scan started
                stateText.setText(R.string.scanning);
                scanProgress.setVisibility(View.VISIBLE);
                // The button stays disabled from the scan-start event until the scan-finished
                // event.
                scanButton.setEnabled(false);
                break;
            case 5:
                // scan finished
                stateText.setText(devices.isEmpty() ? R.string.scan_none_found : R.string.scan_tap_to_connect);
                scanProgress.setVisibility(View.GONE);
                scanButton.setEnabled(true);
                break;
            case 3:
                // connected
                dismissLoading();
                finish();
                break;
            // The popup closes but the screen stays open, so another device can be tapped.
            case 6:
                dismissLoading();
                Toast.makeText(this, R.string.connect_failed, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
