/*
 * Drives EditMoreActivity, ProgramFragment and BleService under Robolectric. It checks that
 * programs are saved, listed, reordered, replaced and deleted in the store, that a program sent to
 * a connected charger has its count raised, and that BatteryDao, BatteryFinder and
 * BatteryDeleteTask keep the store's key and id rules. setUp swaps RxJava's io scheduler for
 * trampoline, so database work runs on the subscribing thread, while main-thread work still waits
 * for the looper, which until and settle advance. Helpers build MainActivity on its program tab,
 * save through the editor's menu, and act on list rows by touch and taps. tearDown destroys the
 * activities and the service and resets the static store, uuid, Air and resumed-activity state.
 */
package com.valdalix.charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.battery.data.BatteryDao;
import app.battery.data.BatteryDeleteTask;
import app.battery.data.BatteryFinder;
import app.charger.model.ChargeSetting;
import com.valdalix.charger.program.EditMoreActivity;
import com.valdalix.charger.program.PreSetActivity;
import com.valdalix.charger.program.ProgramFragment;
import com.valdalix.charger.service.BleService;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;
import core.util.common.AppUtils;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.greendao.DaoException;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.charger.Air;
import standin.charger.Charger;

/** The program store (issue 3): EditMoreActivity saves, ProgramFragment lists and deletes, PollTask counts. */
@RunWith(RobolectricTestRunner.class)
public class ProgramStoreTest {

    /**
     * Every MainActivity built by programs(), kept so that tearDown can destroy each one.
     */
    final List<ActivityController<MainActivity>> mains = new ArrayList<>();
    /**
     * Set only by the connection test and null otherwise, which tearDown checks.
     */
    ServiceController<BleService> service;

    @Before
    public void setUp() {
        // Database work runs where it is subscribed; main-thread hops still go through the looper.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> c : mains) c.pause().stop().destroy();
        if (service != null) service.destroy();
        Air.clear();
        RxJavaPlugins.reset();
        // Clearing the static instance keeps the next test from reusing this test's store.
        BatteryDao.instance = null;
        // AppUtils.uuid is static; clearing it keeps this test's value out of the next test's key
        // computations.
        AppUtils.uuid = null;
        MyApplication.resumedActivities.clear();
    }

