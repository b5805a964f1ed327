/*
 * Timer callback in which only a timeout error does any work. On a TimerTimeoutException it loads
 * all stored batteries on the io scheduler and passes them through BatteryFinder, keyed by the
 * name of the service's last event. Each found setting that has an id is posted as Response 0.
 * Other errors, start, cancel and completion are ignored.
 */
package app.ble.notify;

import com.valdalix.charger.service.BleService;

import app.battery.data.BatteryDao;
import app.battery.data.BatteryFinder;
import app.battery.data.RxTimeoutHelper;
import app.charger.model.ChargeSetting;
import app.event.Response;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class PollTask implements RxTimeoutHelper.TimerCallback {

    public final BleService service;

    public PollTask(BleService service) {
        this.service = service;
    }

    @Override
    public void onStart() {}

    @Override
    public void onCancel() {}

    @Override
    public void onError(Throwable e) {
        if (e instanceof RxTimeoutHelper.TimerTimeoutException) {
            final BatteryDao batteryDao = BatteryDao.getInstance();
            // When no event has been recorded yet, the key is null instead of the call failing.
            final String settingKey = service.lastEvent != null ? service.lastEvent.name : null;
            // Searches the stored batteries for the settingKey of the last event and posts a match
            // as Response 0. The subscription is kept in the service disposables.
            final Disposable disposable = batteryDao.loadAll().observeOn(Schedulers.io())
                .flatMap(new BatteryFinder(batteryDao, service, settingKey))
                .subscribe(new Consumer<ChargeSetting>() {

                    @Override
                    public void accept(ChargeSetting chargeSetting) throws Exception {
                        // Results without a settingId are dropped, so nothing is posted unless the
                        // found setting has an id.
                        if (chargeSetting.settingId == null) return;
                        EventBus.getDefault().post(new Response(0, chargeSetting));
                    }
                });
            service.disposables.add(disposable);
        }
    }

    @Override
    public void onComplete() {}
}
