package app.ble.notify;

import app.charger.model.BatteryPack;
import app.event.Command;

import com.clj.fastble.data.BleDevice;
import com.valdalix.charger.service.BleService;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class BleScanCallback extends com.clj.fastble.callback.BleScanCallback {

    public final BleService service;

    public BleScanCallback(BleService service) {
        this.service = service;
    }

    /**
     * Runs only while a filter with a listener is set. A device whose RSSI is below minRssi is
     * removed, and the listener is told only if it was present.
     */
    @Override
    public void onScanning(BleDevice device) {
        BatteryPack rssiFilter = service.rssiFilter;
        if (rssiFilter != null) {
            if (device != null) {
                if (rssiFilter.listener != null) {
                    if (device.getRssi() < rssiFilter.minRssi) {
                        if (rssiFilter.devices.remove(device.getMac()) != null) {
                            rssiFilter.listener.onStateChanged(false, true);
                        }
                    } else {
                        // The scan record must hold at least 21 bytes, or these reads throw.
                        byte head = device.getScanRecord()[20];
                        byte tail = device.getScanRecord()[19];
                        // Bytes 11 and 12 must equal bytes 20 and 19 plus one, XORed with 0x11 and
                        // 0x22. A byte 20 of 0x05 needs byte 11 to be 0x06 ^ 0x11 = 0x17.
                        byte expected11 = (byte) ((head + 1) ^ 0x11);
                        byte expected12 = (byte) ((tail + 1) ^ 0x22);
                        // 校验广播数据格式
                        if (device.getName().startsWith("GTP")
                            && device.getScanRecord()[5] == -32 && device.getScanRecord()[6] == -1
                            && device.getScanRecord()[11] == expected11 && device.getScanRecord()[12] == expected12
                            && 0x66 == device.getScanRecord()[13] && device.getScanRecord()[14] == -80) {
                            if (rssiFilter.devices.containsKey(device.getMac())) {
                                // A known entry whose RSSI changed reports (true, true). An unchanged
                                // RSSI reports (true, false). A new entry reports (false, true).
                                if (rssiFilter.devices.get(device.getMac()).getRssi() != device.getRssi()) {
                                    rssiFilter.devices.put(device.getMac(), device);
                                    rssiFilter.listener.onStateChanged(true, true);
                                } else {
                                    rssiFilter.devices.put(device.getMac(), device);
                                    rssiFilter.listener.onStateChanged(true, false);
                                }
                            } else {
                                rssiFilter.devices.put(device.getMac(), device);
                                rssiFilter.listener.onStateChanged(false, true);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScanStarted(boolean success) {
        service.rssiFilter.devices.clear();
        EventBus.getDefault().post(new Command(4));
    }

    @Override
    public void onScanFinished(List<BleDevice> scanResultList) {
        EventBus.getDefault().post(new Command(5));
    }
}
