package app.ble.notify;

import android.widget.Toast;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.valdalix.charger.R;
import com.valdalix.charger.service.BleService;

public class FirmwareSubscriber implements Observer<Boolean> {

    public final BleService service;
    public final String firmwarePath;

    public FirmwareSubscriber(BleService service, String firmwarePath) {
        this.service = service;
        this.firmwarePath = firmwarePath;
    }

    @Override
    public void onSubscribe(Disposable d) {
        service.disposables.add(d);
    }

    @Override
    public void onNext(Boolean md5Matches) {
        // A false result clears firmwarePath and shows the unsupported toast, but the device file is
        // still loaded.
        if (md5Matches) {
            service.firmwarePath = firmwarePath;
        } else {
            service.firmwarePath = null;
        }
        if (service.firmwarePath == null) {
            Toast.makeText(service, R.string.device_not_supported, Toast.LENGTH_SHORT).show();
        }
        service.loadDeviceFile();
    }

    @Override
    public void onError(Throwable e) {
        // An error only resets writeFailed. firmwarePath keeps its previous value.
        service.writeFailed = false;
    }

    @Override
    public void onComplete() {}
}
