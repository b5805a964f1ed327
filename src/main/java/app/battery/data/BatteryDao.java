package app.battery.data;

import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.database.ChargeSettingSession;
import app.charger.model.ChargeSetting;
import c.a.b0.e.d.a0;
import c.a.l;
import c.a.n;
import c.a.o;

import java.util.List;

/**
 * 加载和存储电池数据到数据库
 */
public class BatteryDao {

	public static BatteryDao instance;

	/**
	 * Must be assigned before insert or loadAll is subscribed; both read it without a null check.
	 */
	public ChargeSettingSession daoSession;

	/**
	 * Lazily created singleton; it locks on BatteryOptions.class, the same lock
	 * BatteryOptions.getInstance takes.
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
	public l<ChargeSetting> insert(final ChargeSetting battery){
		return l.create(new o<ChargeSetting>() {
			@Override
			public void subscribe(n<ChargeSetting> e) throws Exception {
				f.a.b.a_2 dao = daoSession.chargeSettingDao;
				f.a.b.h.e_2 statements = dao.f;
				// the insert-or-replace statement is compiled once and shared
				if (statements.e == null) {
					String tablename = statements.b;
					String[] columns = statements.c;
					// Example: table T with columns a and b gives INSERT OR REPLACE INTO "T"
					// ("a","b") VALUES (?,?).
					StringBuilder builder = new StringBuilder("INSERT OR REPLACE INTO ");
					builder.append('"');
					builder.append(tablename);
					builder.append('"');
					builder.append(" (");
					for (int col = 0; col < columns.length; col++) {
						builder.append('"');
						builder.append(columns[col]);
						builder.append('"');
						if (col < columns.length - 1) {
							builder.append(',');
						}
					}
					builder.append(") VALUES (");
					for (int col = 0; col < columns.length; col++) {
						if (col < columns.length - 1) {
							builder.append("?,");
						} else {
							builder.append('?');
						}
					}
					String sql = builder.append(')').toString();
					f.a.b.f.b_2 database = statements.a;
					SQLiteStatement statement;
					f.a.b.f.c_2 compiled = new f.a.b.f.c_2(statement = database.a.compileStatement(sql));
					// Compiling happens outside the lock, so two threads may both compile; only
					// the first stored statement is kept.
					synchronized (statements) {
						if (statements.e == null) {
							statements.e = compiled;
						}
					}
					// The thread whose statement was not stored closes it here.
					if (statements.e != compiled) {
						statement.close();
					}
				}
				f.a.b.f.c_2 insertStatement = statements.e;
				long rowId;
				// Inside a transaction this thread already holds, insert directly; otherwise wrap
				// the insert in its own transaction.
				if (dao.b_4.a.isDbLockedByCurrentThread()) {
					rowId = dao.e(battery, insertStatement);
				} else {
					dao.b_4.a.beginTransaction();
					try {
						rowId = dao.e(battery, insertStatement);
						dao.b_4.a.setTransactionSuccessful();
					} finally {
						dao.b_4.a.endTransaction();
					}
				}
				// On -1 the id stays as it was, and the battery is still passed to the emitter.
				if (rowId != -1L) {
					battery.id = rowId;
					Long key = rowId;
					f.a.b.g.a_2 identityScope = dao.d;
					if (identityScope != null && key != null) {
						identityScope.put(key, battery);
					}
				} else {
					Log.w("greenDAO", "Could not insert row (executeInsert returned -1)");
				}
				a0.a_2<ChargeSetting> emitter = (a0.a_2) e;
				emitter.c(battery);
				emitter.a();
			}
		}).subscribeOn(c.a.e0.a_2.b)
				.observeOn(c.a.x.a.a_2.a());
	}

	/**
	 * 加载所有电池数据
	 * @return 所有电池数据
	 */
	public l<List<ChargeSetting>> loadAll(){
		return l.create(new BatteryLoadTask(this)).subscribeOn(c.a.e0.a_2.b).observeOn(c.a.x.a.a_2.a());
	}
}
