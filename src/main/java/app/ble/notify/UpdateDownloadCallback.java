/*
 * Drives the app update download notification. onStart marks the service as downloading and shows
 * 0%. update turns byte counts into whole percents and refreshes the notification only when the
 * percent changes. onComplete stores the path and, if the latest progress call reported done,
 * shows the install text and broadcasts an install intent to the app's own package. onError shows
 * the failure text.
 */
package app.ble.notify;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.valdalix.charger.MyApplication;
import com.valdalix.charger.R;
import com.valdalix.charger.service.AppUpdateService;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.utils.HttpLog;

import java.util.Stack;

public class UpdateDownloadCallback extends DownloadProgressCallBack<String> {

    public final AppUpdateService service;
    /**
     * Last percent shown. It is reused by the completion and error notifications and is used to
     * skip unchanged updates. It starts at 0, so a first update that computes 0% is skipped.
     */
    public int lastPercent;
    public boolean finished;
    /**
     * Copy of the done flag from the latest update call. It is reset to false in onStart and
     * onError.
     */
    public boolean downloadDone;

    public UpdateDownloadCallback(AppUpdateService service) {
        this.service = service;
    }

    @Override
    public void onStart() {
        service.downloading = true;
        finished = false;
        downloadDone = false;
        AppUpdateService.updateNotification(service,
            service.getString(R.string.app_update_task_running),
            "0%", 0, finished, downloadDone);
        Toast.makeText(service, R.string.app_update_start_download, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(String path) {
        Log.e("123", path);
        service.downloadPath = path;
        service.downloading = false;
        finished = true;
        // downloadDone holds the last done flag passed to update. When that flag was
        // false, completion is reported with the download-fail text.
        if (downloadDone) {
            AppUpdateService.updateNotification(service,
                service.getString(R.string.app_update_task_finished_and_click_install),
                service.getString(R.string.app_update_click_to_install),
                lastPercent, finished, downloadDone);
            // On Android 9 and later the install broadcast goes out only when some activity is
            // resumed, taken from the top of the resumedActivities stack. Earlier versions always
            // send it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Stack<Activity> activities = MyApplication.resumedActivities;
                Activity resumed = activities.empty() ? null : activities.lastElement();
                if (resumed != null) {
                    Intent intent = new Intent("com.valdalix.charger.installApp");
                    intent.setPackage(service.getPackageName());
                    intent.putExtra("DownLoad Info", 1);
                    intent.putExtra("DownLoad Path", service.downloadPath);
                    service.sendBroadcast(intent);
                }
            } else {
                Intent intent = new Intent("com.valdalix.charger.installApp");
                intent.setPackage(service.getPackageName());
                intent.putExtra("DownLoad Info", 1);
                intent.putExtra("DownLoad Path", service.downloadPath);
                service.sendBroadcast(intent);
            }
        } else {
            AppUpdateService.updateNotification(service,
                service.getString(R.string.app_update_download_fail),
                "", lastPercent, finished, downloadDone);
        }
        // Passing false leaves the final notification visible after the service leaves the
        // foreground.
        service.stopForeground(false);
    }

    @Override
    public void onError(ApiException e) {
        service.downloading = false;
        finished = true;
        downloadDone = false;
        AppUpdateService.updateNotification(service,
            service.getString(R.string.app_update_download_fail),
            "", lastPercent, finished, downloadDone);
        service.stopForeground(false);
    }

    @Override
    public void update(long currentSize, long totalSize, boolean done) {
        finished = false;
        downloadDone = done;
        // Whole percent of bytes received. For example, 512 of 2048 gives 25.
        int percent = (int) (currentSize * 100 / totalSize);
        // finished and downloadDone are updated before this check, so a repeated percent still
        // records the done flag.
        if (percent == lastPercent) return;
        HttpLog.e(percent + "% ");
        lastPercent = percent;
        AppUpdateService.updateNotification(service,
            service.getString(R.string.app_update_task_running),
            percent + "%", percent, finished, downloadDone);
    }
}
