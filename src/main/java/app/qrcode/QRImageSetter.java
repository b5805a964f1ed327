/*
 * Rx consumer that shows each bitmap it receives in the QR dialog's qrImageView. Because it
 * touches a view, it must run on the Android main thread.
 */
package app.qrcode;

import android.graphics.Bitmap;

import com.valdalix.charger.dialogfragment.QRCodeDialogFragment;

import io.reactivex.functions.Consumer;

public class QRImageSetter implements Consumer<Bitmap> {
    public final QRCodeDialogFragment dialog;

    public QRImageSetter(QRCodeDialogFragment qrCodeDialogFragment) {
        this.dialog = qrCodeDialogFragment;
    }

    @Override
    public void accept(Bitmap bitmap) throws Exception {
        this.dialog.qrImageView.setImageBitmap(bitmap);
    }
}
