/*
 * Stand-in for FastBle's BleManager (library not served): scan, connect, notify and write over the
 * charger stand-in (standin.charger), which plays the radio and the device. A connection is a link
 * to a Charger that is in the air; a write is split into pieces of setSplitWriteNum bytes that the
 * charger receives one by one, with a success callback per piece. All callbacks run on the main
 * looper, so under Robolectric they run when the main looper is idled. Bluetooth turning off
 * (ACTION_STATE_CHANGED) drops every link.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import app.ble.log.HexUtils;
import app.ble.log.Logger;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.scan.BleScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.charger.Air;
import standin.charger.Charger;

public class BleManager {

    /** Time a device in range takes to accept a connection. */
    private static final long CONNECT_MS = 200;

    private static final BleManager INSTANCE = new BleManager();

    private Handler handler;
    private int reConnectCount;
    private long reConnectInterval;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private int maxConnectCount = 7;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private Application application;

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
                BleScanner.getInstance().stopLeScan();
                for (Connection connection : new ArrayList<>(connections.values())) {
                    connection.drop(false);
                }
            }
        }
    };

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts afresh: links and callbacks of an earlier run are dropped unreported.
     */
    public void init(Application app) {
        destroy();
        if (application != app) {
            application = app;
            app.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    public BleManager enableLog(boolean enable) {
        Logger.enabled = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        splitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    /**
     * The value is dropped here. FastBle uses it as the time limit for notify and write
     * operations, and none of these can time out in this stub.
     */
    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    public BleManager setMaxConnectCount(int count) {
        maxConnectCount = count;
        return this;
    }

    public void initScanRule(BleScanRuleConfig rule) {
        scanRule = rule;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void scan(BleScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleScanCallback can not be Null!");
        }
        BleScanner.getInstance().scan(scanRule, callback);
    }

    public void scanAndConnect(BleScanAndConnectCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleScanAndConnectCallback can not be Null!");
        }
        BleScanner.getInstance().scanAndConnect(scanRule, callback);
    }

    public BluetoothGatt connect(final BleDevice device, final BleGattCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        Logger.info("connect " + device.getMac());
        main().post(new Runnable() {
            @Override
            public void run() {
                callback.onStartConnect();
            }
        });
        attempt(device, callback, reConnectCount);
        // This is always null, whereas FastBle returns the BluetoothGatt of the connection. The
        // gatt callbacks here likewise get status 0 rather than a GATT status.
        return null;
    }

    /**
     * One connection attempt: a charger in range answers after CONNECT_MS; otherwise the attempt
     * times out after setConnectOverTime and is retried setReConnectCount times.
     */
    private void attempt(final BleDevice device, final BleGattCallback callback, final int retriesLeft) {
        final Charger charger = Air.find(device.getMac());
        // With Bluetooth off, this attempt waits out the connect time-out and any retries. FastBle
        // instead fails at once through onConnectFail with an OtherException.
        if (charger == null || !isBlueEnable()) {
            main().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (retriesLeft > 0) {
                        Logger.warn("connect time-out, retry " + device.getMac());
                        main().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                attempt(device, callback, retriesLeft - 1);
                            }
                        }, reConnectInterval);
                    } else {
                        Logger.error("connect fail " + device.getMac());
                        // This is a plain BleException with this text, where FastBle passes a
                        // TimeoutException.
                        callback.onConnectFail(device, new BleException("Timeout Exception Occurred!"));
                    }
                }
            }, connectOverTime);
            return;
        }
        main().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Air.inRange().contains(charger)) {
                    attempt(device, callback, retriesLeft);
                    return;
                }
                while (connections.size() >= maxConnectCount) {
                    String oldest = connections.keySet().iterator().next();
                    connections.get(oldest).drop(true);
                }
                Connection connection = new Connection(device, charger, callback);
                connections.put(device.getMac(), connection);
                charger.attach(connection);
                Logger.info("connected " + device.getMac());
                callback.onConnectSuccess(device, null, 0);
            }
        }, CONNECT_MS);
    }

    public boolean isConnected(BleDevice device) {
        return device != null && isConnected(device.getMac());
    }

    public boolean isConnected(String mac) {
        return mac != null && connections.containsKey(mac);
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Connection connection : connections.values()) {
            devices.add(connection.device);
        }
        return devices;
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.drop(true);
        }
    }

    public void notify(BleDevice device, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleNotifyCallback can not be Null!");
        }
        Connection connection = device == null ? null : connections.get(device.getMac());
        final String failure = connection == null ? "This device not connect!"
                : !isCharacteristic(uuidService, uuidNotify) ? "this characteristic not support notify!" : null;
        if (failure != null) {
            main().post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotifyFailure(new OtherException(failure));
                }
            });
            return;
        }
        connection.notifyCallback = callback;
        Logger.info("notify on " + uuidNotify);
        // No success callback follows. FastBle's BleNotifyCallback also has onNotifySuccess, which
        // it calls once subscribed.
        connection.charger.startNotify();
    }

    /**
     * Writes data in pieces of setSplitWriteNum bytes (when split is set), each piece
     * intervalBetweenTwoPackage ms after the previous one has been written.
     */
    public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, boolean split,
                      boolean sendNextWhenLastSuccess, long intervalBetweenTwoPackage, BleWriteCallback callback) {
        Connection connection = device == null ? null : connections.get(device.getMac());
        String failure = data == null ? "data is Null!" : connection == null ? "This device not connect!"
                : !isCharacteristic(uuidService, uuidWrite) ? "this characteristic not support write!" : null;
        if (failure != null) {
            writeFailed(callback, failure);
            return;
        }
        List<byte[]> pieces = new ArrayList<>();
        // sendNextWhenLastSuccess is never read here. In FastBle it decides whether each piece
        // waits for the previous piece's success.
        int size = split ? splitWriteNum : Math.max(data.length, 1);
        for (int start = 0; start < data.length; start += size) {
            pieces.add(Arrays.copyOfRange(data, start, Math.min(data.length, start + size)));
        }
        writePiece(connection, pieces, 0, intervalBetweenTwoPackage, callback, 0);
    }

    private void writePiece(final Connection connection, final List<byte[]> pieces, final int index,
                            final long interval, final BleWriteCallback callback, long delay) {
        main().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connections.get(connection.device.getMac()) != connection) {
                    writeFailed(callback, "This device not connect!");
                    return;
                }
                byte[] piece = pieces.get(index);
                connection.charger.write(piece);
                if (callback != null) {
                    callback.onWriteSuccess(index + 1, pieces.size(), piece);
                }
                if (index + 1 < pieces.size()) {
                    writePiece(connection, pieces, index + 1, interval, callback, interval);
                }
            }
        }, delay);
    }

    private void writeFailed(final BleWriteCallback callback, final String failure) {
        Logger.error("write fail: " + failure);
        if (callback != null) {
            main().post(new Runnable() {
                @Override
                public void run() {
                    callback.onWriteFailure(new OtherException(failure));
                }
            });
        }
    }

    private static boolean isCharacteristic(String uuidService, String uuidCharacteristic) {
        return Charger.SERVICE_UUID.equalsIgnoreCase(uuidService)
                && Charger.CHARACTERISTIC_UUID.equalsIgnoreCase(uuidCharacteristic);
    }

    /**
     * Stops the scan and drops every link, with no callback.
     */
    public void destroy() {
        BleScanner.getInstance().cancel();
        for (Connection connection : connections.values()) {
            connection.charger.detach();
        }
        connections.clear();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    private Handler main() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * A link to a charger: its notifications reach the notify callback; losing the charger (out
     * of range) is a passive disconnect.
     */
    private class Connection implements Charger.Link {

        final BleDevice device;
        final Charger charger;
        final BleGattCallback gattCallback;
        BleNotifyCallback notifyCallback;

        Connection(BleDevice device, Charger charger, BleGattCallback gattCallback) {
            this.device = device;
            this.charger = charger;
            this.gattCallback = gattCallback;
        }

        @Override
        public void onFrame(byte[] frame) {
            if (notifyCallback != null && connections.get(device.getMac()) == this) {
                Logger.info("notify " + HexUtils.bytesToHex(frame));
                notifyCallback.onCharacteristicChanged(frame);
            }
        }

        @Override
        public void onLost() {
            drop(false);
        }

        void drop(final boolean active) {
            if (connections.get(device.getMac()) != this) {
                return;
            }
            connections.remove(device.getMac());
            charger.detach();
            Logger.info("disconnected " + device.getMac() + (active ? "" : " (lost)"));
            main().post(new Runnable() {
                @Override
                public void run() {
                    gattCallback.onDisConnected(active, device, null, 0);
                }
            });
        }
    }
}
