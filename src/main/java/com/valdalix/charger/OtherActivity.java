/*
 * Shows the installed version name and two rows. Each row fires an EasyHttp GET whose callback
 * handles the answer, with a progress-dialog factory bound to this activity. The version text, the
 * click handlers and the save directory are all set once in onCreate.
 */
package com.valdalix.charger;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.charger.ui.AppVersionCallback;
import app.charger.ui.ManualInfoCallback;
import app.charger.ui.ManualProgressDialogFactory;
import app.charger.ui.UpdateProgressDialogFactory;
import core.util.common.AppUtils;

import com.zhouyou.http.EasyHttp;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The settings menu's "other" screen: the app's version with its update check, and the manual.
 * Both checks ask the host of the firmware check.
 */
public class OtherActivity extends AppCompatActivity {

    public static final String APP_VERSION_URL = "https://www.firmware.example/charger/json/appVersion";
    public static final String MANUAL_URL = "https://www.firmware.example/charger/json/manual";

    public final String apkFileName = "GTPCharger.apk";
    public final String manualFileName = "GTPChargerManual.pdf";
    public String saveDir;
    // MD5 checks still running when the screen closes are dropped.
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        setTitle(R.string.other_title);
        // Resolved once from AppUtils for this context.
        saveDir = AppUtils.getSavePath(this);

        TextView versionText = findViewById(R.id.appVersionText);
        try {
            // Shows versionName from the installed package. If the lookup fails, the layout's text
            // stays and the stack trace is only printed.
            versionText.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.appUpdateRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a new request with a new callback and a new dialog factory.
                EasyHttp.get(APP_VERSION_URL).execute(new AppVersionCallback(OtherActivity.this,
                        new UpdateProgressDialogFactory(OtherActivity.this), true, false));
            }
        });
        findViewById(R.id.manualRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyHttp.get(MANUAL_URL).execute(new ManualInfoCallback(OtherActivity.this,
                        new ManualProgressDialogFactory(OtherActivity.this), true, false));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes everything held and leaves the container usable, unlike dispose.
        disposables.clear();
    }
}
