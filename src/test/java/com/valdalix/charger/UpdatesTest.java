/*
 * Exercises the charger app's firmware, app and manual update flows end to end under Robolectric,
 * then checks the MD5, framing, timeout and percentage rules those flows rely on. setUp writes
 * nothing to serve; each test writes update.properties and a payload into a fresh temp folder
 * served by UpdateServer, then drives activities, dialogs and services. Range events from the
 * EventBus are kept as "status/progress" strings in ranges for later assertions. waitFor pumps the
 * main looper, and the Rx TestScheduler when a test installs one, until a condition holds. Every
 * component a test starts goes into started so tearDown can destroy it.
 */
package com.valdalix.charger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.battery.data.Md5Verifier;
import app.battery.data.PacketLoadTask;
import app.ble.notify.UpdateDownloadCallback;
import app.charger.model.DeviceVersion;
import app.charger.ui.ManualDownloadCallback;
import app.charger.ui.ManualInfoCallback;
import app.charger.ui.ManualOptionListener;
import app.event.Range;

import com.clj.fastble.BleManager;
import com.valdalix.charger.jsonbean.ManualInfo;
import com.valdalix.charger.service.AppUpdateService;
import com.valdalix.charger.service.BleService;
import com.valdalix.charger.setting.SettingFragment;

import core.util.common.AppUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.zip.CRC32;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.charger.Air;
import standin.charger.Charger;
import standin.server.UpdateServer;

