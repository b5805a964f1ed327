/*
 * Runnable that starts a scan for the saved connectDevice address, passing false as the second
 * startScan flag.
 */
package app.ble.notify;

import com.valdalix.charger.service.BleService;

public class LoggingTask implements Runnable {

    public final BleService service;

    public LoggingTask(BleService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.startScan(service.connectDevice, false);
    }
}
