package app.charger.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import core.util.common.AppUtils;

import c.a.s;

import com.valdalix.charger.MainActivity;
import com.valdalix.charger.R;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;

public class LocationPermissionObserver implements s {
    public final MainActivity activity;

    public LocationPermissionObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        Toast.makeText(activity, "ERROR:" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSubscribe(@NonNull c.a.y.b_2 d) { }

    @Override
    public void onNext(@NonNull Object o) {
        b.i.a.a_2 permissionResult = (b.i.a.a_2) o;
        if (permissionResult.a.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (permissionResult.b_4) {
                Log.e("123", "存储权限通过");
            } else {
                if (permissionResult.c) {
                    Toast.makeText(activity, R.string.no_store_permission, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.get_store_permission_failed, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (permissionResult.b_4) {
                Log.e("123", "定位权限通过");
            } else {
                if (permissionResult.c) {
                    Toast.makeText(activity, R.string.no_permission, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.get_permission_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onComplete() {
        if (activity.permissions.b(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (!AppUtils.isGpsEnabled(activity)) {
                b.h.b.c.b_2 popupInfo = new b.h.b.c.b_2();
                String title = activity.getString(R.string.tips);
                String content = activity.getString(R.string.gps_disabled_tip);
                LocationSettingsConfirmListener confirmListener = new LocationSettingsConfirmListener(activity);
                CancelListener cancelListener = new CancelListener(activity);
                ConfirmPopupView popupView = new ConfirmPopupView(activity, 0);
                popupView.C = title;
                popupView.D = content;
                popupView.E = null;
                popupView.F = null;
                popupView.G = null;
                popupView.w = cancelListener;
                popupView.x = confirmListener;
                popupView.K = false;
                popupView.b_4 = popupInfo;
                popupView.n();
            }
            if (AppUtils.isBluetoothDisabled(activity)) {
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
            }
        } else {
            b.h.b.c.b_2 popupInfo = new b.h.b.c.b_2();
            popupInfo.e = activity.getResources().getColor(2131034169);
            popupInfo.f = true;
            popupInfo.b = popupInfo.a = Boolean.FALSE;
            String title = activity.getString(R.string.tips);
            String content = activity.getString(R.string.no_location_service);
            ConfirmPopupView popupView = new ConfirmPopupView(activity, 0);
            popupView.C = title;
            popupView.D = content;
            popupView.E = null;
            popupView.F = null;
            popupView.G = null;
            popupView.w = null;
            popupView.x = null;
            popupView.K = false;
            popupView.b_4 = popupInfo;
            // without location permission the app exits once the popup is dismissed
            b.h.b.f.c_2 exitListener = new b.h.b.f.c_2() {
                @Override
                public void a() {
                    BasePopupView view = popupView;
                    view.q = new Runnable() {
                        @Override
                        public void run() {
                            Process.killProcess(Process.myPid());
                        }
                    };
                    view.b();
                }
            };
            popupView.w = null;
            popupView.x = exitListener;
            popupView.K = true;
            popupView.n();
        }
    }
}
