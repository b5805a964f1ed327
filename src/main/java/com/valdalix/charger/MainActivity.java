/*
 * Keeps four fragments in one container and shows one at a time by hiding and showing, never by
 * replacing. The home tab points at whichever charge fragment matches the last charger state.
 * Charger events arrive over EventBus on the main thread. Fragment swaps and the scan prompt go
 * through actionQueue and run in onResume if the activity is paused, while toasts and progress
 * dialogs appear at once. The bus registration, install receiver and service binding made in
 * onCreate are all undone in onDestroy.
 */
package com.valdalix.charger;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.actions.ActionQueue;
import app.charger.model.ChargerState;
import app.charger.ui.EmptyServiceConnection;
import app.charger.ui.LocationPermissionObserver;
import app.event.Command;
import app.event.DataBlock;
import app.event.Range;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdalix.charger.dialogfragment.ShowAlertDialogFragment;
import com.valdalix.charger.home.ChargingFragment;
import com.valdalix.charger.home.NonChargeFragment;
import com.valdalix.charger.program.ProgramFragment;
import com.valdalix.charger.service.BleService;
import com.valdalix.charger.setting.SettingFragment;

import core.util.common.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen: the charge fragment (NonChargeFragment, or ChargingFragment while the charger
 * charges), the program list and the settings, switched by the bottom bar. It asks for the
 * permissions, runs BleService and shows what the service reports.
 */
public class MainActivity extends AppCompatActivity implements ShowAlertDialogFragment.AlertCallback {
    /**
     * The install receiver listens for this action and starts an install only when the extras mark
     * the download complete.
     */
    public static final String ACTION_INSTALL_APP = "com.valdalix.charger.installApp";

    public RxPermissions permissions;
    public EmptyServiceConnection serviceConnection;
    public BroadcastReceiver installReceiver;

    /** Fragment changes that arrive while paused wait here until onResume. */
    public ActionQueue actionQueue = new ActionQueue();
    /**
     * Starts true, so anything enqueued before the first onResume waits in actionQueue.
     */
    public boolean paused = true;

    public NonChargeFragment nonChargeFragment;
    public ChargingFragment chargingFragment;
    public ProgramFragment programFragment;
    public SettingFragment settingFragment;
    /** The home tab's fragment: nonChargeFragment or chargingFragment. */
    public Fragment homeFragment;
    /**
     * The fragment on screen. showFragment hides this one before showing another, so it must
     * always match what the fragment manager shows.
     */
    public Fragment currentFragment;
    /**
     * The last charge state applied; setCharging compares against it to skip repeats.
     */
    public boolean charging;

    public Button homeTab, programTab, settingTab;
    public ProgressDialog reconnectDialog;
    public ProgressDialog firmwareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager manager = getSupportFragmentManager();
        // After a recreation the manager still holds the fragments under these tags, so they are
        // looked up rather than added a second time.
        nonChargeFragment = (NonChargeFragment) manager.findFragmentByTag("nonCharge");
        chargingFragment = (ChargingFragment) manager.findFragmentByTag("charging");
        programFragment = (ProgramFragment) manager.findFragmentByTag("program");
        settingFragment = (SettingFragment) manager.findFragmentByTag("setting");
        // A missing nonChargeFragment is taken as a first start, and all four are added together
        // with only the non-charge one visible.
        if (nonChargeFragment == null) {
            nonChargeFragment = new NonChargeFragment();
            chargingFragment = new ChargingFragment();
            programFragment = new ProgramFragment();
            settingFragment = new SettingFragment();
            // commitNow applies the transaction before returning, so the isHidden checks below
            // already see these hidden states.
            manager.beginTransaction()
                    .add(R.id.main_container, nonChargeFragment, "nonCharge")
                    .add(R.id.main_container, chargingFragment, "charging")
                    .add(R.id.main_container, programFragment, "program")
                    .add(R.id.main_container, settingFragment, "setting")
                    .hide(chargingFragment)
                    .hide(programFragment)
                    .hide(settingFragment)
                    .commitNow();
        }
        // A visible chargingFragment makes it the home fragment; otherwise the home fragment is
        // nonChargeFragment.
        homeFragment = chargingFragment.isHidden() ? nonChargeFragment : chargingFragment;
        charging = homeFragment == chargingFragment;
        currentFragment = homeFragment;
        // currentFragment ends as the last non-hidden fragment in array order. For example, after
        // a rotation with Settings shown, only settingFragment is not hidden, so it becomes
        // current.
        for (Fragment fragment : new Fragment[]{nonChargeFragment, chargingFragment, programFragment, settingFragment}) {
            if (!fragment.isHidden()) currentFragment = fragment;
        }

