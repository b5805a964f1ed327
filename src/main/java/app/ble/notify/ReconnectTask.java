/*
 * Runnable that starts a scan for the saved connectDevice address with false as the second
 * startScan flag, the same call LoggingTask makes.
 */
package app.ble.notify;

import com.valdalix.charger.service.BleService;

public class ReconnectTask implements Runnable {

    public final BleService service;

    public ReconnectTask(BleService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.startScan(service.connectDevice, false);
    }
}
