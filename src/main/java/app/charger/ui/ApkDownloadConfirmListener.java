/*
 * When the user confirms the update popup, checks whether the APK saved as saveDir/apkFileName
 * matches the server's MD5, and hands the boolean result to ApkInstallConsumer, which either
 * installs that file or starts a new download.
 */
package app.charger.ui;

import core.util.common.AppUtils;

import com.valdalix.charger.OtherActivity;
import com.valdalix.charger.jsonbean.AppVersion;

import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.io.File;

import io.reactivex.disposables.Disposable;

public class ApkDownloadConfirmListener implements OnConfirmListener {
    public final AppVersionCallback callback;
    public final AppVersion version;

    public ApkDownloadConfirmListener(AppVersionCallback callback, AppVersion data) {
        this.callback = callback;
        version = data;
    }

    @Override
    public void onConfirm() {
        OtherActivity activity = callback.activity;
        String apkFileName = activity.apkFileName;
        String saveDir = activity.saveDir;
        String apkMd5 = version.getApkMd5();
        String downloadUrl = version.getDownloadUrl();
        String apkPath = saveDir + File.separator + apkFileName;
        Disposable disposable = AppUtils.checkFileMd5(apkPath, apkMd5)
                .subscribe(new ApkInstallConsumer(activity, apkPath, downloadUrl, apkFileName, saveDir));
        // The subscription goes into the activity's disposables collection instead of being
        // discarded.
        activity.disposables.add(disposable);
    }
}
