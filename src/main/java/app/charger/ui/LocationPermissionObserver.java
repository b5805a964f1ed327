/*
 * Observes a stream of permission results. In onNext, each result is treated as either storage or
 * location, and a denial shows a toast that depends on whether the user can still be asked. When
 * the stream completes, fine-location permission decides what follows: if granted, the code offers
 * location settings when GPS is off and asks to enable Bluetooth when it is disabled; if not
 * granted, it shows a popup that back press and outside touches cannot dismiss, and confirming it
 * kills the process.
 */
package app.charger.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import core.util.common.AppUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.valdalix.charger.MainActivity;
import com.valdalix.charger.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tbruyelle.rxpermissions2.Permission;

public class LocationPermissionObserver implements Observer {
    public final MainActivity activity;

    public LocationPermissionObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // Only shows a toast with the error's localized message; by RxJava's contract onComplete
        // then never runs, so the GPS and Bluetooth checks are skipped.
        Toast.makeText(activity, "ERROR:" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) { }

    @Override
    public void onNext(@NonNull Object o) {
        Permission permissionResult = (Permission) o;
        if (permissionResult.name.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (permissionResult.granted) {
                Log.e("123", "存储权限通过");
            } else {
                // On Android a true rationale flag means the user denied but can still be asked,
                // and false after a denial means the request will no longer be shown, so each case
                // gets its own message.
                if (permissionResult.shouldShowRequestPermissionRationale) {
                    Toast.makeText(activity, R.string.no_store_permission, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.get_store_permission_failed, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Every permission other than write-storage lands in this branch and is reported as
            // location.
            if (permissionResult.granted) {
                Log.e("123", "定位权限通过");
            } else {
                if (permissionResult.shouldShowRequestPermissionRationale) {
                    Toast.makeText(activity, R.string.no_permission, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.get_permission_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onComplete() {
        // Only fine location decides the outcome here; a storage denial does not block the app.
        if (activity.permissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (!AppUtils.isGpsEnabled(activity)) {
                String title = activity.getString(R.string.tips);
                String content = activity.getString(R.string.gps_disabled_tip);
                LocationSettingsConfirmListener confirmListener = new LocationSettingsConfirmListener(activity);
                CancelListener cancelListener = new CancelListener(activity);
                ConfirmPopupView popupView = new XPopup.Builder(activity)
                        .asConfirm(title, content, null, null, confirmListener, cancelListener, false);
                popupView.show();
            }
            // This check is independent of the GPS check, so the settings popup and the Bluetooth
            // request (request code 0) can both appear.
            if (AppUtils.isBluetoothDisabled(activity)) {
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
            }
        } else {
            String title = activity.getString(R.string.tips);
            String content = activity.getString(R.string.no_location_service);
            // The confirm listener is attached after the popup is built, because the exit listener
            // has to reference popupView.
            ConfirmPopupView popupView = new XPopup.Builder(activity)
                    .navigationBarColor(activity.getResources().getColor(2131034169))
                    .hasNavigationBar(true)
                    .dismissOnBackPressed(false).dismissOnTouchOutside(false)
                    .asConfirm(title, content, null, null, null, null, true);
            // without location permission the app exits once the popup is dismissed
            OnConfirmListener exitListener = new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // The process is killed in dismissWith's callback, so the popup finishes
                    // dismissing first.
                    popupView.dismissWith(new Runnable() {
                        @Override
                        public void run() {
                            Process.killProcess(Process.myPid());
                        }
                    });
                }
            };
            popupView.setListener(exitListener, null);
            popupView.show();
        }
    }
}
