/*
 * Stand-in for FastBle's BleScanner (library not served): scans the air of the charger stand-in
 * (standin.charger.Air) for the devices a BleScanRuleConfig accepts. Each device in range is
 * reported once per scan; a scan ends at its time-out, at stopLeScan, or (scan-and-connect) at the
 * first device found, which is then connected. Needs Bluetooth enabled. Callbacks run on the main
 * looper.
 */
package com.clj.fastble.scan;

import android.os.Handler;
import android.os.Looper;

import app.ble.log.Logger;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.charger.Air;
import standin.charger.Charger;

public class BleScanner {

    /** Time from the start of a scan to the first look at the air, and between two looks. */
    private static final long FIRST_LOOK_MS = 100;
    private static final long LOOK_PERIOD_MS = 1000;

    private static final BleScanner INSTANCE = new BleScanner();

    private Handler handler;
    private Session session;

    public static BleScanner getInstance() {
        return INSTANCE;
    }

    public BleScanState getScanState() {
        return session == null ? BleScanState.STATE_IDLE : BleScanState.STATE_SCANNING;
    }

    public void stopLeScan() {
        if (session != null) {
            session.finish();
        }
    }

    public void scan(BleScanRuleConfig rule, BleScanCallback callback) {
        start(new Session(rule, callback, null));
    }

    public void scanAndConnect(BleScanRuleConfig rule, BleScanAndConnectCallback callback) {
        start(new Session(rule, null, callback));
    }

    /**
     * Drops the running scan without reporting its end (BleManager.destroy).
     */
    public void cancel() {
        if (session != null) {
            handler.removeCallbacks(session);
            handler.removeCallbacks(session.timeout);
            session = null;
        }
        handler = null;
    }

    private void start(final Session next) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (session != null || !BleManager.getInstance().isBlueEnable()) {
            // A scan that cannot run ends at once with nothing found.
            Logger.warn(session != null ? "scan action already exists" : "Bluetooth not enable!");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    next.started(false);
                    next.report(null);
                }
            });
            return;
        }
        session = next;
        Logger.info("scan started, time-out " + next.rule.getScanTimeOut() + " ms");
        handler.post(new Runnable() {
            @Override
            public void run() {
                next.started(true);
            }
        });
        handler.postDelayed(next, FIRST_LOOK_MS);
        handler.postDelayed(next.timeout, next.rule.getScanTimeOut());
    }

    private class Session implements Runnable {

        final BleScanRuleConfig rule;
        final BleScanCallback listCallback;
        final BleScanAndConnectCallback connectCallback;
        final List<BleDevice> found = new ArrayList<>();
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };

        Session(BleScanRuleConfig rule, BleScanCallback listCallback, BleScanAndConnectCallback connectCallback) {
            this.rule = rule;
            this.listCallback = listCallback;
            this.connectCallback = connectCallback;
        }

        /** One look at the air: reports each newly seen device that the rule accepts. */
        @Override
        public void run() {
            if (session != this) {
                return;
            }
            for (Charger charger : Air.inRange()) {
                if (seen(charger.mac)) {
                    continue;
                }
                BleDevice device = new BleDevice(charger.mac, charger.advertisedName(), charger.rssi, charger.scanRecord());
                if (rule.matches(device, UUID.fromString(Charger.SERVICE_UUID))) {
                    Logger.info("device found: " + device.getName() + " " + device.getMac() + " " + device.getRssi());
                    found.add(device);
                    if (listCallback != null) {
                        listCallback.onScanning(device);
                    } else {
                        connectCallback.onScanning(device);
                        finish();
                        return;
                    }
                }
            }
            handler.postDelayed(this, LOOK_PERIOD_MS);
        }

        boolean seen(String mac) {
            for (BleDevice device : found) {
                if (device.getMac().equalsIgnoreCase(mac)) {
                    return true;
                }
            }
            return false;
        }

        void started(boolean success) {
            if (listCallback != null) {
                listCallback.onScanStarted(success);
            } else {
                connectCallback.onScanStarted(success);
            }
        }

        void finish() {
            if (session != this) {
                return;
            }
            session = null;
            handler.removeCallbacks(this);
            handler.removeCallbacks(timeout);
            Logger.info("scan finished, " + found.size() + " found");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    report(found);
                }
            });
        }

        /** The end of the scan; scan-and-connect then connects to the device it found. */
        void report(List<BleDevice> result) {
            if (listCallback != null) {
                listCallback.onScanFinished(result != null ? result : new ArrayList<BleDevice>());
                return;
            }
            BleDevice device = result == null || result.isEmpty() ? null : result.get(0);
            connectCallback.onScanFinished(device);
            if (device != null) {
                BleManager.getInstance().connect(device, connectCallback);
            }
        }
    }
}