/**
 * Firmware, app and manual updates (issue 7) against the update server stand-in and the charger
 * stand-in, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
    /**
     * Controllers in start order; tearDown destroys them newest first, and
     * chargerThatStopsAnswering reads index 0 as the BleService that connectCharger built.
     */
    final List<ComponentController<?, ?>> started = new ArrayList<>();
    /**
     * Every Range seen since setUp, in arrival order, for example "1/0", "1/33", "1/66", "1/100"
     * for a three-frame firmware send.
     */
    public final List<String> ranges = new ArrayList<>();
    Application app;
    File dir;
    String base;
    /**
     * Stays null unless a test installs its own computation scheduler; waitFor advances it only
     * when set.
     */
    TestScheduler timers;

    @Subscribe
    public void on(Range range) {
        // Status and progress are joined with a slash, so a test can check an exact pair with
        // contains, such as "3/0" for a failure.
        ranges.add(range.status + "/" + range.progress);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new folder per test, so files served or checked by one test never carry into the next.
        dir = Files.createTempDirectory("updates").toFile();
        // The returned base is the server's URL prefix; the manual test expects base +
        // "/charger/files/m.pdf" back in the browser intent.
        base = UpdateServer.start(0, dir);
        // Publishes the server address under a system property; tearDown clears it.
        System.setProperty("update.server", base);
        // FileProvider keeps the roots of the first app files folder; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Bluetooth on, location permission and location enabled, so the app's BLE paths do not
        // stop at their precondition checks.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // Registered last, after the server and shadows are ready, so on(Range) sees every event a
        // test causes.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Reverse order, so services and later activities go before the MainActivity they were
        // started under.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).destroy();
        }
        EventBus.getDefault().unregister(this);
        Air.clear();
        UpdateServer.stop();
        System.clearProperty("update.server");
        // Undoes the computation scheduler handler that chargerThatStopsAnswering installs.
        RxJavaPlugins.reset();
        // This list is static, so activities from this test would otherwise still be listed in the
        // next one.
        MyApplication.resumedActivities.clear();
    }

    // ---- jobs

    @Test
    public void firmwareUpdateFromTheDeviceRowToTheCharger() throws Exception {
        // 5000 bytes give frames of 2048, 2048 and 904 bytes, hence the three progress steps
        // checked below.
        byte[] firmware = bytes(5000, 3);
        // The \\n escape puts a backslash-n into the properties text, which the properties format
        // reads as a line break; the English notes are expected, so the zh entry is passed over.
        serve("firmware.file=fw.gtp\nfirmware.versionCode=101\nfirmware.versionName=V1.01\n"
                + "firmware.notes.en=Faster\\nSafer\nfirmware.notes.zh=\u66f4\u5feb\n", "fw.gtp", firmware);
        MainActivity main = start(MainActivity.class);
        main.settingTab.performClick();
        View row = ((ViewGroup) main.settingFragment.deviceInfoItem).getChildAt(1);
        row.performClick();
        // Before any charger connects, the row only shows the not-connected toast.
        assertEquals(text(R.string.device_not_connected), ShadowToast.getTextOfLatestToast());

        Charger charger = connectCharger();
        // The charger reports version 100 while the server offers 101, so the next click must
        // offer the update.
        waitFor("version read", () -> main.settingFragment.deviceInfo.versionInt == 100);
        row.performClick();
        AlertDialog confirm = waitFor("confirm", () -> alert() != null && alert().isShowing()
                && shadowOf(alert()).getTitle().toString().endsWith("V1.01"), this::alert);
        assertEquals("Faster" + System.lineSeparator() + "Safer", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Done only once progress reached 100 and the charger holds exactly the served bytes.
        waitFor("firmware on the charger", () -> ranges.contains("1/100") && Arrays.equals(firmware, charger.firmware()));
        assertTrue(dialogShowed(text(R.string.downloading)));
        // After the download, the file path and its MD5 are kept under "config"; later runs
        // compare against them.
        assertEquals(md5(firmware), app.getSharedPreferences("config", 0).getString("FirmwareMD5", null));
        assertArrayEquals(firmware, Files.readAllBytes(new File(
                app.getSharedPreferences("config", 0).getString("FirmwarePath", null)).toPath()));
        // Three frames: 0 at the start, then frame index + 1 of 3 in whole percent.
        assertEquals("1/0", ranges.get(0));
        // 2 of 3 frames is 66.67%, kept as 66; no "3/0" means no failure was reported along the
        // way.
        assertTrue(ranges.toString(), ranges.contains("1/66") && !ranges.contains("3/0"));
        assertTrue(ShadowToast.showedToast(text(R.string.firmware_update_success)));
    }

    @Test
    public void appUpdateDownloadsWithItsNotificationThenInstalls() throws Exception {
        byte[] apk = bytes(300000, 5);
        serve("app.file=new.apk\napp.versionCode=2\napp.versionName=1.1\napp.notes.en=New screen\n", "new.apk", apk);
        // MainActivity comes first so OtherActivity has it beneath it, as in the app.
        start(MainActivity.class);
        OtherActivity other = start(OtherActivity.class);
        confirmAppUpdate(other);
        // Robolectric only records startService intents, so the test builds AppUpdateService from
        // the recorded intent itself.
        Intent serviceIntent = waitFor("download service", () -> true,
                () -> nextService(i -> i.getComponent().getClassName().equals(AppUpdateService.class.getName())));
        started.add(Robolectric.buildService(AppUpdateService.class, serviceIntent).create().startCommand(0, 1));

        // nextActivity drains the started-activity queue, so intents before the install intent are
        // thrown away.
        Intent install = waitFor("install intent", () -> true, () -> nextActivity(UpdatesTest::isInstall));
        assertArrayEquals(apk, Files.readAllBytes(new File(other.saveDir, other.apkFileName).toPath()));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notification has id 1; when done it shows full progress and the
        // click-to-install text.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(text(R.string.app_update_click_to_install), shadowOf(notification).getContentText().toString());
        assertEquals(100, shadowOf(notification).getProgress());
        assertTrue(install.getData().toString().startsWith("content://com.valdalix.charger.fileprovider/"));

        // The APK is there with the right MD5: the install intent comes at once, no download.
        confirmAppUpdate(other);
        // The second confirm finds the APK with the right MD5 already in place, so no service
        // starts: the queue holds none.
        waitFor("install at once", () -> true, () -> nextActivity(UpdatesTest::isInstall));
        assertNull(nextService(i -> true));
    }

    @Test
    public void manualViewOrDownloadThenOpen() throws Exception {
        byte[] pdf = bytes(20000, 11);
        serve("manual.file=m.pdf\nmanual.versionCode=1\nmanual.versionName=1.0\nmanual.notes=First\n", "m.pdf", pdf);
        OtherActivity other = start(OtherActivity.class);
        // Item 0 views the manual online; item 1 downloads it and opens it as a PDF.
        chooseManual(other, 0);
        Intent view = waitFor("browser", () -> true, () -> nextActivity(i -> Intent.ACTION_VIEW.equals(i.getAction())));
        assertEquals(base + "/charger/files/m.pdf", view.getDataString());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));

        chooseManual(other, 1);
        Intent open = waitFor("open", () -> true, () -> nextActivity(i -> "application/pdf".equals(i.getType())));
        assertTrue(open.getDataString().startsWith("content://com.valdalix.charger.fileprovider/"));
        assertArrayEquals(pdf, Files.readAllBytes(new File(other.saveDir, other.manualFileName).toPath()));
        assertTrue(dialogShowed("100%"));

        // Right MD5 already: opened without a download popup.
        int dialogs = ShadowDialog.getShownDialogs().size();
        chooseManual(other, 1);
        waitFor("open again", () -> true, () -> nextActivity(i -> "application/pdf".equals(i.getType())));
        // Counts shown dialogs before and after, so a download progress dialog would make it more
        // than 2.
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size()); // the check's progress and the list

        // Download failure: its toast.
        new File(other.saveDir, other.manualFileName).delete();
        other.findViewById(R.id.manualRow).performClick();
        AlertDialog list = waitFor("list", () -> alert() != null && alert().isShowing(), this::alert);
        UpdateServer.stop();
        shadowOf(list).clickOnItem(1);
        waitFor("failure toast", () -> ShadowToast.showedToast(text(R.string.download_error_manual_tip)));
    }

    // ---- rules

    @Test
    public void versionCompareAndCheckErrors() throws Exception {
        serve("firmware.file=fw.gtp\nfirmware.versionCode=100\napp.file=fw.gtp\napp.versionCode=1\n", "fw.gtp", bytes(10, 1));
        MainActivity main = start(MainActivity.class);
        View row = ((ViewGroup) main.settingFragment.deviceInfoItem).getChildAt(1);
        // 100 equals the offered 100 and 101 is above it; both give the already-latest toast, so
        // only a strictly newer server version offers an update.
        for (int charger : new int[]{100, 101}) {
            ShadowToast.reset();
            DeviceVersion version = new DeviceVersion();
            version.versionInt = charger;
            EventBus.getDefault().post(version);
            row.performClick();
            waitFor("already latest " + charger, () -> text(R.string.already_latest).equals(ShadowToast.getTextOfLatestToast()));
        }
        OtherActivity other = start(OtherActivity.class);
        other.findViewById(R.id.appUpdateRow).performClick();
        // The server offers app versionCode 1, which gives the already-last-version toast.
        waitFor("app not newer", () -> ShadowToast.showedToast(text(R.string.already_last_version)));
        UpdateServer.stop();
        other.findViewById(R.id.appUpdateRow).performClick();
        // With the server stopped the check itself fails, and no confirm popup is left showing.
        waitFor("server error", () -> ShadowToast.showedToast(text(R.string.check_version_and_update_error)));
        assertNull(alert());
    }

    @Test
    public void md5DecidesDownloadAndFirmwareSource() throws Exception {
        byte[] firmware = bytes(4000, 9);
        File file = new File(dir, "fw.gtp");
        serve("firmware.file=fw.gtp\nfirmware.versionCode=101\nfirmware.versionName=V1.01\nfirmware.notes.en=x\n", "fw.gtp", firmware);
        // Md5Verifier matches the lowercase hex digest only: uppercase, another file's digest and
        // a missing file all give false.
        assertTrue(new Md5Verifier(md5(firmware)).apply(file.getPath()));
        assertFalse(new Md5Verifier(md5(firmware).toUpperCase()).apply(file.getPath()));
        assertFalse(new Md5Verifier(md5(bytes(4000, 8))).apply(file.getPath()));
        assertFalse(new Md5Verifier(md5(firmware)).apply(file.getPath() + ".missing"));

        // Saved already with the server's MD5 (no download), but the kept MD5 is another file's:
        // the charger gets the bundled firmware.
        File saved = new File(AppUtils.getSavePath(app), "c6dpro.gtp");
        // The saved file has the server's MD5, so no download starts, but the kept FirmwareMD5
        // belongs to bytes(4000, 8).
        Files.write(saved.toPath(), firmware);
        app.getSharedPreferences("config", 0).edit().putString("FirmwarePath", saved.getPath())
                .putString("FirmwareMD5", md5(bytes(4000, 8))).commit();
        MainActivity main = start(MainActivity.class);
        Charger charger = connectCharger();
        waitFor("version read", () -> main.settingFragment.deviceInfo.versionInt == 100);
        ((ViewGroup) main.settingFragment.deviceInfoItem).getChildAt(1).performClick();
        waitFor("confirm", () -> alert() != null && alert().isShowing(), this::alert)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The bundled asset c6dpro.gtp is what reaches the charger, with the not-supported toast
        // and no downloading dialog.
        byte[] bundled = asset("c6dpro.gtp");
        waitFor("bundled firmware", () -> ranges.contains("1/100") && Arrays.equals(bundled, charger.firmware()));
        assertTrue(ShadowToast.showedToast(text(R.string.device_not_supported)));
        assertFalse(dialogShowed(text(R.string.downloading)));
    }

    @Test
    public void chargerThatStopsAnsweringEndsInRange3() throws Exception {
        timers = new TestScheduler();
        // Rx computation timers now run on virtual time, so the 10 s silence limit passes without
        // real waiting.
        RxJavaPlugins.setComputationSchedulerHandler(s -> timers);
        byte[] firmware = bytes(7000, 13);
        File file = new File(app.getFilesDir(), "fw.gtp");
        Files.write(file.toPath(), firmware);
        app.getSharedPreferences("config", 0).edit().putString("FirmwarePath", file.getPath())
                .putString("FirmwareMD5", md5(firmware)).commit();
        Charger charger = connectCharger();
        BleService service = (BleService) started.get(0).get();
        waitFor("version read", () -> service.deviceVersion != null && service.deviceVersion.versionInt == 100);
        SettingFragment.startFirmwareUpdate(null, file.getPath());
        // More than 2048 bytes means the first frame arrived and the second has begun before the
        // charger goes silent.
        waitFor("second frame", () -> charger.firmware().length > 2048);
        charger.silent = true;
        timers.advanceTimeBy(10, TimeUnit.SECONDS);
        waitFor("no answer for 10 s", () -> ranges.contains("3/0"));
        // The timeout ends in Range 3/0, the device disconnected, and the charger left with only
        // part of the 7000 bytes.
        assertFalse(BleManager.getInstance().isConnected(service.device));
        assertTrue(charger.firmware().length < firmware.length);
    }

    @Test
    public void packetLoadTaskFramesCarryHeaderAndCrcs() throws Exception {
        byte[] image = bytes(5000, 7);
        File file = new File(dir, "image.gtp");
        Files.write(file.toPath(), image);
        List<Queue<byte[]>> loaded = new ArrayList<>();
        load(file.getPath(), loaded);
        waitFor("frames", () -> !loaded.isEmpty());
        Queue<byte[]> frames = loaded.get(0);
        // 5000 bytes in 2048-byte frames: 2048 + 2048 + 904, so 3 frames.
        assertEquals(3, frames.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        int index = 0;
        for (byte[] frame : frames) {
            // Each frame has a 20-byte little-endian header: index at 6, payload length at 8,
            // frame count at 10 (first frame only), payload CRC32 at 12, CRC32 of bytes 0 to 15 at
            // 16.
            int length = u16(frame, 8);
            assertArrayEquals(new byte[]{(byte) 0xBB, 1, 2, 3, 4, 5}, Arrays.copyOf(frame, 6));
            assertEquals(index, u16(frame, 6));
            assertEquals(index == 2 ? 904 : 2048, length);
            assertEquals(20 + length, frame.length);
            assertEquals(index == 0 ? 3 : 0, u16(frame, 10));
            assertEquals(crc(frame, 20, length), u32(frame, 12));
            assertEquals(crc(frame, 0, 16), u32(frame, 16));
            joined.write(frame, 20, length);
            index++;
        }
        assertArrayEquals(image, joined.toByteArray());

        // Nothing to read: Range 3 and no frames.
        ranges.clear();
        load(new File(dir, "missing.gtp").getPath(), loaded);
        waitFor("failure", () -> ranges.contains("3/0"));
        // A missing file calls onFail, recorded as null at index 1 after the first load's queue.
        assertNull(loaded.get(1));
    }

    @Test
    public void progressPercentagesRoundDown() throws Exception {
        started.add(Robolectric.buildService(AppUpdateService.class).create());
        AppUpdateService service = (AppUpdateService) started.get(0).get();
        UpdateDownloadCallback download = new UpdateDownloadCallback(service);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Percent is rounded down: 512/2048 = 25, 2047/2048 = 99.95 shown as 99, 2048/2048 = 100.
        for (long[] step : new long[][]{{512, 2048, 25}, {2047, 2048, 99}, {2048, 2048, 100}}) {
            download.update(step[0], step[1], step[0] == step[1]);
            Notification notification = shadowOf(manager).getNotification(1);
            assertEquals(step[2], shadowOf(notification).getProgress());
            assertEquals(step[2] + "%", shadowOf(notification).getContentText().toString());
        }

        OtherActivity other = start(OtherActivity.class);
        ManualDownloadCallback manual = new ManualDownloadCallback(
                new ManualOptionListener(new ManualInfoCallback(other, null, false, false), new ManualInfo()));
        manual.onStart();
        // 19999/20000 is 99.995%, shown as 99% in the manual download dialog.
        manual.update(19999, 20000, false);
        assertTrue(dialogShowed("99%"));
    }

    // ---- helpers

    void serve(String settings, String name, byte[] content) throws Exception {
        // The properties text goes out as UTF-8, so non-ASCII notes such as the zh entry survive.
        Files.write(new File(dir, "update.properties").toPath(), settings.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, name).toPath(), content);
    }

    <T extends android.app.Activity> T start(Class<T> type) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        return controller.get();
    }

    Charger connectCharger() throws Exception {
        Charger charger = new Charger("C0:FF:EE:00:00:01", "C6");
        Air.place(charger);
        app.getSharedPreferences("config", 0).edit().putString("ConnectDevice", charger.mac).commit();
        // Building BleService with the saved ConnectDevice MAC makes it connect to the charger
        // placed in Air.
        started.add(Robolectric.buildService(BleService.class).create());
        return charger;
    }

    void load(String path, List<Queue<byte[]>> loaded) {
        PacketLoadTask task = new PacketLoadTask(app, path);
        task.listener = new PacketLoadTask.Listener() {
            @Override
            public void onSuccess(Queue<byte[]> queue) {
                loaded.add(queue);
            }

            @Override
            public void onFail() {
                loaded.add(null);
            }
        };
        // The asset name is passed to execute alongside the file path given to the constructor;
        // the results go to loaded through the listener.
        task.execute("c6dpro.gtp");
    }

    void confirmAppUpdate(OtherActivity other) throws Exception {
        other.findViewById(R.id.appUpdateRow).performClick();
        AlertDialog confirm = waitFor("app confirm", () -> alert() != null && alert().isShowing()
                && shadowOf(alert()).getTitle().toString().endsWith("1.1"), this::alert);
        assertEquals("New screen", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    void chooseManual(OtherActivity other, int item) throws Exception {
        other.findViewById(R.id.manualRow).performClick();
        AlertDialog list = waitFor("manual list", () -> alert() != null && alert().isShowing(), this::alert);
        shadowOf(list).clickOnItem(item);
    }

    /** The latest popup (not a progress dialog). */
    AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it is excluded to leave only real popups.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) ? (AlertDialog) dialog : null;
    }

    static boolean isInstall(Intent intent) {
        return "application/vnd.android.package-archive".equals(intent.getType());
    }

    Intent nextActivity(Predicate<Intent> wanted) {
        // Each call takes intents off the recorded queue until one matches; non-matching ones are
        // lost, and null means the queue ran dry.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (wanted.test(i)) return i;
        }
        return null;
    }

    Intent nextService(Predicate<Intent> wanted) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (wanted.test(i)) return i;
        }
        return null;
    }

    static boolean dialogShowed(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Searches each shown dialog's whole view tree, so a title, message or progress text
            // all count.
            if (hasText(dialog.getWindow().getDecorView(), text)) return true;
        }
        return false;
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        // Depth-first: a view only has children when it is a ViewGroup, so plain views end the
        // loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    void waitFor(String what, BooleanSupplier done) throws Exception {
        // true maps to a non-null result and false to null, so the general waitFor stops on the
        // first true.
        waitFor(what, done, () -> done.getAsBoolean() ? true : null);
    }

    /** Runs the main looper (and the Rx timers under test) until result gives non-null. */
    <T> T waitFor(String what, BooleanSupplier ready, java.util.function.Supplier<T> result) throws Exception {
        // Twenty real seconds at most; each round idles the looper 50 ms of virtual time and
        // sleeps 5 ms so background threads can run.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (timers != null) timers.advanceTimeBy(50, TimeUnit.MILLISECONDS);
            // result is asked only once ready holds, so it can rely on what ready checked, for
            // example alert() being non-null.
            T value = ready.getAsBoolean() ? result.get() : null;
            if (value != null) return value;
            Thread.sleep(5);
        }
        // The failure message includes ranges, which shows how far a firmware send got.
        fail("timed out: " + what + " " + ranges);
        return null;
    }

    String text(int id) {
        return app.getString(id);
    }

    byte[] asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        // Content depends on seed, so bytes(4000, 9) and bytes(4000, 8) differ and their MD5s do
        // too.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * seed + i / 251 + 7);
        return b;
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte, the form Md5Verifier accepts.
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static long crc(byte[] bytes, int offset, int length) {
        CRC32 crc = new CRC32();
        crc.update(bytes, offset, length);
        return crc.getValue();
    }

    static int u16(byte[] b, int at) {
        // Little-endian: the byte at `at` is low, the next one high.
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    static long u32(byte[] b, int at) {
        // The cast to long keeps a high half of 0x8000 or more from going negative.
        return u16(b, at) | (long) u16(b, at + 2) << 16;
    }
}
