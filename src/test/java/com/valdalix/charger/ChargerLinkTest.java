/*
 * Checks the charger tasks end to end: screens and BleService talk to a Charger placed with Air,
 * and the test watches both sides. setUp clears Air, turns Bluetooth and location on, grants fine
 * location, makes the Charger at MAC and registers this instance on the default EventBus, so each
 * DataBlock code lands in blocks. A test places its chargers and saves or clears the connection
 * through startService, and opens screens through open so tearDown can destroy them. run advances
 * the looper alongside real time, and untilSent waits for the send acknowledgement code 15 and
 * consumes it.
 */
package com.valdalix.charger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.charger.model.ChargeSetting;
import app.event.DataBlock;
import app.event.Packet;

import com.lxj.xpopup.impl.LoadingPopupView;
import com.valdalix.charger.home.StartChargeActivity;
import com.valdalix.charger.service.BleService;
import com.valdalix.charger.setting.SettingFragment;

import core.util.common.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.charger.Air;
import standin.charger.Charger;

/** The charger jobs of issue 6, run through the app's screens, BleService and the charger stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MyApplication.class)
public class ChargerLinkTest {
    /**
     * The address of the charger built in setUp; startService saves this address when a connection
     * is wanted.
     */
    static final String MAC = "11:22:33:44:55:66";

    /**
     * Codes of every DataBlock posted on the default bus while this test is registered, in posting
     * order; tests clear it or remove 15 so that later assertions see only what follows.
     */
    final List<Integer> blocks = new ArrayList<>();
    /**
     * Every controller opened through open, newest last, so tearDown can destroy them newest
     * first.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();
    Application app;
    Charger charger;
    ServiceController<BleService> service;

    @Subscribe
    public void on(DataBlock block) {
        blocks.add(block.code);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Air.clear();
        bluetooth(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The default bus is shared across tests; the matching unregister in tearDown keeps
        // finished test instances from receiving events.
        EventBus.getDefault().register(this);
        charger = new Charger(MAC, "C6");
    }

    @After
    public void tearDown() {
        // Destroys screens in reverse opening order, skipping any already destroyed.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) screens.get(i).pause().stop().destroy();
        }
        // service is null in tests that never call startService.
        if (service != null) service.destroy();
        Air.clear();
        EventBus.getDefault().unregister(this);
    }

    /** Lets the main looper's clock run ms, with real time for the Rx timers beside it. */
    void run(long ms) throws InterruptedException {
        // Each 50 ms of looper time costs a 10 ms real sleep: run(1000) makes 20 passes, moving
        // the looper 1 s in at least 200 ms of real time.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits (at most 5 s, the looper's clock held) until the charger answered a send: "sent", DataBlock 15. */
    void untilSent() throws InterruptedException {
        // idle() runs only tasks already due without moving the clock; 500 passes of 10 ms give
        // the 5 s limit.
        for (int i = 0; i < 500 && !blocks.contains(15); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The cast makes this remove(Object), dropping one 15 rather than the element at index 15,
        // so the next untilSent waits for a fresh acknowledgement.
        assertTrue(blocks.remove((Integer) 15));
    }

    void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** BleService as MainActivity starts it, once a connection to MAC was saved (or none). */
    BleService startService(boolean saved) {
        // commit writes synchronously, so ConnectDevice holds MAC, or the empty string, before the
        // service is created.
        app.getSharedPreferences("config", 0).edit().putString("ConnectDevice", saved ? MAC : "").commit();
        // Built without an intent and only created, never given a start command.
        service = Robolectric.buildService(BleService.class).create();
        return service.get();
    }

    <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Places the charger, opens MainActivity, starts the service with MAC saved and allows 1 s for
     * the connection, which must leave device set.
     */
    MainActivity connectedHome() throws InterruptedException {
        Air.place(charger);
        MainActivity main = open(MainActivity.class, null);
        startService(true);
        run(1000);
        assertNotNull(service.get().device);
        return main;
    }

    /**
     * The row's second child is taken to be its value TextView; any other child type throws
     * ClassCastException.
     */
    static String value(View item) {
        return ((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString();
    }

    @Test
    public void scanListsChargerAndTapConnects() throws Exception {
        // Of the three chargers in range, the one with RSSI -91 and the one with an invalid advert
        // must both be left out, so the list holds only MAC.
        Charger weak = new Charger("11:22:33:44:55:77", "W");
        weak.rssi = -91;
        Charger wrongAdvert = new Charger("11:22:33:44:55:88", "X");
        wrongAdvert.advertValid = false;
        Air.place(charger, weak, wrongAdvert);
        startService(false);
        ScanActivity scan = open(ScanActivity.class, null);
        run(2500);
        assertEquals(1, scan.devices.size());
        assertEquals(MAC, scan.devices.get(0).getMac());

        RecyclerView list = scan.findViewById(R.id.rv_devices);
        // measure(0, 0) is an unspecified measure spec; measuring and laying out in 480x800 makes
        // the RecyclerView create its child rows so row 0 can be tapped.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        LoadingPopupView loading = scan.loadingPopup;
        // The loading popup shows at the tap and is gone 1 s later, once the service holds MAC and
        // the address is saved.
        assertTrue(loading.isShow());
        run(1000);
        assertFalse(loading.isShow());
        assertTrue(scan.isFinishing());
        assertEquals(MAC, app.getSharedPreferences("config", 0).getString("ConnectDevice", ""));
        assertEquals(MAC, service.get().device.getMac());
    }

    @Test
    public void restartReconnectsAndBluetoothOnRescans() throws Exception {
        Air.place(charger);
        BleService ble = startService(true);
        run(1000);
        assertEquals(MAC, ble.device.getMac());

        // The adapter's shadow is turned off, and the matching state broadcast is sent by the test
        // itself.
        bluetooth(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        run(1000);
        assertNull(ble.device);
        bluetooth(true);
        // Cleared just before Bluetooth comes back, so blocks must hold exactly 17 then 18 from
        // the reconnect.
        blocks.clear();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        run(1000);
        assertEquals(MAC, ble.device.getMac());
        assertEquals(List.of(17, 18), blocks);
    }

    @Test
    public void reconnectWithNoChargerFailsAndSaysSo() throws Exception {
        // MAC is saved but no charger is placed: the reconnect dialog shows within 0.5 s and is
        // gone after 6 s more, with no device and a disconnected toast.
        MainActivity main = open(MainActivity.class, null);
        startService(true);
        run(500);
        assertTrue(main.reconnectDialog.isShowing());
        run(6000);
        assertFalse(main.reconnectDialog.isShowing());
        assertNull(service.get().device);
        assertEquals(main.getString(R.string.device_disconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void programFromHomeReachesChargerAndChargingShows() throws Exception {
        MainActivity main = connectedHome();
        // Sends the default program from home; the bytes the charger last received must equal
        // buildPacket of the screen's chargeSetting.
        main.nonChargeFragment.confirmButton.performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        StartChargeActivity edit = open(StartChargeActivity.class, start);
        edit.saveButton.performClick();
        untilSent();
        assertArrayEquals(AppUtils.buildPacket(edit.chargeSetting), charger.lastReceived(3));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.send_success)));
        assertTrue(charger.charging);

        run(1500);
        assertFalse(main.chargingFragment.isHidden());
        assertTrue(main.nonChargeFragment.isHidden());
        // The first second's frames of the default program (2 LiPo cells at 2.0 A): the stand-in's
        // cells rise from 3700 mV by 2 mV a second.
        assertEquals("2.0A", value(main.chargingFragment.currentItem));
        assertEquals("7.40V", value(main.chargingFragment.voltageItem));
        assertEquals(View.VISIBLE, main.chargingFragment.batteryLayout1.getVisibility());
        assertEquals("3.70v", main.chargingFragment.voltageText2.getText().toString());
        assertEquals(View.VISIBLE, main.chargingFragment.voltageText2.getVisibility());
        assertEquals(View.GONE, main.chargingFragment.voltageText3.getVisibility());
    }

    @Test
    public void whileChargingSecondProgramIsRefusedAndStopStops() throws Exception {
        MainActivity main = connectedHome();
        // A type-5 Packet posted straight on the bus sends a program without going through the
        // screens.
        EventBus.getDefault().post(new Packet(5, AppUtils.buildPacket(new ChargeSetting())));
        untilSent();
        assertTrue(charger.charging);
        // Counted here so the refused second program can be shown never to reach the charger.
        int commands = charger.received.size();

        EventBus.getDefault().post(new Packet(5, AppUtils.buildPacket(new ChargeSetting())));
        run(300);
        // The second post brings DataBlock 9 and the charger_busy toast, while charger.received
        // keeps the same size.
        assertTrue(blocks.contains(9));
        assertEquals(main.getString(R.string.charger_busy), ShadowToast.getTextOfLatestToast());
        assertEquals(commands, charger.received.size());

        main.chargingFragment.stopButton.performClick();
        untilSent();
        run(100);
        assertFalse(charger.charging);
        // After stop, the byte at index 2 of the last three received must be 1.
        assertEquals(1, charger.lastReceived(3)[2]);
        assertFalse(main.nonChargeFragment.isHidden());
    }

    @Test
    public void settingsShowChargerAndAChangeComesBack() throws Exception {
        // Set before connectedHome, so the first settings read from the charger already carries
        // them; settings[0] of 20 must show as 4170mV.
        charger.settings[0] = 20;
        charger.versionStr = "V2.05";
        MainActivity main = connectedHome();
        main.findViewById(R.id.tab_setting).performClick();
        run(100);
        SettingFragment setting = main.settingFragment;
        // The title is "GTP" followed by the charger's name, C6.
        assertEquals("GTPC6", setting.titleText.getText().toString());
        assertEquals("4170mV", value(setting.lipoVoltageItem));
        assertEquals("V2.05", value(setting.deviceInfoItem));

        assertTrue(setting.beepSwitch.isChecked());
        // Beep starts on; one click sends the change, after which the charger's settings[12], the
        // service's deviceSetting and the switch must all read off.
        setting.beepSwitch.performClick();
        untilSent();
        assertEquals(0, charger.settings[12]);
        assertFalse(service.get().deviceSetting.beepSwitch);
        assertFalse(setting.beepSwitch.isChecked());
    }

    @Test
    public void renamedChargerShowsNewName() throws Exception {
        MainActivity main = connectedHome();
        main.findViewById(R.id.tab_setting).performClick();
        SettingFragment setting = main.settingFragment;
        setting.titleText.performClick();
        run(100);
        // The name dialog lives in the fragment's child fragment manager under the tag
        // EditNameDialog.
        DialogFragment dialog = (DialogFragment) setting.getChildFragmentManager().findFragmentByTag("EditNameDialog");
        ((EditText) dialog.getView().findViewById(R.id.et_device_name)).setText("Bob");
        dialog.getView().findViewById(R.id.dialog_btn_confirm).performClick();
        untilSent();
        assertEquals("Bob", charger.name);
        assertEquals("GTPBob", setting.titleText.getText().toString());

        // Seven three-byte characters are 21 bytes; the packet holds the first 18.
        setting.titleText.performClick();
        run(100);
        dialog = (DialogFragment) setting.getChildFragmentManager().findFragmentByTag("EditNameDialog");
        ((EditText) dialog.getView().findViewById(R.id.et_device_name)).setText("充电器名字七个");
        dialog.getView().findViewById(R.id.dialog_btn_confirm).performClick();
        untilSent();
        // Only the first four characters are checked, so the assertion does not depend on how the
        // cut at 18 bytes is made.
        assertTrue(charger.name.startsWith("充电器名"));
        assertTrue(setting.titleText.getText().toString().startsWith("GTP充电器名"));
    }

    @Test
    public void sendingWithNoChargerOffersTheScan() throws Exception {
        // No connection is saved, and the activities MainActivity queued at start are dropped, so
        // the only started intent left is the one the alert's button opens.
        startService(false);
        MainActivity main = open(MainActivity.class, null);
        shadowOf(app).clearNextStartedActivities();
        EventBus.getDefault().post(new Packet(5, AppUtils.buildPacket(new ChargeSetting())));
        run(100);
        // Sending with no charger must post exactly one DataBlock, code 19.
        assertEquals(List.of(19), blocks);
        DialogFragment alert = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ShowAlertDialogFragment");
        ((AlertDialog) alert.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertEquals(ScanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
