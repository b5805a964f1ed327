package app.battery.data;

import android.content.Context;

import app.charger.model.ChargeSetting;
import c.a.a0.n;
import c.a.l;

import java.util.List;

public class BatteryFinder implements n {

	public final BatteryDao dao;
	public final Context context;
	public final String key;

	public BatteryFinder(BatteryDao dao, Context context, String key) {
		this.dao = dao;
		this.context = context;
		this.key = key;
	}

	/**
	 * Bumps count on the first battery whose unique key matches and saves it; with no match a new,
	 * unsaved ChargeSetting is emitted.
	 */
	@Override
	public Object apply(Object batteries) throws Exception {
		for (ChargeSetting battery : (List<ChargeSetting>) batteries) {
			String bk = ChargeSetting.computeUniqueKey(battery, context);
			if (bk.equals(key)) {
				battery.count++;
				return dao.insert(battery);
			}
		}
		return l.just(new ChargeSetting());
	}
}
