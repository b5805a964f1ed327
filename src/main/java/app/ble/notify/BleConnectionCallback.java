package app.ble.notify;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import app.charger.model.ChargerState;
import app.charger.model.ChargingInfo;
import app.charger.model.DeviceSetting;
import app.charger.model.DeviceVersion;
import app.event.Command;

import com.valdalix.charger.service.BleService;

public class BleConnectionCallback extends b.c.a.c.b_2 {

    public final BleService service;

    public BleConnectionCallback(BleService service) {
        this.service = service;
    }

    @Override
    public void f() {
        Log.e("BleService", "onStartConnect");
        b.c.a.f.e_2.b_2.a.b();
    }

    @Override
    public void c(b.c.a.d.b_2 device, b.c.a.e.a_2 exception) {
        Log.e("BleService", "onConnectFail" + exception.b_4);
        // Failures of type d_2 do not post Command 6.
        if (!(exception instanceof b.c.a.e.d_2)) {
            f.a.a.c_2.b().f(new Command(6));
        }
    }

    @Override
    public void d(b.c.a.d.b_2 device, BluetoothGatt gatt, int status) {
        Log.e("BleService", "onConnectSuccess");
        // Each connection starts with fresh state objects. pendingFlag makes a later passive
        // disconnect schedule a rescan.
        service.device = device;
        service.eventHolder = new ChargingInfo();
        service.statusEvent = new DeviceSetting();
        service.connectionInfo = new ChargerState();
        service.connectionListener = new DeviceVersion();
        service.pendingFlag = true;
        // 延迟 300ms 后开启 ffe1 特征的通知
        service.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                b.c.a.a_2 manager = b.c.a.a_2.a_3.a;
                b.c.a.c.e_2 notifyCallback = service.notifyCallback;
                // A missing notify callback throws later on the main handler, not inside d.
                if (notifyCallback == null) {
                    throw new IllegalArgumentException("BleNotifyCallback can not be Null!");
                }
                b.c.a.b.a_2 bluetooth = manager.d.a(device);
                if (bluetooth == null) {
                    notifyCallback.b(new b.c.a.e.d_2("This device not connect!"));
                } else {
                    b.c.a.b.c_2 connector = new b.c.a.b.c_2(bluetooth);
                    connector.c("0000ffe0-0000-1000-8000-00805F9B34FB", "0000ffe1-0000-1000-8000-00805F9B34FB");
                    BluetoothGattCharacteristic characteristic = connector.c;
                    if (characteristic != null && (characteristic.getProperties() | 0x10) > 0) {
                        connector.b();
                        notifyCallback.a_5 = "0000ffe1-0000-1000-8000-00805F9B34FB";
                        notifyCallback.b_4 = connector.e;
                        b.c.a.b.a_2 owner = connector.d;
                        synchronized (owner) {
                            // The callback is registered under the ffe1 UUID while holding the
                            // owner's lock.
                            owner.b_4.put("0000ffe1-0000-1000-8000-00805F9B34FB", notifyCallback);
                        }
                        Handler handler = connector.e;
                        handler.sendMessageDelayed(handler.obtainMessage(17, notifyCallback), manager.g);
                        BluetoothGatt bluetoothGatt = connector.a;
                        BluetoothGattCharacteristic notifyCharacteristic = connector.c;
                        if (bluetoothGatt != null && notifyCharacteristic != null) {
                            // Notification is enabled locally first, then the standard 2902 client
                            // configuration descriptor is written. Every failure step calls
                            // connector.b before reporting.
                            if (!bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true)) {
                                connector.b();
                                notifyCallback.b(new b.c.a.e.d_2("gatt setCharacteristicNotification fail"));
                            } else {
                                BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(connector.a("00002902-0000-1000-8000-00805f9b34fb"));
                                if (descriptor == null) {
                                    connector.b();
                                    notifyCallback.b(new b.c.a.e.d_2("descriptor equals null"));
                                } else {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    if (!bluetoothGatt.writeDescriptor(descriptor)) {
                                        connector.b();
                                        notifyCallback.b(new b.c.a.e.d_2("gatt writeDescriptor fail"));
                                    }
                                }
                            }
                        } else {
                            connector.b();
                            notifyCallback.b(new b.c.a.e.d_2("gatt or characteristic equal null"));
                        }
                    } else {
                        notifyCallback.b(new b.c.a.e.d_2("this characteristic not support notify!"));
                    }
                }
            }
        }, 300);
        // The address is saved only when it is non-empty, so later rescans reuse the last
        // connected device.
        final String bta = device.b();
        if (bta != null && !bta.equals("")) {
            SharedPreferences.Editor editor = service.preferences.edit();
            service.connectDevice = bta;
            editor.putString("ConnectDevice", bta);
            editor.apply();
        }
        f.a.a.c_2.b().f(new Command(3));
        // Command 3 is posted before connectTimer starts its 5000 ms wait with ActivationListener.
        service.connectTimer.start(5000, new ActivationListener(service));
    }

    @Override
    public void e(boolean isActive, b.c.a.d.b_2 device, BluetoothGatt gatt, int status) {
        final b.c.a.a_2 manager = b.c.a.a_2.a_3.a;
        Log.e("BleService", "onDisConnected" + isActive + "    " + manager.f(service.connectDevice));
        final b.c.a.d.b_2 connectDevice = service.device;
        // service.device is cleared only when manager.e returns false for it.
        if (!manager.e(connectDevice)) {
            service.device = null;
        }
        // An active disconnect posts Command 0 and never rescans. A passive one rescans after 300
        // ms only if pendingFlag is set and writeFailed is not, then posts Command 1.
        if (isActive) {
            f.a.a.c_2.b().f(new Command(0));
        } else {
            if (service.pendingFlag && !service.writeFailed) {
                // 延迟重连
                service.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Passes true here, unlike the false used by ReconnectTask.
                        service.startScan(service.connectDevice, true);
                    }
                }, 300);
            }
            f.a.a.c_2.b().f(new Command(1));
        }
    }
}
