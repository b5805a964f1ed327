/*
 * Stand-in for FastBle's BleWriteCallback (library not served): each written piece (current and
 * total count from 1) or the failure of a write, called on the main looper.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
