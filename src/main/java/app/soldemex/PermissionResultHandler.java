/*
 * Rx consumer that acts on the outcome of the camera permission request. A grant launches
 * ScanQRActivity for a result, and a refusal shows one of two short toasts chosen by the rationale
 * flag. Every branch goes through the fragment's activity.
 */
package app.soldemex;

import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tbruyelle.rxpermissions2.Permission;

import com.valdalix.charger.home.NonChargeFragment;
import com.valdalix.charger.home.ScanQRActivity;
import com.valdalix.charger.R;

import io.reactivex.functions.Consumer;

public final class PermissionResultHandler implements Consumer<Permission> {
    public final NonChargeFragment fragment;

    @Override
    public final void accept(Permission permissionResult) {
        // On a grant, CLEAR_TOP together with SINGLE_TOP brings back an existing ScanQRActivity at
        // the top of the task instead of stacking a second copy.
        Fragment host = this.fragment;

        // When granted the scanner opens; otherwise the rationale flag selects the permanent-denial
        // toast over the plain one.
        if (permissionResult.granted) {
            // 101 is the request code returned to onActivityResult.
            host.startActivityForResult(new Intent(host.getActivity(), ScanQRActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), 101);
        } else if (permissionResult.shouldShowRequestPermissionRationale) {
            Toast.makeText(host.getActivity(), R.string.toast_permission_denied_permanently, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(host.getActivity(), R.string.toast_permission_denied, Toast.LENGTH_SHORT).show();
        }
    }

    public PermissionResultHandler(NonChargeFragment nonChargeFragment) {
        this.fragment = nonChargeFragment;
    }

}
