/*
 * Click listener that closes the QR code dialog it was built with whenever the clicked view is
 * tapped.
 */
package app.qrcode;

import android.view.View;

import com.valdalix.charger.dialogfragment.QRCodeDialogFragment;

public final class DialogDismissListener implements View.OnClickListener {
    public final QRCodeDialogFragment dialog;

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }

    public DialogDismissListener(QRCodeDialogFragment dialog) {
        this.dialog = dialog;
    }
}
