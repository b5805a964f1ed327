/*
 * Stand-in for FastBle's BleNotifyCallback (library not served): the frames a device notifies,
 * called on the main looper, and a failure to subscribe.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onCharacteristicChanged(byte[] data);

    public void onNotifyFailure(BleException exception) {
    }
}
