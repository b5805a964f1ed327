/*
 * Stand-in for FastBle's BleScanRuleConfig (library not served): which devices a scan reports
 * (service UUIDs, names, exact or contained, a MAC) and how long it runs.
 */
package com.clj.fastble.scan;

import com.clj.fastble.data.BleDevice;

import java.util.UUID;

public class BleScanRuleConfig {

    private UUID[] serviceUuids;
    private String[] deviceNames;
    private boolean fuzzy;
    private String deviceMac;
    /**
     * This is stored but never read here. FastBle hands it to connectGatt as its autoConnect flag.
     */
    private boolean autoConnect;
    private long scanTimeOut = 10000;

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    /**
     * True when the device passes every part of the rule that is set; advertisedServices are the
     * service UUIDs the device advertises.
     */
    public boolean matches(BleDevice device, UUID... advertisedServices) {
        if (deviceMac != null && !deviceMac.isEmpty() && !deviceMac.equalsIgnoreCase(device.getMac())) {
            return false;
        }
        if (deviceNames != null && deviceNames.length > 0) {
            String name = device.getName();
            boolean found = false;
            for (String wanted : deviceNames) {
                if (name != null && wanted != null && (fuzzy ? name.contains(wanted) : name.equals(wanted))) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        if (serviceUuids != null && serviceUuids.length > 0) {
            for (UUID wanted : serviceUuids) {
                for (UUID advertised : advertisedServices) {
                    if (wanted.equals(advertised)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    public static class Builder {

        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setServiceUuids(UUID[] uuids) {
            config.serviceUuids = uuids;
            return this;
        }

        public Builder setDeviceName(boolean fuzzy, String... names) {
            config.fuzzy = fuzzy;
            config.deviceNames = names;
            return this;
        }

        public Builder setDeviceMac(String mac) {
            config.deviceMac = mac;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            config.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            config.scanTimeOut = timeOut;
            return this;
        }

        /**
         * This returns the one config the builder fills, so later setter calls change a rule
         * already built. FastBle's build makes a fresh config each time.
         */
        public BleScanRuleConfig build() {
            return config;
        }
    }
}
