/*
 * Tracks packet write progress for the BLE service. Each successful packet stores current and
 * total, and sets writeInProgress while current is below total.
 */
package app.ble.notify;

import android.util.Log;

import app.ble.log.HexUtils;

import com.clj.fastble.exception.BleException;
import com.valdalix.charger.service.BleService;

public class BleWriteCallback extends com.clj.fastble.callback.BleWriteCallback {

    public final BleService service;
    public int current;
    public int total;

    public BleWriteCallback(BleService service) {
        this.service = service;
    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {
        Log.e("BleService", "justWrite      " + HexUtils.bytesToHex(justWrite));
        this.current = current;
        this.total = total;
        service.writeInProgress = current < total;
    }

    @Override
    public void onWriteFailure(BleException exception) {
        // A failure reuses the last stored counts and keeps writeInProgress true only when more
        // than 20 remain past current. For example, current 40 and total 100 gives true, while
        // current 90 gives false.
        service.writeInProgress = current + 20 < total;
    }
}
