/*
 * Completion callback given to MediaScannerConnection.scanFile; it keeps no reference to the
 * fragment and takes no action when the scan finishes.
 */
package app.qrcode;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.valdalix.charger.dialogfragment.QRCodeDialogFragment;

public class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public ScanCompletedListener(QRCodeDialogFragment qrCodeDialogFragment) {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
