/*
 * Stand-in for FastBle's BleException (library not served): why a connect, notify or write
 * failed, as text.
 */
package com.clj.fastble.exception;

public class BleException {

    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + description + "}";
    }
}
