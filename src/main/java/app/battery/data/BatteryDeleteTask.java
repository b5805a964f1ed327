package app.battery.data;

import android.database.sqlite.SQLiteStatement;

import app.charger.model.ChargeSetting;
import c.a.b0.e.d.a0;
import c.a.n;
import c.a.o;

import java.util.Objects;

/**
 * Deletes one ChargeSetting by its id and passes the same object on.
 */
public class BatteryDeleteTask implements o<ChargeSetting> {

	public final BatteryDao dao;

	public final ChargeSetting battery;

	public BatteryDeleteTask(BatteryDao dao, ChargeSetting battery) {
		this.dao = dao;
		this.battery = battery;
	}

	@Override
	public void subscribe(n<ChargeSetting> e) throws Exception {
		f.a.b.a_2 settingDao = dao.daoSession.chargeSettingDao;
		ChargeSetting entity = battery;
		settingDao.a();
		Long key;
		if (entity != null) {
			key = entity.id;
		} else {
			key = null;
		}
		// A null battery fails with NullPointerException; a battery whose id is null fails with
		// "Entity has no key".
		if (key == null) {
			Objects.requireNonNull(entity, "Entity may not be null");
			throw new f.a.b.c_2("Entity has no key");
		}
		settingDao.a();
		f.a.b.h.e_2 statements = settingDao.f;
		// the delete-by-key statement is compiled once and shared
		if (statements.f == null) {
			String tablename = statements.b;
			String[] pkColumns = statements.d;
			String quotedTable = "\"" + tablename + "\"";
			StringBuilder builder = new StringBuilder("DELETE FROM ").append(quotedTable);
			if (pkColumns != null && pkColumns.length > 0) {
				// Example: table T with key column id gives DELETE FROM "T" WHERE "T"."id"=?.
				// Without key columns no WHERE clause is added.
				builder.append(" WHERE ");
				for (int i = 0; i < pkColumns.length; i++) {
					String column = pkColumns[i];
					builder.append(quotedTable);
					builder.append(".\"");
					builder.append(column);
					builder.append('"');
					builder.append("=?");
					if (i < pkColumns.length - 1) {
						builder.append(',');
					}
				}
			}
			String sql = builder.toString();
			f.a.b.f.b_2 database = statements.a;
			SQLiteStatement statement;
			f.a.b.f.c_2 compiled = new f.a.b.f.c_2(statement = database.a.compileStatement(sql));
			synchronized (statements) {
				if (statements.f == null) {
					statements.f = compiled;
				}
			}
			if (statements.f != compiled) {
				statement.close();
			}
		}
		f.a.b.f.c_2 deleteStatement = statements.f;
		if (settingDao.b_4.a.isDbLockedByCurrentThread()) {
			// The compiled statement is shared, so each delete holds its lock while it runs.
			synchronized (deleteStatement) {
				settingDao.d(key, deleteStatement);
			}
		} else {
			settingDao.b_4.a.beginTransaction();
			try {
				synchronized (deleteStatement) {
					settingDao.d(key, deleteStatement);
				}
				settingDao.b_4.a.setTransactionSuccessful();
			} finally {
				settingDao.b_4.a.endTransaction();
			}
		}
		// The key leaves the identity scope only if the delete call returned without throwing.
		f.a.b.g.a_2 identityScope = settingDao.d;
		if (identityScope != null) {
			identityScope.remove(key);
		}
		a0.a_2<ChargeSetting> emitter = (a0.a_2) e;
		emitter.c(battery);
		emitter.a();
	}
}
