package app.qrcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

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

    /**
     * The fragment argument is not stored; only the square side length in pixels is kept.
     */
    public QRBitmapEncoder(QRCodeDialogFragment qrCodeDialogFragment, int i) {
        this.size = i;
    }

    @Override
    public Bitmap apply(@NonNull String content) throws Exception {
        int size = this.size;
        Hashtable hashtable = new Hashtable();
        hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Zero margin drops the quiet zone so the code fills the whole bitmap.
        hashtable.put(EncodeHintType.MARGIN, 0);
        Bitmap createBitmap;
        try {
            BitMatrix encode = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hashtable);
            int[] iArr = new int[(size * size)];
            for (int i2 = 0; i2 < size; i2++) {
                for (int i3 = 0; i3 < size; i3++) {
                    // BitMatrix.get takes (x, y), so i3 is the column; pixels are row-major, e.g.
                    // size 200 puts x=5, y=2 at index 405.
                    if (encode.get(i3, i2)) {
                        iArr[(i2 * size) + i3] = ViewCompat.MEASURED_STATE_MASK;
                    } else {
                        // -1 is opaque white in ARGB; MEASURED_STATE_MASK is opaque black.
                        iArr[(i2 * size) + i3] = -1;
                    }
                }
            }
            createBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            createBitmap.setPixels(iArr, 0, size, 0, 0, size, size);
        } catch (WriterException e) {
            // An encoding failure is logged and returns null instead of throwing.
            LogUtils.d(e.getMessage());
            createBitmap = null;
        }
        return createBitmap;
    }
}
