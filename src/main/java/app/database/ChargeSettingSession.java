/*
 * DAO session that exposes one ChargeSettingDao over an open greenDAO Database and registers it
 * for the ChargeSetting entity. The constructor needs a config map that already holds an entry for
 * ChargeSettingDao, plus an identity scope type that decides whether loaded entities are cached.
 */
package app.database;

import app.charger.model.ChargeSetting;

import com.valdalix.charger.greendao.ChargeSettingDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class ChargeSettingSession extends AbstractDaoSession {

    public final ChargeSettingDao chargeSettingDao;

    public final DaoConfig daoConfig;

    public ChargeSettingSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config from the map is copied, so this session's identity scope is its own and not
        // shared with other sessions built from the same map.
        daoConfig = new DaoConfig(daoConfigMap.get(ChargeSettingDao.class));
        // None keeps no identity scope, Session keeps one for the session; any other type throws.
        daoConfig.initIdentityScope(type);

        chargeSettingDao = new ChargeSettingDao(daoConfig, this);

        // Registering the DAO lets the session's generic calls, such as insert or load with a
        // ChargeSetting, be routed to this DAO.
        registerDao(ChargeSetting.class, chargeSettingDao);
    }
}
