package app.ble.notify;

import android.widget.Toast;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.valdalix.charger.R;
import com.valdalix.charger.service.BleService;

public class FirmwareSubscriber implements Observer<Boolean> {

    public final BleService service;
    public final String deviceName;

    public FirmwareSubscriber(BleService service, String deviceName) {
        this.service = service;
        this.deviceName = deviceName;
    }

    @Override
    public void onSubscribe(Disposable d) {
        service.disposables.add(d);
    }

    @Override
    public void onNext(Boolean authorized) {
        // A false result clears deviceName and shows the unsupported toast, but the device file is
        // still loaded.
        if (authorized) {
            service.deviceName = deviceName;
        } else {
            service.deviceName = null;
        }
        if (service.deviceName == null) {
            Toast.makeText(service, R.string.device_not_supported, Toast.LENGTH_SHORT).show();
        }
        service.loadDeviceFile();
    }

    @Override
    public void onError(Throwable e) {
        // An error only resets writeFailed. deviceName keeps its previous value.
        service.writeFailed = false;
    }

    @Override
    public void onComplete() {}
}
