/*
 * Rx mapping step that turns a text string into a square black-and-white QR code bitmap of the
 * configured pixel size. ZXing encodes the content into a BitMatrix already scaled to size by
 * size, each matrix cell is copied to one ARGB pixel, and a WriterException is logged and yields
 * null.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.king.zxing.util.LogUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.valdalix.charger.dialogfragment.QRCodeDialogFragment;

import io.reactivex.functions.Function;

import java.util.Hashtable;

public class QRBitmapEncoder implements Function<String, Bitmap> {
    public final int size;

    public QRBitmapEncoder(QRCodeDialogFragment qrCodeDialogFragment, int size) {
        this.size = size;
    }

    @Override
    public Bitmap apply(@NonNull String content) throws Exception {
        int size = this.size;
        Hashtable hints = new Hashtable();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // UTF-8 lets non-ASCII text be encoded, level H lets the code still scan with roughly 30%
        // of it damaged, and a margin of 0 removes the quiet zone so the code fills the whole
        // bitmap.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 0);
        Bitmap bitmap;
        try {
            // QRCodeWriter scales its output to the requested width and height, so the matrix is
            // size by size and the loops stay in bounds; empty content makes encode throw
            // IllegalArgumentException, which the catch below does not handle.
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[(size * size)];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // BitMatrix.get takes (x, y), so x is the column; pixels are row-major, e.g.
                    // size 200 puts x=5, y=2 at index 405.
                    if (bitMatrix.get(x, y)) {
                        pixels[(y * size) + x] = Color.BLACK;
                    } else {
                        pixels[(y * size) + x] = Color.WHITE;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // A stride of size makes each group of size array entries one bitmap row, which
            // matches the y * size + x layout filled above.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        } catch (WriterException e) {
            LogUtils.d(e.getMessage());
            bitmap = null;
        }
        return bitmap;
    }
}
