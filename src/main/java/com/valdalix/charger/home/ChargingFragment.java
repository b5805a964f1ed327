/*
 * Shows a live charging screen. Each ChargingInfo delivered on the EventBus is stored and drawn
 * into a progress view, a title, value rows and up to six per-cell battery views. The fragment
 * registers for events in onCreateView and unregisters in onDestroyView. onViewCreated looks up
 * every view and fills the batteryViews and voltageTexts lists, and updateUi indexes those lists 0
 * to 5. The layoutInitialized flag makes cell visibility and battery type be applied once, while
 * voltages are refreshed on every event. The stop button posts a command packet back onto the bus.
 */
package com.valdalix.charger.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.charger.model.BatteryNum;
import app.charger.model.BatteryType;
import app.charger.model.ChargeMode;
import app.charger.model.ChargingInfo;
import app.event.Packet;
import core.util.common.AppUtils;

import com.valdalix.charger.R;
import com.valdalix.charger.utils.BaseFragment;
import com.valdalix.charger.view.BatteryView;
import com.valdalix.charger.view.ChargeItemView;
import com.valdalix.charger.view.ChargeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 正在充电 fragment
 */
public class ChargingFragment extends BaseFragment {
    public ChargeView chargeView;
    public TextView titleText;
    public Button stopButton;
    public ChargeItemView batteryTypeItem;
    public ChargeItemView batteryNumItem;
    public ChargeItemView capacityItem;
    public ChargeItemView currentItem;
    public ChargeItemView voltageItem;
    public ChargeItemView cycleItem;
    public ChargeItemView temperatureItem;
    public LinearLayout batteryLayout1, batteryLayout2;

    public BatteryView batteryView1, batteryView2, batteryView3, batteryView4, batteryView5, batteryView6;
    public TextView voltageText1, voltageText2, voltageText3, voltageText4, voltageText5, voltageText6;

    /**
     * Holds the six cell views in order, built in onViewCreated; index i holds cell i + 1.
     */
    public List<BatteryView> batteryViews;
    public List<TextView> voltageTexts;

    public ChargingInfo chargeInfo;
    /**
     * A copy of the six per-cell readings from the latest event. updateUi divides each by 1000, so
     * 3850 is shown as 3.85v.
     */
    public List<Integer> cellVoltages;

