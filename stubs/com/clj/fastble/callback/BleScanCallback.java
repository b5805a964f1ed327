/*
 * Stand-in for FastBle's BleScanCallback (library not served): a scan's start, each device found
 * (once per scan) and the list found by its end, called on the main looper.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