    /**
     * Each loop sleeps 10 ms of real time, which lets other threads run, then runs 20 ms of due
     * looper work. The timeout counts wall-clock time, so until(x, 3000) fails after about 3 s of
     * real time, however far the looper has moved.
     */
    static void until(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void settle() {
        // Runs 500 ms of looper time, so the main-thread work queued by a click or a save gets to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** MainActivity with its program tab shown. */
    ProgramFragment programs() {
        // setup() resumes the activity; the tab click then needs settle to load and lay out the
        // list.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        mains.add(c);
        c.get().programTab.performClick();
        settle();
        return c.get().programFragment;
    }

    /** Opens EditMoreActivity with the intent, lets the change act on its setting, presses save. */
    static ChargeSetting save(Intent intent, Consumer<ChargeSetting> change) throws Exception {
        EditMoreActivity edit = Robolectric.buildActivity(EditMoreActivity.class, intent).setup().get();
        // Changes are made on the editor's own setting before the save, so they are what gets
        // stored.
        if (change != null) change.accept(edit.setting);
        shadowOf(edit).clickMenuItem(R.id.menu_right);
        // Waits up to 3 s for the editor to finish after save; settle then lets the list react.
        until(edit::isFinishing, 3000);
        settle();
        // Returns the editor's own object, whose settingId the tests read after the save.
        return edit.setting;
    }

    static ChargeSetting saveNew() throws Exception {
        return save(new Intent(RuntimeEnvironment.getApplication(), EditMoreActivity.class), null);
    }

    static View row(ProgramFragment f, int position) {
        // Rows that are not laid out have no holder; the assert turns that into a clear failure.
        RecyclerView.ViewHolder holder = f.recyclerView.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    static String note(ProgramFragment f, int position) {
        return text(f, position, R.id.setting_note);
    }

    static String text(ProgramFragment f, int position, int id) {
        return ((android.widget.TextView) row(f, position).findViewById(id)).getText().toString();
    }

    /** Long-presses the row and drags it down past the next one, as a finger does, then lets go. */
    static void dragDown(ProgramFragment f, int position) {
        View from = row(f, position);
        int height = from.getHeight();
        // Touches the center of the row, in the list's coordinates.
        float x = from.getWidth() / 2f, y = from.getTop() + height / 2f;
        long t = SystemClock.uptimeMillis();
        f.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // the long press that starts the drag
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Each of the six moves adds a quarter row: for a 100-pixel row, dy goes 25, 50 … 150,
        // ending past the next row's center one row height below. Each move waits 50 ms of looper
        // time before the next.
        for (int i = 1; i <= 6; i++) {
            float dy = height * 1.5f * i / 6;
            f.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Releases at the last move's point, so the row is dropped there.
        f.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + height * 1.5f, 0));
        settle();
    }

    /** Taps the row and picks a button of the insert/add dialog it offers. */
    static void choose(ProgramFragment f, int position, int button) {
        // SwipeRecyclerView puts the adapter's row view inside its swipe_content frame.
        ((ViewGroup) row(f, position).findViewById(com.yanzhenjie.recyclerview.x.R.id.swipe_content)).getChildAt(0).performClick();
        settle();
        // The dialog is looked up by this tag in the activity's fragment manager, not in the
        // fragment's child manager.
        DialogFragment dialog = (DialogFragment) f.requireActivity().getSupportFragmentManager()
                .findFragmentByTag("ItemSelectDialogFragment");
        dialog.requireView().findViewById(button).performClick();
        settle();
    }

    @Test
    public void savedProgramIsListed() throws Exception {
        ProgramFragment f = programs();
        ChargeSetting saved = saveNew();
        // A non-null id shows that the setting was stored and its id written back into the same
        // object.
        assertNotNull(saved.settingId);
        assertEquals(1, f.adapter.getItemCount());
        assertEquals(saved.settingId, f.settings.get(0).settingId);
        // The note is the repeat label, a line separator and the send count, which starts at 0.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.repeat_setting_number)
                + System.lineSeparator() + 0, note(f, 0));
    }

    @Test
    public void savedProgramSurvivesRestart() throws Exception {
        // A current of 30 is the value checked again after the restart.
        ChargeSetting saved = save(new Intent(RuntimeEnvironment.getApplication(), EditMoreActivity.class),
                s -> s.chargeCurrent = 30);
        // A new process: a new MyApplication opens the same database file through a new helper.
        Application old = RuntimeEnvironment.getApplication();
        MyApplication again = new MyApplication();
        // Application.attach is hidden, so it is called by reflection to give the new application
        // the old base context.
        ReflectionHelpers.callInstanceMethod(Application.class, again, "attach",
                ClassParameter.from(Context.class, old.getBaseContext()));
        // Without this, the cached store of the old application would answer, and the reload would
        // prove nothing.
        BatteryDao.instance = null;
        again.onCreate();
        ProgramFragment f = programs();
        assertEquals(1, f.adapter.getItemCount());
        assertEquals(saved.settingId, f.settings.get(0).settingId);
        // The stored row came back with its values, not only its id.
        assertEquals(30, f.settings.get(0).chargeCurrent);
    }

    @Test
    public void savingAgainReplacesInPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two programs are saved, so the edit must change row 1 without touching row 0.
        saveNew();
        ChargeSetting second = saveNew();
        ProgramFragment f = programs();
        // Row 1, "add": ProgramFragment opens EditMoreActivity with that program.
        choose(f, 1, R.id.dialog_button_add);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditMoreActivity.class.getName(), edit.getComponent().getClassName());
        ActivityController<EditMoreActivity> editor = Robolectric.buildActivity(EditMoreActivity.class, edit).setup();
        // Its battery row opens PreSetActivity, which asks before it changes a saved program's cells.
        editor.get().batteryView.getChildAt(1).performClick();
        PreSetActivity preset = Robolectric.buildActivity(PreSetActivity.class,
                shadowOf(editor.get()).getNextStartedActivity()).setup().get();
        // Picks index 3 of the cell wheel, which the label below reads as 4 cells; because the
        // program is saved, a confirm dialog appears and is accepted.
        HomeScreensTest.pick(preset.typePicker.cellWheel, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        preset.nextButton.performClick();
        // Next reaches the open editor: the manifest makes it singleTask, and the system hands it the intent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, EditMoreActivity.class), 0).launchMode);
        // Robolectric does not route the start to the live editor, so the test delivers it as a
        // new intent, as the singleTask launch mode would.
        editor.newIntent(shadowOf(preset).getNextStartedActivity());
        assertEquals("LiPo " + app.getString(R.string.edit_series) + "4",
                ((android.widget.TextView) editor.get().batteryView.getChildAt(0)).getText().toString());
        shadowOf(editor.get()).clickMenuItem(R.id.menu_right);
        until(editor.get()::isFinishing, 3000);
        settle();
        // Still two rows and two stored settings: the save replaced row 1 instead of adding a row.
        assertEquals(2, f.adapter.getItemCount());
        assertEquals(2, BatteryDao.getInstance().daoSession.chargeSettingDao.count());
        assertEquals(second.settingId, f.settings.get(1).settingId);
        assertEquals(4, f.settings.get(1).batteryNum);
        assertEquals(2, f.settings.get(0).batteryNum);
        // This editor was built here and not through programs(), so tearDown would not destroy it.
        editor.pause().stop().destroy();
    }

    @Test
    public void swipeDeleteRemovesProgram() throws Exception {
        ChargeSetting first = saveNew();
        ChargeSetting second = saveNew();
        ProgramFragment f = programs();
        SwipeMenuLayout swipe = (SwipeMenuLayout) row(f, 0);
        // Opens the row's right swipe menu; its first child is clicked as the delete action.
        swipe.smoothOpenRightMenu();
        ViewGroup menu = swipe.findViewById(com.yanzhenjie.recyclerview.x.R.id.swipe_right);
        menu.getChildAt(0).performClick();
        settle();
        assertEquals(1, f.adapter.getItemCount());
        assertEquals(second.settingId, f.settings.get(0).settingId);
        // The program is gone from the store as well as the list, and the other row remains.
        assertNull(BatteryDao.getInstance().daoSession.chargeSettingDao.load(first.settingId));
        assertEquals(1, BatteryDao.getInstance().daoSession.chargeSettingDao.count());
    }

