/*
 * Starts EditMoreActivity and StartChargeActivity through Robolectric with a ChargeSetting in the
 * intent, and reads which editor rows and which toolbar item each battery type and mode shows,
 * with and without preset mode. It also checks the byte layout of AppUtils.buildPacket and its
 * little-endian CRC32. Every activity started is tracked and torn down after each test, and the
 * static list of resumed activities is cleared.
 */
package app.listeners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.charger.model.ChargeSetting;
import com.valdalix.charger.MyApplication;
import com.valdalix.charger.R;
import com.valdalix.charger.home.StartChargeActivity;
import com.valdalix.charger.program.EditMoreActivity;
import core.util.common.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/** The rules the program jobs rest on: the row masks and the program packet. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChargeRulesTest {
    /**
     * Every activity started by start, kept so reset can pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void reset() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // The list is static, so without clearing it activities would carry over into the next
        // test.
        MyApplication.resumedActivities.clear();
    }

    /**
     * Each screen reads the setting under its own key; setup takes the activity through to
     * resumed, so the rows are already set when it returns.
     */
    private <T extends android.app.Activity> T start(Class<T> type, int batteryType, int chargeMode, String key, boolean preset) {
        ChargeSetting setting = new ChargeSetting();
        setting.batteryType = batteryType;
        setting.chargeMode = chargeMode;
        ActivityController<T> controller = Robolectric.buildActivity(type,
                new Intent().putExtra(key, setting).putExtra("PreSetting", preset)).setup();
        controllers.add(controller);
        return controller.get();
    }

    private List<String> shownRows(int batteryType, int chargeMode, boolean preset) {
        EditMoreActivity editor = start(EditMoreActivity.class, batteryType, chargeMode, ChargeSetting.class.getName(), preset);
        List<String> shown = new ArrayList<>();
        // The names follow the order of editor.itemViews, so entry i names row i.
        String[] names = {"charge", "discharge", "count", "cycle", "type", "cells", "voltage", "repeak"};
        for (int i = 0; i < names.length; i++) {
            if (editor.itemViews.get(i).getVisibility() == View.VISIBLE) shown.add(names[i]);
        }
        // Checked on every call: the battery view is hidden exactly when preset mode is on.
        assertEquals(preset ? View.GONE : View.VISIBLE, editor.batteryView.getVisibility());
        return shown;
    }

    private boolean moreShown(int batteryType, int chargeMode) {
        // StartChargeActivity takes the setting under "CHARGE_SETTING" and is never started in
        // preset mode here.
        StartChargeActivity screen = start(StartChargeActivity.class, batteryType, chargeMode, "CHARGE_SETTING", false);
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.more).isVisible();
    }

    @Test
    public void masksHideTheEditorRowsByModeAndBatteryType() {
        // the mode's mask and the battery type's mask both hide
        assertEquals(List.of("charge"), shownRows(0, 4, false));                       // LiPo CHARGE
        assertEquals(List.of("discharge"), shownRows(0, 3, false));                     // LiPo DISCHARGE
        assertEquals(List.of("charge", "discharge", "count", "cycle", "voltage"), shownRows(5, 5, false));  // NIMH CYCLE
        assertEquals(List.of("discharge", "type", "cells", "voltage"), shownRows(5, 6, false));              // NIMH FB-DCHG
        assertEquals(List.of("charge", "repeak"), shownRows(6, 7, false));             // NICD REPEAK
        assertEquals(List.of("charge"), shownRows(7, 4, false));                       // DJI CHARGE
        // preset mode: count, cycle, voltage and repeak at most; "more" offers it only when one shows
        assertEquals(List.of("repeak"), shownRows(6, 7, true));
        assertEquals(List.of(), shownRows(0, 4, true));
        // "more" is visible for NiCd repeak (6, 7), which has a preset row, and hidden for LiPo
        // charge (0, 4) and type 5 with mode 4.
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(moreShown(6, 7), moreShown(0, 4), moreShown(5, 4)));
    }

    @Test
    public void packetHoldsTheProgramAndItsChecksum() {
        // Each field gets a distinct value so a byte written to the wrong position would not
        // match.
        ChargeSetting s = new ChargeSetting();
        s.batteryType = 7;
        s.batteryNum = 101;
        s.chargeMode = 4;
        s.chargeCurrent = 120;
        s.dischargeCurrent = 30;
        s.cycleCount = 5;
        s.cycleMode = 0;
        s.feedbackType = 6;
        s.feedbackNum = 15;
        s.voltage = 11;
        s.feedbackCurrent = 99;
        s.repeakCount = 2;
        byte[] packet = AppUtils.buildPacket(s);
        // Byte 2 is always 0, and byte 15 is never written, so it stays 0.
        assertArrayEquals(new byte[]{(byte) 0xBB, 3, 0, 7, 101, 4, 120, 30, 5, 0, 6, 15, 11, 99, 2, 0},
                Arrays.copyOf(packet, 16));
        CRC32 crc = new CRC32();
        crc.update(packet, 0, 16);
        long value = crc.getValue();
        // little-endian, as NonChargeFragment reads it back from a scanned code
        assertArrayEquals(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)},
                Arrays.copyOfRange(packet, 16, 20));
        // With zero high bytes, bytesToLong gives back the same CRC value from the four checksum
        // bytes.
        assertEquals(value, AppUtils.bytesToLong(new byte[]{packet[16], packet[17], packet[18], packet[19], 0, 0, 0, 0}));
        // Changing one program byte must change the checksum.
        s.repeakCount = 3;
        assertEquals(false, Arrays.equals(Arrays.copyOfRange(packet, 16, 20), Arrays.copyOfRange(AppUtils.buildPacket(s), 16, 20)));
    }
}
