/*
 * Acts on the MD5 result for a saved APK: a match launches the install intent for that file, and a
 * mismatch starts AppUpdateService with the download URL, file name and directory so the APK is
 * fetched again.
 */
package app.charger.ui;

import android.content.Intent;

import core.util.common.AppUtils;

import com.valdalix.charger.OtherActivity;
import com.valdalix.charger.service.AppUpdateService;

import io.reactivex.functions.Consumer;

public class ApkInstallConsumer implements Consumer<Object> {
    public final OtherActivity activity;
    public final String apkPath;
    public final String downloadUrl;
    public final String fileName;
    public final String downloadPath;

    public ApkInstallConsumer(OtherActivity activity, String apkPath, String downloadUrl, String fileName, String downloadPath) {
        this.activity = activity;
        this.apkPath = apkPath;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.downloadPath = downloadPath;
    }

    @Override
    public void accept(Object value) throws Exception {
        // The value is cast to Boolean and unboxed, so upstream must emit a non-null Boolean or
        // this line throws.
        Boolean md5Matches = (Boolean) value;
        if (md5Matches) {
            activity.startActivity(AppUtils.getInstallIntent(activity, apkPath));
        } else {
            Intent intent = new Intent(activity, AppUpdateService.class);
            intent.putExtra("downLoadUrl", downloadUrl);
            intent.putExtra("name", fileName);
            intent.putExtra("downLoadPath", downloadPath);
            activity.startService(intent);
        }
    }
}
