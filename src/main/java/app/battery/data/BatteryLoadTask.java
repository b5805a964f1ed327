/*
 * An Observable.create source that reads the charge-setting table through BatteryDao's session on
 * the subscribing thread and then completes. Under RxJava's create, an exception thrown by loadAll
 * reaches subscribers as onError.
 */
package app.battery.data;

import app.charger.model.ChargeSetting;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * Emits every stored ChargeSetting as one list.
 */
public class BatteryLoadTask implements ObservableOnSubscribe<List<ChargeSetting>> {

	public final BatteryDao dao;

	public BatteryLoadTask(BatteryDao dao) {
		this.dao = dao;
	}

	@Override
	public void subscribe(ObservableEmitter<List<ChargeSetting>> e) throws Exception {
		e.onNext(dao.daoSession.chargeSettingDao.loadAll());
		e.onComplete();
	}
}
