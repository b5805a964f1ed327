/*
 * Sets up process-wide state before any activity runs. This covers a tracker of resumed
 * activities, the greenDAO session that BatteryDao hands out, the battery unit labels and the
 * Bugly upgrade-dialog listener. The session is stored on the BatteryDao singleton, which is how
 * readers such as BatteryLoadTask reach the ChargeSetting table.
 */
package com.valdalix.charger;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.battery.data.BatteryDao;
import app.battery.data.BatteryOptions;
import app.charger.ui.BetaUiLifecycleStub;
import app.database.ChargeSettingSession;
import app.database.DatabaseHelper;

import com.tencent.bugly.beta.Beta;
import com.valdalix.charger.greendao.ChargeSettingDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class MyApplication extends Application {

    /**
     * The resumed activities, the last one on top.
     */
    public static Stack<Activity> resumedActivities = new Stack<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first thing, so the first activity's resume is already tracked.
        registerActivityLifecycleCallbacks(new ResumedActivityTracker());

        // The program store: CHARGE_SETTING in charger.db, created on first open.
        Database db = new DatabaseHelper(this, "charger.db", null).getWritableDb();
        Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap = new HashMap<>();
        // The session knows only ChargeSettingDao, and its DaoConfig reads that DAO's table
        // properties for this database.
        daoConfigMap.put(ChargeSettingDao.class, new DaoConfig(db, ChargeSettingDao.class));
        // With the Session identity scope, loading the same key again within this session returns
        // the cached entity object rather than a new one.
        BatteryDao.getInstance().daoSession = new ChargeSettingSession(db, IdentityScopeType.Session, daoConfigMap);

        // The unit labels are read once here; nothing reloads them later.
        BatteryOptions.getInstance().units = getResources().getStringArray(R.array.battery_units);

        // Only the upgrade dialog listener is handed over; Bugly itself is not initialised.
        Beta.upgradeDialogLifecycleListener = new BetaUiLifecycleStub(this);
    }

    public static class ResumedActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            // Pushing on resume and removing on pause keeps the top entry the most recently
            // resumed activity still in front.
            resumedActivities.push(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // remove drops this instance wherever it sits in the stack; an activity not in the
            // stack leaves it unchanged.
            resumedActivities.remove(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    }
}
