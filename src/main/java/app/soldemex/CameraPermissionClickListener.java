/*
 * Click handler that ties a tap on a view to a runtime camera permission request made through the
 * fragment's RxPermissions instance.
 */
package app.soldemex;

import android.Manifest;
import android.view.View;

import com.tbruyelle.rxpermissions2.RxPermissions;

import com.valdalix.charger.home.NonChargeFragment;

import io.reactivex.Observable;

public class CameraPermissionClickListener implements View.OnClickListener {

    public final NonChargeFragment fragment;

    public CameraPermissionClickListener(NonChargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // ensureEach emits one Permission for each requested name, so with a single name the
        // handler's accept runs once per tap.
        RxPermissions permissionRequester = fragment.permissions;
        String[] requested = {Manifest.permission.CAMERA};
        // Requests only CAMERA through permissions; PermissionResultHandler then opens the scanner
        // or shows a denial toast.
        Observable.just(RxPermissions.TRIGGER)
                .compose(permissionRequester.ensureEach(requested))
                .subscribe(new PermissionResultHandler(fragment));
    }
}
