/*
 * Wraps database reads and writes of charge settings in RxJava observables that do the work on the
 * I/O scheduler and deliver results on the Android main thread. Callers share one instance from
 * getInstance and must assign daoSession before subscribing.
 */
package app.battery.data;

import app.database.ChargeSettingSession;
import app.charger.model.ChargeSetting;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;


import java.util.List;

/**
 * 加载和存储电池数据到数据库
 */
public class BatteryDao {

	public static BatteryDao instance;

	public ChargeSettingSession daoSession;

	/**
	 * Double-checked lazy creation; the new instance's daoSession stays null until a caller
	 * assigns it.
	 */
	public static BatteryDao getInstance() {
		if (instance == null) {
			synchronized (BatteryOptions.class) {
				if (instance == null) {
					instance = new BatteryDao();
				}
			}
		}
		return instance;
	}

	/**
	 * 保存一个电池数据
	 * @param battery 电池数据
	 * @return 带有id的电池数据
	 */
	public Observable<ChargeSetting> insert(final ChargeSetting battery){
		// Nothing is written until subscription, and anything thrown inside subscribe, including a
		// null daoSession, reaches the subscriber as onError instead of onNext.
		return Observable.create(new ObservableOnSubscribe<ChargeSetting>() {
			@Override
			public void subscribe(ObservableEmitter<ChargeSetting> e) throws Exception {
				// Insert-or-replace; the new row id lands in battery.settingId.
				daoSession.chargeSettingDao.insertOrReplace(battery);
				e.onNext(battery);
				e.onComplete();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * 加载所有电池数据
	 * @return 所有电池数据
	 */
	public Observable<List<ChargeSetting>> loadAll(){
		// The query itself runs in BatteryLoadTask, which is handed this DAO to reach daoSession.
		return Observable.create(new BatteryLoadTask(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}
}
