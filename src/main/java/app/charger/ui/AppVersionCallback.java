/*
 * Handles the version-check response: the cached string body is parsed with Gson into AppVersion,
 * a non-zero update status only shows the server's message, and status zero compares the server's
 * version code with the installed one. A newer version opens a confirm popup whose notes come from
 * the Chinese or English list by locale, and confirming goes to ApkDownloadConfirmListener.
 * Request errors and any exception while parsing or building the popup show the same error toast.
 */
package app.charger.ui;

import android.util.Log;
import android.widget.Toast;

import core.util.common.AppUtils;

import com.google.gson.Gson;
import com.valdalix.charger.OtherActivity;
import com.valdalix.charger.R;
import com.valdalix.charger.jsonbean.AppVersion;
import com.lxj.xpopup.XPopup;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.ProgressDialogCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.IProgressDialog;

import java.util.List;

public class AppVersionCallback extends ProgressDialogCallBack {
    public final OtherActivity activity;

    public AppVersionCallback(OtherActivity activity, IProgressDialog dialog, boolean isCache, boolean shouldCache) {
        super(dialog, isCache, shouldCache);
        this.activity = activity;
    }

    @Override
    public void onError(ApiException e) {
        // Runs the base class's error handling first, then shows the toast.
        super.onError(e);
        Toast.makeText(activity, R.string.check_version_and_update_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object response) {
        CacheResult<String> result = (CacheResult<String>) response;
        Gson gson = new Gson();
        //由于是纯文本数据，所以Data就是JSON字符串
        try {
            AppVersion version = gson.fromJson(result.data, AppVersion.class);
            Log.e("123", version.toString());
            // Zero is the only status that reaches the version comparison.
            if (version.getUpdateStatus() != 0) {
                Toast.makeText(activity, version.getMsg(), Toast.LENGTH_SHORT).show();
            } else {
                int latestVersionCode = version.getVersionCode();
                int installedVersionCode;
                try {
                    installedVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the package lookup fails, 999 is used as the installed code, so the popup
                    // appears only when the server's code is above 999: 1000 shows it, and 42
                    // shows the already-latest toast.
                    installedVersionCode = 999;
                }

                if (latestVersionCode > installedVersionCode) {
                    StringBuilder contentBuilder = new StringBuilder();
                    List<String> modifyContent;
                    if (AppUtils.isChineseLocale(activity)) {
                        modifyContent = version.getModifyContentZH();
                    } else {
                        modifyContent = version.getModifyContentEN();
                    }
                    // Joins the notes with the platform line separator and adds none after the
                    // last, so [a, b, c] becomes three lines; a null list throws here and ends in
                    // the outer catch.
                    for (int i = 0; i < modifyContent.size(); i++) {
                        contentBuilder.append(modifyContent.get(i));
                        if (i < modifyContent.size() - 1) {
                            contentBuilder.append(System.lineSeparator());
                        }
                    }
                    String title = activity.getString(R.string.new_version_detected) + version.getVersionName();
                    String content = contentBuilder.toString();
                    ApkDownloadConfirmListener confirmListener = new ApkDownloadConfirmListener(this, version);
                    // Touching outside does not dismiss the popup. The listener receives this
                    // callback so that it can reach the activity's file name, directory and
                    // disposables.
                    new XPopup.Builder(activity)
                            .dismissOnTouchOutside(false)
                            .asConfirm(title, content, null, null, confirmListener, null, false)
                            .show();
                } else {
                    Toast.makeText(activity, R.string.already_last_version, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.check_version_and_update_error, Toast.LENGTH_SHORT).show();
        }
    }
}