    /**
     * True once cell visibility and battery type have been applied to the current views.
     */
    public boolean layoutInitialized;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing the menu means this fragment shows no option items. The setHasOptionsMenu(true)
        // call in onCreateView is what makes this callback run.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_charging, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // A new view's cell views start unset, so the next update sets them again.
        layoutInitialized = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Any show or hide forces the next update to reapply cell visibility and battery type.
        layoutInitialized = false;
    }

    /**
     * MAIN thread mode delivers events on the UI thread, so views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChargingInfo info) {
        this.chargeInfo = info;
        // The six fields are copied into a list in cell order so updateUi can loop over them by
        // index.
        this.cellVoltages = new ArrayList<>(
                Arrays.asList(
                        info.voltageCell1,
                        info.voltageCell2,
                        info.voltageCell3,
                        info.voltageCell4,
                        info.voltageCell5,
                        info.voltageCell6
                )
        );
        updateUi(info);
    }

    /**
     * Per-cell values come from the cellVoltages field rather than from info, so onMessageEvent
     * fills that field before calling here.
     */
    public final void updateUi(ChargingInfo info) {
        chargeView.setTime(info.chargeSecond);
        chargeView.setProgress(info.percent);
        String statusText = "";
        // Status 0, 1 and 2 each pick a text. Any other value leaves the text empty, so the title
        // becomes the mode name followed by a space.
        if (info.chargeStatus == 0) {
            statusText = getString(R.string.charge_status_charging);
        } else if (info.chargeStatus == 1) {
            statusText = getString(R.string.charge_status_discharging);
        } else if (info.chargeStatus == 2) {
            statusText = getString(R.string.charge_status_finish);
        }
        titleText.setText(ChargeMode.fromValue(info.chargeMode).name + " " + statusText);

        batteryTypeItem.setValueText(BatteryType.fromValue(info.batteryType).name);
        batteryNumItem.setValueText(BatteryNum.fromValue(info.batteryCell).name);
        capacityItem.setValueText(info.capacity + "mAh");
        // Worked example: a chargeCurrent of 2300 gives 2300 / 100 / 10.0 = 2.3, shown as "2.3A".
        currentItem.setValueText(String.format(Locale.getDefault(), "%.1fA", info.chargeCurrent / 100 / 10.0F));
        // Worked example: a totalVoltage of 12600 gives 12.6, shown as "12.60V".
        voltageItem.setValueText(String.format(Locale.getDefault(), "%.2fV", (float) info.totalVoltage / 1000));
        cycleItem.setValueText(info.cycleCount + "");
        // -1 is shown as a dash. Otherwise both scales appear: 25 gives 25 * 9 / 5 + 32 = 77,
        // shown as "25°C 77°F".
        if (info.chargerTemperature == -1) {
            temperatureItem.setValueText("-");
        } else {
            temperatureItem.setValueText(info.chargerTemperature + "°C " + (info.chargerTemperature * 9 / 5 + 32) + "°F");
        }

        if (info.needShowPerVoltage) {
            batteryLayout1.setVisibility(View.VISIBLE);
            batteryLayout2.setVisibility(View.VISIBLE);
            // Visibility and battery type are set only once until layoutInitialized is reset by
            // hiding or showing the fragment, or by a new view.
            if (!layoutInitialized) {
                int cell;
                // The cell count is limited to the range 0 to 6: 8 gives 6, and 0 or a negative
                // count gives 0. A count of 4 shows the first four cells and hides the other two.
                if (info.batteryCell > 6) {
                    cell = 6;
                } else {
                    if (info.batteryCell <= 0 || info.batteryCell > 6) {
                        cell = 0;
                    } else {
                        cell = info.batteryCell;
                    }
                }
                for (int i = 0; i < 6; i++) {
                    if (i < cell) {
                        batteryViews.get(i).setVisibility(View.VISIBLE);
                        voltageTexts.get(i).setVisibility(View.VISIBLE);
                    } else {
                        batteryViews.get(i).setVisibility(View.GONE);
                        voltageTexts.get(i).setVisibility(View.GONE);
                    }
                    // The battery type is applied to all six views, hidden ones included.
                    batteryViews.get(i).setBatteryType(info.batteryType);
                }
                layoutInitialized = true;
            }
            // Voltages are written to all six views on every event, hidden ones included.
            for (int i = 0; i < 6; i++) {
                batteryViews.get(i).setCellMillivolts(cellVoltages.get(i));
                voltageTexts.get(i).setText(String.format(Locale.getDefault(), "%.2fv", (float) cellVoltages.get(i) / 1000));
            }
        } else {
            // Without per-cell data both rows are hidden and layoutInitialized is left as it was.
            batteryLayout1.setVisibility(View.GONE);
            batteryLayout2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chargeView = view.findViewById(R.id.charge_view);
        titleText = view.findViewById(R.id.tv_title_left);
        stopButton = view.findViewById(R.id.btn_start);
        batteryTypeItem = view.findViewById(R.id.item_battery_type);
        batteryNumItem = view.findViewById(R.id.item_battery_num);
        capacityItem = view.findViewById(R.id.item_capacity);
        currentItem = view.findViewById(R.id.item_current);
        voltageItem = view.findViewById(R.id.item_voltage);
        cycleItem = view.findViewById(R.id.item_cycle);
        temperatureItem = view.findViewById(R.id.item_temperature);
        batteryLayout1 = view.findViewById(R.id.ll_battery_1);
        batteryLayout2 = view.findViewById(R.id.ll_battery_2);
        batteryView1 = view.findViewById(R.id.battery_view_1);
        batteryView2 = view.findViewById(R.id.battery_view_2);
        batteryView3 = view.findViewById(R.id.battery_view_3);
        batteryView4 = view.findViewById(R.id.battery_view_4);
        batteryView5 = view.findViewById(R.id.battery_view_5);
        batteryView6 = view.findViewById(R.id.battery_view_6);
        voltageText1 = view.findViewById(R.id.tv_voltage_1);
        voltageText2 = view.findViewById(R.id.tv_voltage_2);
        voltageText3 = view.findViewById(R.id.tv_voltage_3);
        voltageText4 = view.findViewById(R.id.tv_voltage_4);
        voltageText5 = view.findViewById(R.id.tv_voltage_5);
        voltageText6 = view.findViewById(R.id.tv_voltage_6);
        // These lists fix the cell 1 to 6 order that updateUi relies on.
        batteryViews = new ArrayList<>(Arrays.asList(batteryView1, batteryView2, batteryView3, batteryView4, batteryView5, batteryView6));
        voltageTexts = new ArrayList<>(Arrays.asList(voltageText1, voltageText2, voltageText3, voltageText4, voltageText5, voltageText6));
        // A fresh ChargingInfo gives the screen its initial values through the updateUi call at
        // the end of this method.
        chargeInfo = new ChargingInfo();
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a 20-byte frame that starts with the same 0xBB lead byte
                // NonChargeFragment checks in scanned frames. Bytes 3 to 19 start at zero before
                // AppUtils.addChecksum is applied, and the frame is posted as a Packet of type
                // 0x05 for a bus subscriber to handle.
                byte[] bytes = new byte[20];
                bytes[0] = (byte) 0xBB;
                bytes[1] = 0x3;
                bytes[2] = 0x1;
                AppUtils.addChecksum(bytes);
                EventBus.getDefault().post(new Packet(0x05, bytes));
            }
        });
        updateUi(chargeInfo);
    }
}
