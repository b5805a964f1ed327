/*
 * Meant for flatMap over a loaded list. It re-saves the first setting whose computed unique key
 * equals key, after adding one to its count. If nothing matches, including an empty list, it emits
 * an unsaved new ChargeSetting.
 */
package app.battery.data;

import android.content.Context;

import app.charger.model.ChargeSetting;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

public class BatteryFinder implements Function<List<ChargeSetting>, Observable<ChargeSetting>> {

	public final BatteryDao dao;
	public final Context context;
	public final String key;

	public BatteryFinder(BatteryDao dao, Context context, String key) {
		this.dao = dao;
		this.context = context;
		this.key = key;
	}

	@Override
	public Observable<ChargeSetting> apply(List<ChargeSetting> batteries) throws Exception {
		for (ChargeSetting battery : batteries) {
			String batteryKey = ChargeSetting.computeUniqueKey(battery, context);
			if (batteryKey.equals(key)) {
				battery.count++;
				return dao.insert(battery);
			}
		}
		return Observable.just(new ChargeSetting());
	}
}
