package app.soldemex;

import android.Manifest;
import android.view.View;

import b.i.a.d_2;
import b.i.a.f_2;

import com.valdalix.charger.home.NonChargeFragment;

import io.reactivex.Observable;

public class CameraPermissionClickListener implements View.OnClickListener {

    public final NonChargeFragment fragment;

    public CameraPermissionClickListener(NonChargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NonChargeFragment fragment = this.fragment;
        f_2 permissionRequester = fragment.scanHelper;
        String[] requested = {Manifest.permission.CAMERA};
        // Requests only CAMERA through scanHelper; PermissionResultHandler then opens the scanner
        // or shows a denial toast.
        Observable.just(f_2.b)
                .compose(new d_2(permissionRequester, requested))
                .subscribe(new PermissionResultHandler(fragment));
    }
}
