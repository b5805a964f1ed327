package app.database;

import app.charger.model.ChargeSetting;

import com.valdalix.charger.greendao.ChargeSettingDao;

import f.a.b.g.d_2;

import java.util.Map;

public class ChargeSettingSession extends f.a.b.b_2 {

    public final ChargeSettingDao chargeSettingDao;

    public final f.a.b.h.a_2 daoConfig;

    public ChargeSettingSession(f.a.b.f.b_2 db, d_2 type, Map<Class<? extends f.a.b.a_2<?, ?>>, f.a.b.h.a_2>
            daoConfigMap) {
        super(db);

        daoConfig = new f.a.b.h.a_2(daoConfigMap.get(ChargeSettingDao.class));
        // None leaves j null, Session picks b_2 or c_2 depending on h, and any other type throws.
        if (type == d_2.None) {
            daoConfig.j = null;
        } else if (type == d_2.Session) {
            if (daoConfig.h) {
                daoConfig.j = new f.a.b.g.b_2<>();
            } else {
                daoConfig.j = new f.a.b.g.c_2<>();
            }
        } else {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }

        chargeSettingDao = new ChargeSettingDao(daoConfig, this);

        // Registers the dao under ChargeSetting so lookups by entity class find it.
        a.put(ChargeSetting.class, chargeSettingDao);
    }
}
