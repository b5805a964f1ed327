// Stand-in for zxing-lite 1.x's CaptureHelper (library not served). The camera is a device, so the
// preview is a plain stand-in: while the screen is resumed it reads a frame every half second from the
// image file named by the system property "capture.image" (PNG or JPEG), decodes it with zxing core and
// hands the text to the OnCaptureCallback; when that does not handle it, the screen finishes with the
// text as its result (CaptureActivity.KEY_RESULT).
package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.king.zxing.camera.FrontLightMode;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads frames from the image file named by the capture.image system property and decodes them
 * with zxing core, every half second while resumed, unlike zxing-lite, whose CaptureHelper decodes
 * live camera preview frames. A missing property, an unreadable file or an image with no code just
 * schedules the next read.
 */
public class CaptureHelper {
    public static final String KEY_CAPTURE_IMAGE = "capture.image";
    private static final long FRAME_INTERVAL_MS = 500;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            readFrame();
        }
    };
    private OnCaptureCallback onCaptureCallback;
    private boolean vibrate;
    private DecodeFormat decodeFormat = DecodeFormat.ALL;
    private boolean previewing;

    public CaptureHelper(Activity activity) {
        this.activity = activity;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper frontLightMode(FrontLightMode mode) {
        FrontLightMode.put(activity, mode);
        return this;
    }

    public CaptureHelper decodeFormat(DecodeFormat decodeFormat) {
        this.decodeFormat = decodeFormat;
        return this;
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback onCaptureCallback) {
        this.onCaptureCallback = onCaptureCallback;
        return this;
    }

    public void onResume() {
        previewing = true;
        handler.post(frameTask);
    }

    public void onPause() {
        previewing = false;
        handler.removeCallbacks(frameTask);
    }

    private void readFrame() {
        if (!previewing) {
            return;
        }
        String path = System.getProperty(KEY_CAPTURE_IMAGE);
        String text = path != null ? decode(path) : null;
        if (text == null) {
            handler.postDelayed(frameTask, FRAME_INTERVAL_MS);
            return;
        }
        previewing = false;
        onResult(text);
    }

    private String decode(String path) {
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormat.formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private void onResult(String text) {
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        }
        if (onCaptureCallback == null || !onCaptureCallback.onResultCallback(text)) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.KEY_RESULT, text));
            activity.finish();
        }
    }
}