        homeTab = findViewById(R.id.tab_home);
        programTab = findViewById(R.id.tab_program);
        settingTab = findViewById(R.id.tab_setting);
        // The program and setting tabs map to their own fragments. Any other id goes to whatever
        // homeFragment is at click time, so later charge swaps are followed.
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tab_program) showFragment(programFragment);
                else if (v.getId() == R.id.tab_setting) showFragment(settingFragment);
                else showFragment(homeFragment);
            }
        };
        homeTab.setOnClickListener(tabListener);
        programTab.setOnClickListener(tabListener);
        settingTab.setOnClickListener(tabListener);
        updateTabs();

        // Registered before the service is started below, so events posted from then on reach this
        // activity.
        EventBus.getDefault().register(this);

        installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "DownLoad Info" 1: the APK at "DownLoad Path" is complete.
                if (intent.getIntExtra("DownLoad Info", 0) == 1) {
                    startActivity(AppUtils.getInstallIntent(context, intent.getStringExtra("DownLoad Path")));
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_INSTALL_APP);
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps out. Older
        // versions use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(installReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(installReceiver, filter);
        }

        // Location (BLE scan) and storage (firmware and app files); the observer then checks GPS
        // and asks to turn Bluetooth on.
        permissions = new RxPermissions(this);
        // requestEach gives the observer one result per permission rather than a single combined
        // one.
        permissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new LocationPermissionObserver(this));

        Intent service = new Intent(this, BleService.class);
        // The service is started as well as bound, so it keeps running after unbindService in
        // onDestroy.
        startService(service);
        serviceConnection = new EmptyServiceConnection(this);
        bindService(service, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // paused is cleared first. The queued actions then run in order and the list is emptied,
        // so each one runs once.
        for (ActionQueue.Action action : actionQueue.actions) {
            action.run();
        }
        actionQueue.actions.clear();
    }

    @Override
    protected void onPause() {
        // Set before super so that events handled from this point on are queued.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate, and dismisses the progress dialogs so none
        // stays up once the window goes.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(installReceiver);
        unbindService(serviceConnection);
        dismissDialogs();
        super.onDestroy();
    }

    public void showFragment(Fragment fragment) {
        // Asking for the fragment already shown does nothing, not even a tab refresh.
        if (fragment == currentFragment) return;
        // commit is asynchronous, but currentFragment is updated at once, so a quick second call
        // builds on the new state.
        getSupportFragmentManager().beginTransaction()
                .hide(currentFragment)
                .show(fragment)
                .commit();
        currentFragment = fragment;
        updateTabs();
        // Rebuilds the options menu for the newly shown fragment.
        invalidateOptionsMenu();
    }

    public void updateTabs() {
        // Selection uses object identity, so the home tab lights up for whichever charge fragment
        // homeFragment is at the moment.
        homeTab.setSelected(currentFragment == homeFragment);
        programTab.setSelected(currentFragment == programFragment);
        settingTab.setSelected(currentFragment == settingFragment);
    }

    /** Swaps the home tab between NonChargeFragment and ChargingFragment. */
    public void setCharging(final boolean isCharging) {
        // charging is updated immediately, so a repeated event with the same state adds no second
        // queued swap, even while paused.
        if (isCharging == charging) return;
        charging = isCharging;
        actionQueue.enqueueOrRun(paused, new ActionQueue.Action("home") {
            @Override
            public void run() {
                // The target is chosen when the action runs, from the isCharging captured when it
                // was queued.
                Fragment home = isCharging ? chargingFragment : nonChargeFragment;
                if (home == homeFragment) return;
                // On the home tab the visible fragment swaps now. On another tab only homeFragment
                // changes, and the next home-tab click shows it. For example, if charging starts
                // while Settings is open, Settings stays and Home later opens ChargingFragment.
                if (currentFragment == homeFragment) {
                    showFragment(home);
                }
                homeFragment = home;
                updateTabs();
            }
        });
    }

    public void dismissDialogs() {
        if (reconnectDialog != null) reconnectDialog.dismiss();
        if (firmwareDialog != null) firmwareDialog.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChargerState state) {
        // Only chargerState 1 counts as charging; any other value brings back the non-charge
        // screen.
        setCharging(state.chargerState == 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Command command) {
        // Values 0, 1 and 8 are all handled as a disconnection: a toast, then the home tab returns
        // to the non-charge fragment.
        if (command.value == 0 || command.value == 1 || command.value == 8) {
            Toast.makeText(this, R.string.device_disconnected, Toast.LENGTH_SHORT).show();
            setCharging(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataBlock block) {
        switch (block.code) {
            case 19:
                // Nothing connected: offer the scan.
                actionQueue.enqueueOrRun(paused, new ActionQueue.Action("scan") {
                    @Override
                    public void run() {
                        ShowAlertDialogFragment dialog = ShowAlertDialogFragment.newInstance(
                                getString(R.string.not_connected_title), getString(R.string.not_connected_scan), true);
                        dialog.callback = MainActivity.this;
                        dialog.show(getSupportFragmentManager(), "ShowAlertDialogFragment");
                    }
                });
                break;
            case 9:
                Toast.makeText(this, R.string.charger_busy, Toast.LENGTH_SHORT).show();
                break;
            case 13:
                Toast.makeText(this, R.string.sending, Toast.LENGTH_SHORT).show();
                break;
            case 14:
                Toast.makeText(this, R.string.send_failed, Toast.LENGTH_SHORT).show();
                break;
            case 15:
                Toast.makeText(this, R.string.send_success, Toast.LENGTH_SHORT).show();
                break;
            case 17:
                // One dialog is created lazily and reused, so repeated code 17 shows the same
                // instance, and code 18 hides it without discarding it.
                if (reconnectDialog == null) {
                    reconnectDialog = new ProgressDialog(this);
                    reconnectDialog.setMessage(getString(R.string.reconnecting));
                }
                reconnectDialog.show();
                break;
            case 18:
                if (reconnectDialog != null) reconnectDialog.dismiss();
                break;
        }
    }

    /** Firmware transfer: Range 1 carries the percentage sent, Range 3 the failure. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Range range) {
        if (range.status == 1) {
            // Built on the first progress event with a range of 0 to 100 and no cancel, so it
            // stays up through the transfer.
            if (firmwareDialog == null) {
                firmwareDialog = new ProgressDialog(this);
                firmwareDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                firmwareDialog.setMessage(getString(R.string.firmware_updating));
                firmwareDialog.setCancelable(false);
                firmwareDialog.setMax(100);
            }
            firmwareDialog.setProgress(range.progress);
            // Progress of 100 or more closes the dialog and shows the success toast. Below that,
            // the bar moves and the dialog is shown if hidden; for example, 40 sets the bar to 40
            // and keeps it up.
            if (range.progress >= 100) {
                firmwareDialog.dismiss();
                Toast.makeText(this, R.string.firmware_update_success, Toast.LENGTH_SHORT).show();
            } else if (!firmwareDialog.isShowing()) {
                firmwareDialog.show();
            }
        } else if (range.status == 3) {
            // Statuses other than 1 and 3 are ignored.
            if (firmwareDialog != null) firmwareDialog.dismiss();
            Toast.makeText(this, R.string.firmware_update_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
