/*
 * Deletes one stored charge setting by its settingId when subscribed, typically through
 * Observable.create, reading the session from the given BatteryDao. On success it emits the same
 * setting and completes.
 */
package app.battery.data;

import app.charger.model.ChargeSetting;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

import java.util.Objects;

public class BatteryDeleteTask implements ObservableOnSubscribe<ChargeSetting> {

	public final BatteryDao dao;

	public final ChargeSetting battery;

	public BatteryDeleteTask(BatteryDao dao, ChargeSetting battery) {
		this.dao = dao;
		this.battery = battery;
	}

	@Override
	public void subscribe(ObservableEmitter<ChargeSetting> e) throws Exception {
		AbstractDao<ChargeSetting, Long> settingDao = dao.daoSession.chargeSettingDao;
		ChargeSetting entity = battery;
		Long key;
		if (entity != null) {
			key = entity.settingId;
		} else {
			key = null;
		}
		// A null setting fails with NullPointerException from requireNonNull, and a setting
		// without settingId fails with DaoException; in both cases nothing is deleted and onNext
		// is never called.
		if (key == null) {
			Objects.requireNonNull(entity, "Entity may not be null");
			throw new DaoException("Entity has no key");
		}
		// Removes the row and the key from the identity scope.
		settingDao.deleteByKey(key);
		e.onNext(battery);
		e.onComplete();
	}
}
