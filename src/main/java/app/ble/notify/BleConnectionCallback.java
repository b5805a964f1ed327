package app.ble.notify;

import android.bluetooth.BluetoothGatt;
import android.content.SharedPreferences;
import android.util.Log;

import app.charger.model.ChargerState;
import app.charger.model.ChargingInfo;
import app.charger.model.DeviceSetting;
import app.charger.model.DeviceVersion;
import app.event.Command;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.scan.BleScanner;
import com.valdalix.charger.service.BleService;

import org.greenrobot.eventbus.EventBus;

public class BleConnectionCallback extends BleGattCallback {

    public final BleService service;

    public BleConnectionCallback(BleService service) {
        this.service = service;
    }

    @Override
    public void onStartConnect() {
        Log.e("BleService", "onStartConnect");
        BleScanner.getInstance().stopLeScan();
    }

    @Override
    public void onConnectFail(BleDevice device, BleException exception) {
        Log.e("BleService", "onConnectFail" + exception.getDescription());
        // Failures of type OtherException do not post Command 6.
        if (!(exception instanceof OtherException)) {
            EventBus.getDefault().post(new Command(6));
        }
    }

    @Override
    public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
        Log.e("BleService", "onConnectSuccess");
        // Each connection starts with fresh state objects. autoReconnect makes a later passive
        // disconnect schedule a rescan.
        service.device = device;
        service.chargingInfo = new ChargingInfo();
        service.deviceSetting = new DeviceSetting();
        service.chargerState = new ChargerState();
        service.deviceVersion = new DeviceVersion();
        service.autoReconnect = true;
        // 延迟 300ms 后开启 ffe1 特征的通知
        service.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleManager.getInstance().notify(device, "0000ffe0-0000-1000-8000-00805F9B34FB", "0000ffe1-0000-1000-8000-00805F9B34FB", service.notifyCallback);
            }
        }, 300);
        // The address is saved only when it is non-empty, so later rescans reuse the last
        // connected device.
        final String mac = device.getMac();
        if (mac != null && !mac.equals("")) {
            SharedPreferences.Editor editor = service.preferences.edit();
            service.connectDevice = mac;
            editor.putString("ConnectDevice", mac);
            editor.apply();
        }
        EventBus.getDefault().post(new Command(3));
        // Command 3 is posted before connectTimer starts its 5000 ms wait with PollTask.
        service.connectTimer.startTimeout(5000, new PollTask(service));
    }

    @Override
    public void onDisConnected(boolean isActive, BleDevice device, BluetoothGatt gatt, int status) {
        final BleManager manager = BleManager.getInstance();
        Log.e("BleService", "onDisConnected" + isActive + "    " + manager.isConnected(service.connectDevice));
        // service.device is cleared only when the manager no longer counts it as connected.
        if (!manager.isConnected(service.device)) {
            service.device = null;
        }
        // An active disconnect posts Command 0 and never rescans. A passive one rescans after 300
        // ms only if autoReconnect is set and writeFailed is not, then posts Command 1.
        if (isActive) {
            EventBus.getDefault().post(new Command(0));
        } else {
            if (service.autoReconnect && !service.writeFailed) {
                // 延迟重连
                service.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Passes true here, unlike the false used by ReconnectTask.
                        service.startScan(service.connectDevice, true);
                    }
                }, 300);
            }
            EventBus.getDefault().post(new Command(1));
        }
    }
}