    @Test
    @Config(qualifiers = "h640dp") // both rows on screen, so the drag needs no auto-scroll
    public void sentProgramIsCountedAfterConnection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth is on, location is granted and its service is on, and the saved ConnectDevice
        // address matches the charger placed with Air.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        app.getSharedPreferences("config", 0).edit().putString("ConnectDevice", "11:22:33:44:55:66").commit();
        Charger charger = new Charger("11:22:33:44:55:66", "C6");
        Air.place(charger);
        // Two programs of different charge modes, the rows' view types.
        ChargeSetting sent = save(new Intent(app, EditMoreActivity.class), s -> {
            s.chargeMode = 4;
            s.chargeCurrent = 24;
        });
        saveNew();
        ProgramFragment f = programs();
        // The service reconnects to the saved charger by itself and starts PollTask's 5 s timer.
        service = Robolectric.buildService(BleService.class).create();
        // Waits up to 5 s of real time for the service to set its device.
        until(() -> service.get().device != null, 5000);
        // The first row is dragged below the second, and stays there.
        dragDown(f, 0);
        // The row now at position 1 shows CHARGE, the sent program's mode, so the move held.
        assertEquals("CHARGE", text(f, 1, R.id.charge_mode));
        // Row 1, "insert": the program that row shows goes to the charger in a packet named by its key.
        choose(f, 1, R.id.dialog_button_insert);
        until(() -> charger.program != null, 3000);
        // Index 3 of the program the charger received holds the chosen current of 24.
        assertEquals(24, charger.program[3]);
        // 7 s covers PollTask's 5 s timer; only the sent program's row, now at position 1, gains a
        // count.
        until(() -> f.settings.get(1).count == 1, 7000);
        assertEquals(sent.settingId, f.settings.get(1).settingId);
        assertEquals(app.getString(R.string.repeat_setting_number) + System.lineSeparator() + 1, note(f, 1));
        assertEquals(0, f.settings.get(0).count);
        // The count is stored in the database, not only shown in the list.
        assertEquals(1, BatteryDao.getInstance().daoSession.chargeSettingDao.load(sent.settingId).count);
    }

    @Test
    public void emptyStoreListsNothing() {
        ProgramFragment f = programs();
        assertEquals(0, BatteryDao.getInstance().daoSession.chargeSettingDao.count());
        assertEquals(0, f.adapter.getItemCount());
        // No child views, so the list laid out nothing.
        assertEquals(0, f.recyclerView.getChildCount());
        // An empty list shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    /** Unique key, insert-or-replace and delete without an id, as BatteryDao, BatteryFinder and BatteryDeleteTask use them. */
    @Test
    public void storeRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BatteryDao dao = BatteryDao.getInstance();
        ChargeSetting a = saveNew();
        ChargeSetting b = saveNew();
        // Same battery, different rows: different keys; the key of a row stays the same.
        String keyB = ChargeSetting.computeUniqueKey(b, app);
        // Two default settings for the same battery still get different keys.
        assertNotEquals(ChargeSetting.computeUniqueKey(a, app), keyB);
        // Clearing the cached uuid and recomputing gives the same key, so b's key survives a reset
        // of that cache.
        AppUtils.uuid = null;
        assertEquals(keyB, ChargeSetting.computeUniqueKey(b, app));
        // Saving with an id replaces that row; a deleted row's id (and key) is not given again.
        b.chargeCurrent = 40;
        // b already has an id, so insert replaces its row instead of adding one.
        dao.insert(b).subscribe();
        // greenDAO's identity scope would otherwise hand back the cached object; detaching makes
        // load read the row from the database.
        dao.daoSession.chargeSettingDao.detachAll();
        assertEquals(40, dao.daoSession.chargeSettingDao.load(b.settingId).chargeCurrent);
        // Deletes b by its id, blocking until the task emits.
        Observable.create(new BatteryDeleteTask(dao, b)).blockingFirst();
        ChargeSetting c = new ChargeSetting();
        dao.insert(c).subscribe();
        // The new row gets the id after b's, not the id b freed.
        assertEquals(b.settingId + 1, (long) c.settingId);
        // a and c remain in the store.
        assertEquals(2, dao.daoSession.chargeSettingDao.count());
        // Looking up the deleted key finds no stored row, so the finder emits a setting without an
        // id.
        assertNull(new BatteryFinder(dao, app, keyB).apply(dao.daoSession.chargeSettingDao.loadAll())
                .blockingFirst().settingId);
        // A setting never saved has no id to delete by.
        try {
            // A setting that was never saved has a null id, so greenDAO refuses to delete it.
            Observable.create(new BatteryDeleteTask(dao, new ChargeSetting())).blockingFirst();
            fail();
        } catch (DaoException e) {
            assertEquals("Entity has no key", e.getMessage());
        }
    }
}
