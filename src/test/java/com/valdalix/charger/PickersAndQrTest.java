/*
 * Runs MainActivity under Robolectric and checks four flows: the camera permission answers behind
 * the scan button, a stored program's QR card and its round trip through the scanner, rejection of
 * scanned codes that are not a valid program, and the confirm popup shown when the location
 * service is off. Each test starts the app through startApp, which passes its permission answers
 * through answer. Packets the app posts on the default EventBus are collected between register and
 * reset. reset destroys the activity and clears the static resumed-activity set and the
 * capture.image property, so one test's state does not reach the next.
 */
package com.valdalix.charger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.valdalix.charger.HomeScreensTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import app.charger.model.ChargeSetting;
import app.battery.data.BatteryDao;
import app.ble.log.HexUtils;
import app.event.Packet;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valdalix.charger.dialogfragment.QRCodeDialogFragment;
import com.valdalix.charger.home.NonChargeFragment;
import com.valdalix.charger.home.ScanQRActivity;
import com.valdalix.charger.jsonbean.ChargeSN;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The camera permission, the program card's QR code and its scan, and the popups, run in the app. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PickersAndQrTest {
    /**
     * Filled by onPacket with each Packet posted while this test is registered; tests clear it
     * before the step whose packets they count.
     */
    public final List<Packet> packets = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Subscribe
    public void onPacket(Packet packet) {
        packets.add(packet);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void reset() {
        // Null when a test failed before startApp. The activity is destroyed before the bus
        // registration and static sets are cleared.
        if (controller != null) controller.pause().stop().destroy();
        EventBus.getDefault().unregister(this);
        // resumedActivities is static, so without clearing it, activities from an earlier test
        // would still be counted.
        MyApplication.resumedActivities.clear();
        System.clearProperty("capture.image");
    }

    /** Starts the app; with grant, the user allows location and storage as it asks. */
    private void startApp(boolean grant) {
        // setup() drives create, start and resume, so the activity is resumed before the looper is
        // idled.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Runs the work the activity posted during startup, so a permission request it makes is
        // seen by getLastRequestedPermission in answer.
        idle();
        if (grant) {
            // Grants in the shadow as well, so later permission checks agree with the granted
            // results sent through answer.
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            answer(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Runs every task already due on the paused main looper without advancing its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the last permission request, which must ask for exactly the given permissions. */
    private void answer(List<String> asked, int... results) {
        // If nothing has asked for permissions yet, request is null and the next line fails.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // List equality is ordered, so the request must name the same permissions in the same
        // order.
        assertEquals(asked, List.of(request.requestedPermissions));
        // as the system answers: through the activity's result, which also ends the pending request
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Lets the app's reaction, such as a toast or a started activity, run before the caller
        // checks it.
        idle();
    }

    @Test
    public void cameraDeniedShowsItsToastAndGrantedOpensTheScanner() {
        startApp(true);
        View scan = main.nonChargeFragment.scanCodeButton;
        List<String> camera = List.of(Manifest.permission.CAMERA);
        scan.performClick();
        // The first denial, with the rationale flag at its default of false, is expected to give
        // the plain denied toast.
        answer(camera, PackageManager.PERMISSION_DENIED);
        assertEquals(main.getString(R.string.toast_permission_denied), ShadowToast.getTextOfLatestToast());
        // With the rationale flag set to true, the same denial is expected to give the
        // permanent-denial toast instead.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        scan.performClick();
        answer(camera, PackageManager.PERMISSION_DENIED);
        assertEquals(main.getString(R.string.toast_permission_denied_permanently), ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, the click is expected to start the scanner for a result
        // with no request to answer, so idle alone is enough.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan.performClick();
        idle();
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScanQRActivity.class.getName(), scanner.getComponent().getClassName());
    }

    @Test
    public void programCardShowsItsQrCodeSavesItAndTheScannedCodeIsSent() throws Exception {
        ChargeSetting stored = new ChargeSetting();
        stored.batteryType = 5;
        stored.chargeMode = 5;
        // Stored before startApp so that the program tab's first load finds exactly one setting,
        // the one the card below shows.
        BatteryDao.getInstance().daoSession.chargeSettingDao.insertOrReplace(stored);
        startApp(true);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.programTab.performClick();
        waitUntil(() -> main.programFragment.settings.size() == 1);
        // Advances the looper 100 ms so delayed layout work runs before row 0's holder is looked
        // up; a null holder would fail the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        main.programFragment.recyclerView.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.setting_qr_code_icon).performClick();
        idle();
        QRCodeDialogFragment card = (QRCodeDialogFragment) main.programFragment.getChildFragmentManager()
                .findFragmentByTag("QRCodeDialogFragment");
        // The image is filled asynchronously; its pixels can only be read once it holds a
        // BitmapDrawable.
        waitUntil(() -> card.qrImageView.getDrawable() instanceof BitmapDrawable);
        assertEquals("NIMH", card.titleView.getText().toString());
        assertEquals("2.0A/1.0A", card.valueView.getText().toString());

        // the card's code: the key and the program's packet in hex
        Bitmap qr = ((BitmapDrawable) card.qrImageView.getDrawable()).getBitmap();
        // The code image is treated as square, so its width serves for both sides; pixels holds
        // size*size ARGB ints, row by row.
        int size = qr.getWidth();
        int[] pixels = new int[size * size];
        qr.getPixels(pixels, 0, size, 0, 0, size, size);
        // PURE_BARCODE tells ZXing the image holds only the code, unrotated, so it reads it
        // without searching a scene.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The decoded text is JSON whose sn is the program's unique key and whose data is the hex
        // of its packet, as the asserts below check.
        ChargeSN code = new Gson().fromJson(text, ChargeSN.class);
        String key = ChargeSetting.computeUniqueKey(stored, main);
        assertEquals(key, code.getSn());
        assertEquals(key, card.snView.getText().toString());
        assertEquals(HexUtils.bytesToHex(AppUtils.buildPacket(stored)), code.getData());

        // Save is expected to write <key>.png into the app's image directory, close the card and
        // open a gallery app.
        card.saveButton.performClick();
        File saved = new File(AppUtils.getImageDirectory(main), key + ".png");
        waitUntil(saved::exists);
        waitUntil(() -> card.getDialog() == null);
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_GALLERY));

        // the code shown on a screen, with a white border, before the camera
        int border = 20, side = size + 2 * border;
        Bitmap shown = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        int[] white = new int[side * side];
        // -1 is 0xFFFFFFFF, which is opaque white in ARGB_8888.
        java.util.Arrays.fill(white, -1);
        shown.setPixels(white, 0, side, 0, 0, side, side);
        shown.setPixels(pixels, 0, size, border, border, size, size);
        File frame = File.createTempFile("card", ".png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            shown.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Names the framed PNG for the scan step; reset clears the property afterwards.
        System.setProperty("capture.image", frame.getAbsolutePath());
        main.homeTab.performClick();
        main.nonChargeFragment.scanCodeButton.performClick();
        idle();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Robolectric does not run a requested activity by itself, so the test builds
        // ScanQRActivity from the same intent and waits until it finishes with a result.
        ScanQRActivity scanner = Robolectric.buildActivity(ScanQRActivity.class, request).setup().get();
        waitUntil(scanner::isFinishing);
        // Earlier steps may have posted packets; clearing here makes the count below cover only
        // the scan's packets.
        packets.clear();
        // Hands the scanner's result code and intent back to MainActivity as the answer to its
        // request.
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        assertEquals(1, packets.size());
        assertEquals(5, packets.get(0).type);
        assertEquals(key, packets.get(0).name);
        assertArrayEquals(AppUtils.buildPacket(stored), packets.get(0).payload);
    }

    @Test
    public void scannedCodesThatAreNoProgramShowCodeError() {
        startApp(false);
        NonChargeFragment home = main.nonChargeFragment;
        // Hex of the packet built from a default setting; each case below breaks one property of
        // it.
        String good = HexUtils.bytesToHex(AppUtils.buildPacket(new ChargeSetting()));
        // Keeps the first 40 hex digits, 20 bytes, and changes only digit 38, the high digit of
        // byte 19: a '0' becomes '1' and any other digit becomes '0'.
        String badCrc = good.substring(0, 38) + (good.charAt(38) == '0' ? '1' : '0') + good.charAt(39);
        String[] codes = {
                "hello",                                           // not JSON
                "{\"sn\":\"k\",\"data\":\"bb03\"}",                // too short
                "{\"sn\":\"k\",\"data\":\"" + good + "00\"}",      // too long
                "{\"sn\":\"k\",\"data\":\"aa" + good.substring(2) + "\"}",  // not a 0xBB frame
                "{\"sn\":\"k\",\"data\":\"" + badCrc + "\"}"};     // checksum does not match
        for (String code : codes) {
            ShadowToast.reset();
            // Feeds each code straight to the fragment as a scan result, skipping the scanner; the
            // assert message names the code that failed.
            home.onActivityResult(101, 67, new Intent().putExtra("qrData", code));
            assertEquals(code, "Code Error", ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected codes may post a packet.
        assertEquals(0, packets.size());
        // The valid packet is accepted in upper-case hex, so the hex parsing ignores case; its sn
        // becomes the packet's name.
        home.onActivityResult(101, 67, new Intent().putExtra("qrData", "{\"sn\":\"k\",\"data\":\"" + good.toUpperCase() + "\"}"));
        assertEquals("k", packets.get(0).name);
    }

    @Test
    public void locationServiceOffConfirmOpensItsSettings() {
        // location granted with the location service off: the app's confirm popup, whose OK opens the settings
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        // Bluetooth is on and location is granted in startApp; the latest dialog is then asserted
        // to carry the GPS tip.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        startApp(true);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.gps_disabled_tip), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The OK button is expected to start the location settings screen for a result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }
}
