/*
 * Stand-in for FastBle's BleScanAndConnectCallback (library not served): a scan for one device
 * (null at the end when it was not found) followed by the connection to it.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

public abstract class BleScanAndConnectCallback extends BleGattCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(BleDevice scanResult);
}
