/*
 * Stand-in for FastBle's OtherException (library not served): a failure that is not a time-out
 * of the link, such as a device that is not connected or a characteristic it does not have.
 */
package com.clj.fastble.exception;

public class OtherException extends BleException {

    public OtherException(String description) {
        super(description);
    }
}
