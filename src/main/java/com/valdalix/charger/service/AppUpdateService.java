/*
 * Downloads an app update with EasyHttp inside a started service and shows its progress in a
 * foreground notification. onCreate gets the NotificationManager and, on Android O and later,
 * creates the channel whose id the notification builder uses. onStartCommand starts a download
 * only while downloading is false and a save path is given, passing progress to an
 * UpdateDownloadCallback built with this service, and keeps the subscription so onDestroy can
 * cancel it. updateNotification builds one notification builder lazily and reposts it under
 * foreground id 1 on each call.
 */
package com.valdalix.charger.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.ble.notify.UpdateDownloadCallback;

import com.valdalix.charger.R;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;

import io.reactivex.disposables.Disposable;

public class AppUpdateService extends Service {

    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_DOWN_LOAD_PATH = "downLoadPath";
    public static final String EXTRA_DOWN_LOAD_URL = "downLoadUrl";
    public NotificationManager notificationManager;
    public NotificationCompat.Builder builder;
    /**
     * Read when the download has finished, to decide whether the install broadcast can carry a
     * path.
     */
    public String downloadPath;
    public boolean downloading;
    public Disposable downloadSubscription;

    public AppUpdateService() {}

    @Override
    public IBinder onBind(Intent intent) {
        // The service supports only being started, not bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; the id must match the one passed to the builder in
        // updateNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel("DownLoad Update","Download new app",
                            NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the foreground notification along with leaving the foreground state.
        stopForeground(true);
        Log.e("123", "AppUpdateService destory");
        // Stops a download still in progress when the service ends.
        EasyHttp.cancelSubscription(downloadSubscription);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (downloading) {
            // While a download is running, a new request only shows a short message and starts
            // nothing.
            Toast.makeText(this, 2131820632, Toast.LENGTH_SHORT).show();
        } else {
            // A restarted service may receive no intent.
            if (intent != null && intent.getExtras() != null) {
                String name = intent.getExtras().getString(EXTRA_NAME);
                String savePath = intent.getExtras().getString(EXTRA_DOWN_LOAD_PATH);
                String downloadUrl = intent.getExtras().getString(EXTRA_DOWN_LOAD_URL);
                // Without a save path nothing is started; the name and URL are not checked here.
                if (savePath != null) {
                    downloadSubscription = EasyHttp.downLoad(downloadUrl)
                            .saveName(name)
                            .cacheMode(CacheMode.NO_CACHE)
                            .savePath(savePath)
                            .execute(new UpdateDownloadCallback(this));
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // Shows the download progress; once the download has ended, tapping the notification
    // broadcasts the install request with the result (1 with the saved path, otherwise 2).
    public static void updateNotification(AppUpdateService service, String title, String message, int progress, boolean finished, boolean downloadDone) {
        // Created once and reused, so each call updates the same notification rather than building
        // a new one.
        if (service.builder == null) {
            service.builder = new NotificationCompat.Builder(service, "DownLoad Update")
                    .setAutoCancel(false)
                    .setSmallIcon(R.mipmap.gt_ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.mipmap.gt_ic_launcher))
                    .setOngoing(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        service.builder.setContentTitle(title)
                .setContentText(message)
                .setProgress(100, progress, false);
        if (finished) {
            service.builder.setAutoCancel(true);
            service.builder.setOngoing(false);
            Intent intent = new Intent("com.valdalix.charger.installApp");
            // Limits the broadcast to receivers inside this app's own package.
            intent.setPackage(service.getPackageName());
            if (downloadDone) {
                if (service.downloadPath != null) {
                    intent.putExtra("DownLoad Info", 1);
                    intent.putExtra("DownLoad Path", service.downloadPath);
                } else intent.putExtra("DownLoad Info", 2);
            } else {
                intent.putExtra("DownLoad Info", 2);
            }
            // Request code 1 with FLAG_UPDATE_CURRENT means a later call replaces the extras of
            // the same pending intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(service, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            service.builder.setContentIntent(pendingIntent);
            // The final notification may alert again, while progress updates in the else branch
            // alert only once.
            service.builder.setOnlyAlertOnce(false);
        } else {
            service.builder.setContentIntent(null);
            service.builder.setOnlyAlertOnce(true);
        }
        // Each call reposts under id 1 and keeps the service in the foreground.
        service.startForeground(1, service.builder.build());
    }

}
