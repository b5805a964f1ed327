/*
 * Walks the app in one fixed order and writes a PNG for each step. Each screen after MainActivity
 * is built from the intent that the previous screen queued on its shadow, so reordering steps
 * changes which intent each one picks up. All shared setup (the system property, Bluetooth,
 * permissions, location and Air) happens before MainActivity is built. run moves real time and the
 * main looper's clock forward together, and shootView renders a view's current drawing to a file
 * under out.
 */
package com.valdalix.charger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.valdalix.charger.home.StartChargeActivity;
import com.valdalix.charger.program.EditMoreActivity;
import com.valdalix.charger.program.PreSetActivity;
import com.valdalix.charger.service.BleService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.charger.Air;
import standin.charger.Charger;
import standin.server.UpdateServer;

/**
 * Starts the app the way a user does, with a stand-in charger in range and the update server
 * stand-in running, and writes a screenshot of each main screen to target/screenshots.
 * Robolectric plays the phone: it creates the service that MainActivity starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {
    /**
     * Relative to the test's working directory; tour creates it with mkdirs before the first shot.
     */
    final File out = new File("target/screenshots");

    @Test
    public void tour() throws Exception {
        // The property is set before any activity or service is built, so it is already in place
        // when the app starts.
        System.setProperty("update.server", UpdateServer.start(0, new File("stubs/standin/server/data")));
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth on, the three permissions granted and location enabled are all set on shadows
        // before MainActivity exists, so the app sees them from its first screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // Air is cleared first, so the one charger placed here is the only one in range.
        Air.clear();
        Air.place(new Charger("C0:FF:EE:00:00:01", "C6"));
        out.mkdirs();

        // Robolectric does not run services on its own: the intent MainActivity queued is taken
        // from the application's shadow and the service is built from it; startCommand(0, 1)
        // passes flags 0 and start id 1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BleService.class, serviceIntent).create().startCommand(0, 1);
        run(500);
        // No charger saved yet: the service opens the scan screen.
        Intent scanIntent = shadowOf(app).getNextStartedActivity();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        // Gives the scan 2.5 s to fill the list before the shot.
        run(2500);
        shoot(scan, "1-scan");
        // Row 0 must already be bound and laid out by the earlier run calls for
        // findViewHolderForAdapterPosition to return it.
        androidx.recyclerview.widget.RecyclerView list = scan.findViewById(R.id.rv_devices);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        run(2000);

        main.homeTab.performClick();
        run(1500);
        shoot(main, "2-home");
        // A program made from the programs menu: PreSetActivity, then EditMoreActivity's save.
        main.programTab.performClick();
        shadowOf(main).clickMenuItem(R.id.program_menu_add);
        PreSetActivity preset = Robolectric.buildActivity(PreSetActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Each new screen's intent is taken from the shadow of the activity that started it, not
        // from the application.
        preset.nextButton.performClick();
        EditMoreActivity editor = Robolectric.buildActivity(EditMoreActivity.class,
                shadowOf(preset).getNextStartedActivity()).setup().get();
        shoot(editor, "3-program-editor");
        shadowOf(editor).clickMenuItem(R.id.menu_right);
        run(1000);
        shoot(main, "4-programs");
        // Home's start button, then StartChargeActivity's save sends the program: the charger charges.
        main.homeTab.performClick();
        main.nonChargeFragment.confirmButton.performClick();
        StartChargeActivity start = Robolectric.buildActivity(StartChargeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shoot(start, "5-start-charge");
        start.saveButton.performClick();
        run(3500);
        shoot(main, "6-charging");
        main.settingTab.performClick();
        run(300);
        shoot(main, "7-settings");
        // OtherActivity is built on its own rather than reached through a tab.
        Activity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        other.findViewById(R.id.appUpdateRow).performClick();
        run(1500);
        shoot(other, "8-other");
        // The dialog shot is taken only if tapping the update row left a dialog showing.
        if (ShadowDialog.getLatestDialog() != null) {
            shootView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "9-app-update-dialog");
        }
        // Stops the server and clears Air so later tests in the same process start without them.
        UpdateServer.stop();
        Air.clear();
    }

    /**
     * Each pass sleeps 10 ms of real time, then advances the looper's clock by 20 ms. Because the
     * loop is bounded by wall-clock time, run(500) makes at most about 50 passes and moves the
     * looper up to about 1 s.
     */
    void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    void shoot(Activity activity, String name) throws Exception {
        shootView(activity.getWindow().getDecorView(), name);
    }

    void shootView(View view, String name) throws Exception {
        // Bitmap.createBitmap rejects a width or height of 0, so a view that was never laid out is
        // drawn into a 1x1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(new File(out, name + ".png"))) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot " + new File(out, name + ".png"));
    }
}
