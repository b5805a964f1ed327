/*
 * Stand-in for FastBle's BleDevice (library not served): one device seen by a scan, its MAC,
 * advertised name, RSSI and scan record, as the charger stand-in advertised them.
 */
package com.clj.fastble.data;

public class BleDevice {

    private final String mac;
    private final String name;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(String mac, String name, int rssi, byte[] scanRecord) {
        this.mac = mac;
        this.name = name;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
