package app.ble.notify;

import android.util.Log;

import com.valdalix.charger.service.BleService;

public class BleWriteCallback extends b.c.a.c.k {

    public final BleService service;
    public int current;
    public int total;

    public BleWriteCallback(BleService service) {
        this.service = service;
    }

    @Override
    public void b(int current, int total, byte[] justWrite) {
        Log.e("BleService", "justWrite      " + b.c.a.g.c_2.a(justWrite));
        this.current = current;
        this.total = total;
        service.writeInProgress = current < total;
    }

    @Override
    public void a(b.c.a.e.a_2 exception) {
        // After a failure, writing counts as ongoing only if more than 20 remain past current.
        // Current 40 of total 100 stays true.
        service.writeInProgress = current + 20 < total;
    }
}
