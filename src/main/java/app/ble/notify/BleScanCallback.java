package app.ble.notify;

import app.charger.model.BatteryPack;
import app.event.Command;

import com.valdalix.charger.service.BleService;
import com.valdalix.charger.service.BleService.ScanListener;

import java.util.List;

public class BleScanCallback extends b.c.a.c.i {

    public final BleService service;

    public BleScanCallback(BleService service) {
        this.service = service;
    }

    /**
     * Runs only while a filter with a listener is set. A device whose c is below cellCount is
     * removed, and the listener is told only if it was present.
     */
    @Override
    public void a(b.c.a.d.b_2 device) {
        BatteryPack rssiFilter = service.rssiFilter;
        if (rssiFilter != null) {
            if (device != null) {
                if (rssiFilter.batteryNum != null) {
                    if (device.c < rssiFilter.cellCount) {
                        if (rssiFilter.cellMap.remove(device.b()) != null) {
                            ((ScanListener) rssiFilter.batteryNum).onDevicesChanged(false, true);
                        }
                    } else {
                        // device.b must hold at least 21 bytes, or these reads throw.
                        byte head = device.b[20];
                        byte tail = device.b[19];
                        // Bytes 11 and 12 must equal bytes 20 and 19 plus one, XORed with 0x11 and
                        // 0x22. A byte 20 of 0x05 needs byte 11 to be 0x06 ^ 0x11 = 0x17.
                        byte partCheck = (byte) ((head + 1) ^ 0x11);
                        byte partCheck1 = (byte) ((tail + 1) ^ 0x22);
                        // 校验广播数据格式
                        if (device.c().startsWith("GTP")
                            && device.b[5] == -32 && device.b[6] == -1
                            && device.b[11] == partCheck && device.b[12] == partCheck1
                            && 0x66 == device.b[13] && device.b[14] == -80) {
                            if (rssiFilter.cellMap.containsKey(device.b())) {
                                // A known entry whose c changed reports (true, true). An unchanged
                                // c reports (true, false). A new entry reports (false, true).
                                if (rssiFilter.cellMap.get(device.b()).c != device.c) {
                                    rssiFilter.cellMap.put(device.b(), device);
                                    ((ScanListener) rssiFilter.batteryNum).onDevicesChanged(true, true);
                                } else {
                                    rssiFilter.cellMap.put(device.b(), device);
                                    ((ScanListener) rssiFilter.batteryNum).onDevicesChanged(true, false);
                                }
                            } else {
                                rssiFilter.cellMap.put(device.b(), device);
                                ((ScanListener) rssiFilter.batteryNum).onDevicesChanged(false, true);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void b(boolean success) {
        service.rssiFilter.cellMap.clear();
        f.a.a.c_2.b().f(new Command(4));
    }

    @Override
    public void c(List<b.c.a.d.b_2> scanResultList) {
        f.a.a.c_2.b().f(new Command(5));
    }
}
