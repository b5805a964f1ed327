/*
 * Tests the home, program and settings screens with no BleService running. Every Packet posted on
 * the default EventBus is recorded in packets, and each test checks the screens' results byte by
 * byte against those payloads. start builds an activity, runs its queued looper work and keeps the
 * controller so reset can tear it down. pick drives a WheelView with synthetic touch events,
 * pickAndConfirm finds the newest picker overlay on a screen and presses its OK button, and
 * waitUntil polls a condition while moving the looper and real time forward.
 */
package com.valdalix.charger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.battery.data.BatteryOptions;
import app.charger.model.ChargeMode;
import app.charger.model.ChargeSetting;
import app.charger.model.DeviceSetting;
import app.charger.model.PickItem;
import app.event.Packet;
import com.contrarywind.view.WheelView;
import com.valdalix.charger.home.StartChargeActivity;
import com.valdalix.charger.program.EditMoreActivity;
import com.valdalix.charger.program.PreSetActivity;
import com.valdalix.charger.program.ProgramFragment;
import com.valdalix.charger.service.BleService;
import com.valdalix.charger.setting.SettingFragment;
import com.valdalix.charger.view.SettingItemView;
import com.valdalix.charger.view.GTPickerView;
import com.valdalix.charger.view.TypeCellModePickView;
import core.util.common.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The home, program and settings jobs, run through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeScreensTest {
    /**
     * Every Packet posted on the default bus while this test is registered, in order; tests clear
     * it right before the action under check.
     */
    public final List<Packet> packets = new ArrayList<>();
    /**
     * Every controller built through start, destroyed in opening order by reset.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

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
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(this);
        // A static list shared across tests in the process, emptied so the next test starts with
        // no resumed activities.
        MyApplication.resumedActivities.clear();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        // Runs tasks the activity posted while it was being set up, so its views are filled before
        // the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Drags the wheel until index is in the middle and holds it there, so that it stops without a fling. */
    static void pick(WheelView wheel, int index) {
        // dy drags the wheel by whole items: from item 0 to index 5 with 40 px items, dy is -200,
        // an upward drag of 200 px. Starting at y 500 leaves room either way.
        float y = 500, dy = (wheel.getCurrentItem() - index) * wheel.getItemHeight();
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        // A second move to the same point 400 ms later leaves no velocity at ACTION_UP, and 300 ms
        // of idling lets the wheel settle on the item.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(index, wheel.getCurrentItem());
    }

    /** Picks index on the first wheel of the picker laid over the activity's content, then presses OK. */
    static void pickAndConfirm(Activity activity, int index) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<View> views = new ArrayList<>();
        // Takes the content's last child, the view added most recently, and lists its whole tree
        // depth first.
        collect(content.getChildAt(content.getChildCount() - 1), views);
        WheelView wheel = null;
        View ok = null;
        for (View v : views) {
            // The first WheelView found is kept; for ok the loop keeps overwriting, so the last
            // TextView whose text equals the platform OK string wins.
            if (v instanceof WheelView && wheel == null) wheel = (WheelView) v;
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(activity.getString(android.R.string.ok))) ok = v;
        }
        pick(wheel, index);
        ok.performClick();
    }

    static void collect(View view, List<View> out) {
        out.add(view);
        // The loop condition re-checks instanceof on every pass, so a plain View adds only itself.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static String value(SettingItemView row) {
        // The row's second child is its value TextView.
        return ((TextView) row.getChildAt(1)).getText().toString();
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 passes of a 10 ms sleep and 20 ms of looper time, about 3 s real and 6 s
        // looper; the condition is checked once more and must hold.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void appStartsOnHomeAndSendsAProgramInEachMode() {
        MainActivity main = start(MainActivity.class, null);
        // At start MainActivity must request exactly fine location and external storage writing,
        // in that order, and queue a start of BleService.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        assertEquals(BleService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(main.nonChargeFragment.isVisible() && main.chargingFragment.isHidden()
                && main.programFragment.isHidden() && main.settingFragment.isHidden());

        TypeCellModePickView home = main.nonChargeFragment.typePicker;
        pick(home.typeWheel, 5);   // NIMH: cells Auto, 1..15; modes DISCHARGE, CHARGE, CYCLE, FB-DCHG, REPEAK
        // Cell index 0 is Auto, so index 4 means four cells; the intent below must carry
        // batteryNum 4.
        pick(home.cellWheel, 4);
        // (home mode index, mode), the wheels' picks, (packet byte, value) pairs the picks must set, the wheels'
        // labels, then (item count, preselected index) per shown wheel: the setting's currents, first the defaults
        // (charge 2.0A, discharge 1.0A, PB 6 cells 2.0A), then those CYCLE picked (the unparcelled intent shares it)
        int[][][] cases = {
                {{2, 5}, {3, 1}, {6, 4, 7, 2}, {R.string.charge_current, R.string.discharge_current}, {120, 19, 30, 9}},
                {{3, 6}, {1, 2, 29}, {10, 1, 11, 5, 13, 30},
                        {R.string.feedback_type, R.string.feedback_num, R.string.discharge_current}, {7, 4, 7, 1, 120, 19}},
                {{0, 3}, {4}, {7, 5}, {R.string.discharge_current}, {30, 1}},
                {{1, 4}, {7}, {6, 8}, {R.string.charge_current}, {120, 3}}};   // CHARGE stands for any other mode
        // Tracing the first case: mode wheel index 2 must give chargeMode 5. The screen shows two
        // wheels, labelled charge and discharge current, with 120 items at index 19 and 30 items
        // at index 9. Picking 3 and 1 on them must put 4 at payload byte 6 and 2 at byte 7. The
        // cases share one home selection and are run in this order.
        for (int[][] c : cases) {
            pick(home.modeWheel, c[0][0]);
            main.nonChargeFragment.confirmButton.performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            ChargeSetting picked = intent.getParcelableExtra("CHARGE_SETTING");
            assertEquals(Arrays.asList(5, 4, c[0][1]), Arrays.asList(picked.batteryType, picked.batteryNum, picked.chargeMode));

            StartChargeActivity screen = start(StartChargeActivity.class, intent);
            // the views of its layout 2131492917
            assertEquals("NIMH", screen.typeText.getText().toString());
            assertEquals("4", screen.batteryNumText.getText().toString());
            assertEquals(ChargeMode.fromValue(picked.chargeMode).name, screen.modeText.getText().toString());
            GTPickerView picker = screen.picker;
            WheelView[] wheels = {picker.firstWheel, picker.secondWheel, picker.thirdWheel};
            TextView[] labels = {picker.firstLabel, picker.secondLabel, picker.thirdLabel};
            for (int i = 0; i < 3; i++) {
                String where = "mode " + picked.chargeMode + " wheel " + i;
                // Wheels past the case's pick count must be GONE; the shown ones must match the
                // label, item count and preselected index taken from pairs 2i and 2i+1.
                assertEquals(where, i < c[1].length ? View.VISIBLE : View.GONE, wheels[i].getVisibility());
                if (i < c[1].length) {
                    assertEquals(where, Arrays.asList(screen.getString(c[3][i]), c[4][2 * i], c[4][2 * i + 1]),
                            Arrays.asList(labels[i].getText().toString(), wheels[i].getItemsCount(), wheels[i].getCurrentItem()));
                }
            }
            for (int i = 0; i < c[1].length; i++) {
                pick(wheels[i], c[1][i]);
            }
            // Cleared so that exactly one packet, the one from save, is counted.
            packets.clear();
            screen.saveButton.performClick();
            assertEquals(1, packets.size());
            assertEquals(5, packets.get(0).type);
            byte[] sent = packets.get(0).payload;
            // The whole payload must equal buildPacket of the screen's setting, and the case's
            // listed bytes must hold their values.
            assertArrayEquals(AppUtils.buildPacket(screen.chargeSetting), sent);
            for (int i = 0; i < c[2].length; i += 2) {
                assertEquals("mode " + picked.chargeMode + " byte " + c[2][i], c[2][i + 1], sent[c[2][i]]);
            }
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void moreEditsThePresetAndBringsItBack() {
        // NIMH with chargeMode 5 shows the More menu item, which opens EditMoreActivity for a
        // result with PreSetting true.
        ChargeSetting setting = new ChargeSetting();
        setting.batteryType = 5;
        setting.chargeMode = 5;
        StartChargeActivity screen = start(StartChargeActivity.class, new Intent().putExtra("CHARGE_SETTING", setting));
        assertTrue(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.more).isVisible());
        shadowOf(screen).clickMenuItem(R.id.more);
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue(request.intent.getBooleanExtra("PreSetting", false));

        EditMoreActivity editor = start(EditMoreActivity.class, request.intent);
        List<View> shown = new ArrayList<>();
        for (View row : editor.itemViews) if (row.getVisibility() == View.VISIBLE) shown.add(row);
        // preset: loop count, cycle mode, voltage and repeak only, less what CYCLE and NIMH mask
        assertEquals(Arrays.asList(editor.cycleCountView, editor.cycleModeView, editor.voltageView), shown);
        assertEquals(View.GONE, editor.batteryView.getVisibility());
        editor.cycleCountView.getChildAt(1).performClick();
        // The picker's item at index 4 shows as 5 in the loop count row.
        pickAndConfirm(editor, 4);
        assertEquals("5", value(editor.cycleCountView));
        shadowOf(editor).clickMenuItem(R.id.menu_right);
        // The editor's save must set result code 66 and finish.
        assertEquals(66, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());

        // The editor's result is handed back to the start screen; its save must then carry the
        // loop count 5 at payload byte 8.
        shadowOf(screen).receiveResult(request.intent, 66, shadowOf(editor).getResultIntent());
        screen.saveButton.performClick();
        assertEquals(5, packets.get(0).payload[8]);
    }

    @Test
    public void programAddedFromTheMenuIsListedAndOffersInsertAndAdd() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.programTab.performClick();
        ProgramFragment programs = main.programFragment;
        // The list must be shown and empty first, so the later size of 1 counts only the program
        // added here.
        waitUntil(() -> programs.isVisible() && programs.settings.isEmpty());
        shadowOf(main).clickMenuItem(R.id.program_menu_add);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PreSetActivity.class.getName(), next.getComponent().getClassName());

        PreSetActivity preset = start(PreSetActivity.class, next);
        pick(preset.typePicker.typeWheel, 3);   // LiFe
        pick(preset.typePicker.modeWheel, 4);   // CHARGE
        preset.nextButton.performClick();
        EditMoreActivity editor = start(EditMoreActivity.class, shadowOf(preset).getNextStartedActivity());
        // The battery row's title reads type, series word and cell count; LiFe comes with two
        // cells here.
        assertEquals("LiFe " + editor.getString(R.string.edit_series) + "2", ((TextView) editor.batteryView.getChildAt(0)).getText().toString());
        assertEquals("CHARGE", value(editor.batteryView));
        shadowOf(editor).clickMenuItem(R.id.menu_right);
        // Polled with waitUntil rather than asserted once; the editor must also be finishing.
        waitUntil(() -> programs.settings.size() == 1 && editor.isFinishing());
        ChargeSetting saved = programs.settings.get(0);
        assertEquals(Arrays.asList(3, 2, 4), Arrays.asList(saved.batteryType, saved.batteryNum, saved.chargeMode));

        // Gives the list time to bind row 0 before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the row inside the swipe menu's wrapper
        View row = (View) programs.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.settings_detail).getParent();
        assertEquals("LiFe", ((TextView) row.findViewById(R.id.battery_type)).getText().toString());
        packets.clear();
        // The row is tapped twice, once per button: the selection dialog is reopened each time and
        // insert is pressed before add.
        for (int button : new int[]{R.id.dialog_button_insert, R.id.dialog_button_add}) {
            row.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment choice = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ItemSelectDialogFragment");
            choice.getDialog().findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // insert sent the program under its key; add opened the editor on it
        assertEquals(1, packets.size());
        assertEquals(5, packets.get(0).type);
        assertArrayEquals(AppUtils.buildPacket(saved), packets.get(0).payload);
        // The packet's name must be the setting's unique key.
        assertEquals(ChargeSetting.computeUniqueKey(saved, main), packets.get(0).name);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditMoreActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(saved.settingId, ((ChargeSetting) edit.getParcelableExtra(ChargeSetting.class.getName())).settingId);
        // The default of true means this passes only if the extra is present and set to false.
        assertFalse(edit.getBooleanExtra("PreSetting", true));
    }

    @Test
    public void settingsShowAndEveryChangeSendsThem() {
        MainActivity main = start(MainActivity.class, null);
        main.settingTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingFragment fragment = main.settingFragment;
        DeviceSetting received = new DeviceSetting();
        received.name = "GTP-A";
        received.temSwitch = received.protectSwitch = received.capacitySwitch = received.beepSwitch = false;
        received.capacity = 1000;
        // A DeviceSetting posted on the bus is shown by the fragment: name, capacity and all four
        // switches off.
        EventBus.getDefault().post(received);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GTP-A", fragment.titleText.getText().toString());
        assertEquals("1000mAH", value(fragment.designCapacityItem));
        // With temperature off, the cutoff temperature row's value view is disabled.
        assertFalse(fragment.temperatureSwitch.isChecked() || fragment.cutoffTemperatureItem.getChildAt(1).isEnabled());

        // each switch sends its byte
        Switch[] switches = {fragment.beepSwitch, fragment.temperatureSwitch, fragment.protectSwitch, fragment.capacitySwitch};
        // Parallel to switches: every switch starts off, so a click turns it on and must set its
        // byte to 1; turning temperature on also enables the cutoff row.
        int[] switchBytes = {14, 6, 9, 11};
        for (int i = 0; i < switches.length; i++) {
            packets.clear();
            switches[i].performClick();
            assertEquals(1, packets.get(0).payload[switchBytes[i]]);
        }
        assertTrue(fragment.cutoffTemperatureItem.getChildAt(1).isEnabled());

        // each row's picker sets the row and its byte
        BatteryOptions o = BatteryOptions.getInstance();
        SettingItemView[] rows = {fragment.lipoVoltageItem, fragment.lihvVoltageItem, fragment.niMhDtvItem, fragment.niCdDtvItem,
                fragment.cycleIntervalItem, fragment.inputVoltageItem, fragment.cutoffTemperatureItem, fragment.protectTimeItem};
        List<List<PickItem>> lists = Arrays.asList(o.getLowVoltages(), o.getHighVoltages(), o.getBalanceVoltages(),
                o.getBalanceVoltages(), o.getTimeMinutes(), o.getChargeVoltages(), o.getTemperatures(), o.getDurations());
        // rows, lists and rowBytes run in parallel: picking index 3 on rows[i] must show lists[i]
        // item 3's name and send its value at byte rowBytes[i].
        int[] rowBytes = {2, 3, 4, 5, 8, 15, 7, 10};
        for (int i = 0; i < rows.length; i++) {
            packets.clear();
            rows[i].getChildAt(1).performClick();
            pickAndConfirm(main, 3);
            assertEquals(lists.get(i).get(3).name, value(rows[i]));
            byte[] sent = packets.get(0).payload;
            // (int) (byte) 0xBB is -69, since 187 does not fit a signed byte; this matches sent[0]
            // widened to int. Every row's packet is type 4 with 8 at byte 1.
            assertEquals(Arrays.asList(4, (int) (byte) 0xBB, 8, lists.get(i).get(3).value),
                    Arrays.asList(packets.get(0).type, (int) sent[0], (int) sent[1], (int) sent[rowBytes[i]]));
        }

        // the name dialog refuses an empty name
        fragment.titleText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View name = ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("EditNameDialog")).getView();
        Button confirm = name.findViewById(R.id.dialog_btn_confirm);
        // Confirm stays disabled while the name field is empty.
        assertFalse(confirm.isEnabled());
        ((EditText) name.findViewById(R.id.et_device_name)).setText("B7");
        packets.clear();
        confirm.performClick();
        assertEquals("GTPB7", fragment.titleText.getText().toString());
        // The last packet is used, so any packets sent before it don't matter; 'B' and '7' are 66
        // and 55, followed by a 0 byte.
        byte[] sent = packets.get(packets.size() - 1).payload;
        assertEquals(Arrays.asList((int) (byte) 0xBB, 2, (int) 'B', (int) '7', 0),
                Arrays.asList((int) sent[0], (int) sent[1], (int) sent[2], (int) sent[3], (int) sent[4]));

        // the capacity dialog takes 10..50000 only
        fragment.designCapacityItem.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View capacity = ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("capcityDialogFragment")).getView();
        EditText input = capacity.findViewById(R.id.et_capacity);
        confirm = capacity.findViewById(R.id.dialog_btn_confirm);
        // The bounds are inclusive: empty, 9 and 50001 leave confirm disabled, while 10, 50000 and
        // 2200 enable it. 2200 is left in the field for the send.
        for (String text : new String[]{"", "9", "50001", "10", "50000", "2200"}) {
            input.setText(text);
            assertEquals(text, text.equals("10") || text.equals("50000") || text.equals("2200"), confirm.isEnabled());
        }
        packets.clear();
        confirm.performClick();
        assertEquals("2200mAH", value(fragment.designCapacityItem));
        sent = packets.get(0).payload;
        // Capacity is read little-endian from bytes 12 and 13: 2200 is 0x0898, so sent[12] is 0x98
        // (152 once masked) and sent[13] is 8, and 152 | 8 << 8 gives 2200.
        assertEquals(2200, (sent[12] & 0xFF) | (sent[13] & 0xFF) << 8);
    }
}
