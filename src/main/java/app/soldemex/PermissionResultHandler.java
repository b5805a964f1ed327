package app.soldemex;

import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import b.i.a.a_2;

import com.valdalix.charger.home.NonChargeFragment;
import com.valdalix.charger.home.ScanQRActivity;
import com.umeng.umzid.R;

import io.reactivex.functions.Consumer;

public final class PermissionResultHandler implements Consumer<a_2> {
    public final NonChargeFragment fragment;

    @Override
    public final void accept(a_2 permissionResult) {
        Fragment host = this.fragment;

        // When b_4 is set the scanner opens; otherwise c selects the permanent-denial toast over
        // the plain one.
        if (permissionResult.b_4) {
            // 603979776 is FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP; 101 is the request
            // code returned to onActivityResult.
            host.startActivityForResult(new Intent(host.getActivity(), ScanQRActivity.class).addFlags(603979776), 101);
        } else if (permissionResult.c) {
            Toast.makeText(host.getActivity(), R.string.toast_permission_denied_permanently, 0).show();
        } else {
            Toast.makeText(host.getActivity(), R.string.toast_permission_denied, 0).show();
        }
    }

    public PermissionResultHandler(NonChargeFragment nonChargeFragment) {
        this.fragment = nonChargeFragment;
    }

}
