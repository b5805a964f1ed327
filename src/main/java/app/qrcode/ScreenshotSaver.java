/*
 * Permission-gated save step: when the incoming flag is true, it draws the given view onto a
 * bitmap filled with the app background color and stores that bitmap in the fragment's qrBitmap.
 * It then writes the bitmap as a PNG named fileName plus .png into the app image directory,
 * registers the file in MediaStore and asks the media scanner to index it. It returns true once
 * the PNG is written, even if the MediaStore step fails, and false when permission is refused, the
 * fragment has no activity or writing throws IOException.
 */
package app.qrcode;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.valdalix.charger.dialogfragment.QRCodeDialogFragment;
import com.valdalix.charger.R;

import io.reactivex.functions.Function;

import core.util.common.AppUtils;
import app.text.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotSaver implements Function<Boolean, Boolean> {
    public final QRCodeDialogFragment fragment;
    public final View view;
    public final String fileName;

    public ScreenshotSaver(QRCodeDialogFragment qrCodeDialogFragment, View view, String fileName) {
        this.fragment = qrCodeDialogFragment;
        this.view = view;
        this.fileName = fileName;
    }

    @Override
    public Boolean apply(@NonNull Boolean grant) throws Exception {
        Context context;
        boolean isSuccess;
        if (grant) {
            QRCodeDialogFragment qrCodeDialogFragment = this.fragment;
            View view = this.view;
            // A view that has not been measured reports 0 here, and Bitmap.createBitmap throws
            // IllegalArgumentException for a zero width or height.
            int width = view.getWidth();
            int height = view.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Without an activity there is neither a background color nor a context for saving, so
            // the bitmap is dropped and the method ends with false.
            if (qrCodeDialogFragment.getActivity() != null) {
                canvas.drawColor(qrCodeDialogFragment.getActivity().getResources().getColor(R.color.backgroundColor));
                // Laying the view out at the origin with its own size makes draw place it at the
                // bitmap's top-left corner.
                view.layout(0, 0, width, height);
                view.draw(canvas);
            } else {
                bitmap = null;
            }
            // The fragment gets the rendered bitmap, or null, before saving starts, so the field
            // is set even when the write later fails.
            qrCodeDialogFragment.qrBitmap = bitmap;
            context = qrCodeDialogFragment.getActivity();
            Bitmap qrBitmap = qrCodeDialogFragment.qrBitmap;

            boolean isSavedSuccessfully = false;
            if (qrBitmap != null) {
                String imageName = StringUtils.concat(fileName, ".png");
                String path = AppUtils.getImageDirectory(context);
                File file = new File(path, imageName);

                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // PNG is lossless, so compress ignores the quality value of 100.
                    qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return isSavedSuccessfully;
                }

                String absolutePath = file.getAbsolutePath();
                ContentValues contentValues = new ContentValues();
                ContentResolver contentResolver = context.getContentResolver();
                contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, "Acme-app");
                contentValues.put("_data", absolutePath);
                contentValues.put("title", context.getString(R.string.app_name));
                contentValues.put("_display_name", imageName);
                contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.Images.ImageColumns.WIDTH, qrBitmap.getWidth());
                contentValues.put(MediaStore.Images.ImageColumns.HEIGHT, qrBitmap.getHeight());
                // The length is read after the stream has been closed, so it counts every byte of
                // the written PNG.
                contentValues.put(MediaStore.Images.ImageColumns.SIZE, new File(absolutePath).length());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // IS_PENDING set to 0 marks the entry as finished, so other apps can see it.
                    contentValues.put("is_pending", 0);
                }

                Uri uri = null;
                String[] projection = {"_id", "_data"};
                String[] selectionArgs = {absolutePath};

                // Look for an existing media entry for this file path
                // Matching on the absolute path lets a re-save update the existing entry instead
                // of adding a duplicate.
                try (Cursor query = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data=? ", selectionArgs, null)) {
                    if (query != null) {
                        if (query.moveToFirst()) {
                            // Only the first matching row is used, and its id appended to the
                            // images URI addresses the entry to update.
                            int imageId = query.getInt(query.getColumnIndex("_id"));
                            query.close();
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
                        }
                    }
                } catch (Exception e2) {
                    // A failed query is only logged; uri stays null, so the insert branch runs
                    // next.
                    Log.e("SdUtils", String.valueOf(e2.getMessage()));
                }

                // From API 30 on MediaStore refuses a "_data" path (IllegalArgumentException); the
                // file stays saved without a media store entry.
                try {
                if (uri != null) {
                    // The update path sets no DATE_ADDED, so the existing entry keeps its original
                    // added time while its other columns are rewritten.
                    contentResolver.update(uri, contentValues, null, null);

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        contentValues.put("datetaken", System.currentTimeMillis());
                    }
                    // DATE_ADDED is stored in seconds while datetaken is in milliseconds, for
                    // example 5,250 ms becomes 5.
                    contentValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                    // A storage state of "mounted" selects the external images table, and any
                    // other state falls back to the internal one.
                    uri = contentResolver.insert(Environment.getExternalStorageState().equals("mounted") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues);
                }
                } catch (IllegalArgumentException e3) {
                    Log.e("SdUtils", String.valueOf(e3.getMessage()));
                }

                // The scan runs only when an entry was found or inserted; a null uri skips it, yet
                // the method still reports success.
                if (uri != null) {
                    String[] paths = {file.getAbsolutePath()};
                    String[] mimeTypes = {"image/png"};
                    // The scan uses the fragment's context, not the activity read earlier.
                    context = this.fragment.getContext();
                    MediaScannerConnection.scanFile(context, paths, mimeTypes, new ScanCompletedListener(qrCodeDialogFragment));
                }
                isSavedSuccessfully = true;
            }
            isSuccess = isSavedSuccessfully;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }
}
