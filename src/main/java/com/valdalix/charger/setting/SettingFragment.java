/*
 * Shows a charger's settings on screen, lets the user change them and sends every change to the
 * charger as a 20-byte command packet posted on EventBus. Views are found in onViewCreated, filled
 * from the shared DeviceSetting by bindSettings in onViewStateRestored, and wired to click
 * listeners there; onCreateView registers with EventBus and onDestroyView unregisters. Incoming
 * DeviceSetting and DeviceVersion events replace the held state and refresh the views on the main
 * thread. One lazily built options picker serves all eight list rows, and the row id it reports
 * decides which setting the chosen index writes before the whole settings block is sent again.
 */
package com.valdalix.charger.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.battery.data.BatteryOptions;
import app.event.Packet;
import app.charger.model.DeviceSetting;
import app.charger.model.DeviceVersion;
import app.charger.model.PickItem;
import app.setting.click.CapacityDialogClickListener;
import app.setting.click.EditNameClickListener;
import app.setting.click.FifthSectionClickListener;
import app.setting.click.FirmwareCheckClickListener;
import app.setting.click.FirstSectionClickListener;
import app.setting.click.FourthSectionClickListener;
import app.setting.click.ListSelectClickListener;
import app.setting.click.ScanClickListener;
import app.setting.click.SecondSectionClickListener;
import app.setting.click.SeventhSectionClickListener;
import app.setting.click.SixthSectionClickListener;
import app.setting.click.ThirdSectionClickListener;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import com.valdalix.charger.OtherActivity;
import com.valdalix.charger.R;
import com.valdalix.charger.dialogfragment.CapcityDialogFragment.CapacityListener;
import com.valdalix.charger.dialogfragment.EditNameDialog.NameListener;
import com.valdalix.charger.utils.BaseFragment;
import com.valdalix.charger.view.SettingItemView;

import core.util.common.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置
 *
 */
public class SettingFragment extends BaseFragment implements

        NameListener,
        CompoundButton.OnCheckedChangeListener,
        CapacityListener {
    /**
     * Rows for the list-backed settings; each row's value text shows the name of the PickItem
     * whose value matches the matching DeviceSetting field.
     */
    public SettingItemView lipoVoltageItem;
    public SettingItemView lihvVoltageItem;
    public SettingItemView niMhDtvItem;
    public SettingItemView niCdDtvItem;
    public SettingItemView cycleIntervalItem;
    public SettingItemView inputVoltageItem;
    public SettingItemView cutoffTemperatureItem;
    public SettingItemView protectTimeItem;
    public SettingItemView designCapacityItem;
    public SettingItemView deviceInfoItem;
    /**
     * The four switches mirror the boolean flags of the settings; three of them also enable or
     * disable the row they control.
     */
    public Switch beepSwitch;
    public Switch temperatureSwitch;
    public Switch protectSwitch;
    public Switch capacitySwitch;

    public TextView titleText;
    public ImageView scanView;

    /**
     * Built once by getPickerView and reused, so its select listener stays bound to this
     * fragment's rows and settings.
     */
    public OptionsPickerView<PickItem> pickerView;
    /**
     * The one settings object the views edit and sendSettings serialises; replaced whole when the
     * charger posts a DeviceSetting event.
     */
    public DeviceSetting settings;
    public DeviceVersion deviceInfo;

    /**
     * The firmware file's path travels alongside the buffer in the Packet rather than inside the 20 bytes.
     */
    public static void startFirmwareUpdate(SettingFragment fragment, String firmwarePath) {
        // Only bytes 0, 1 and whatever addChecksum writes are set; the rest stay zero as Java
        // arrays start zeroed.
        byte[] writeBuffer = new byte[20];
        // packet header
        writeBuffer[0] = (byte) 0xBB;
        // command: firmware update
        writeBuffer[1] = 17;
        // The checksum is added after the header and command bytes are in place, so it covers
        // them.
        AppUtils.addChecksum(writeBuffer);
        EventBus.getDefault().post(new Packet(writeBuffer, firmwarePath));
    }

    /**
     * Serialises the whole settings block, not just the field that changed, so the charger always
     * receives a complete set.
     */
    public final void sendSettings(DeviceSetting setting) {
        byte[] writeBuffer = new byte[20];
        // packet header
        writeBuffer[0] = (byte) 0xBB;
        // command: settings
        writeBuffer[1] = 8;
        // Each int field is cast to a single byte, keeping only its low eight bits, so a value of
        // 300 would be sent as 44; the values must fit in one byte to arrive intact.
        writeBuffer[2] = (byte) setting.lipoVoltage;
        writeBuffer[3] = (byte) setting.lihvVoltage;
        writeBuffer[4] = (byte) setting.niMhDtv;
        writeBuffer[5] = (byte) setting.niCdDtv;
        // Booleans are encoded as 1 for on and 0 for off.
        writeBuffer[6] = (byte) (setting.temSwitch ? 1 : 0);
        writeBuffer[7] = (byte) setting.tem;
        writeBuffer[8] = (byte) setting.nixxCycleInterval;
        writeBuffer[9] = (byte) (setting.protectSwitch ? 1 : 0);
        writeBuffer[10] = (byte) setting.protectTime;
        writeBuffer[11] = (byte) (setting.capacitySwitch ? 1 : 0);
        // Capacity is the one multi-byte field; only the first two bytes returned by intToBytes
        // are placed at positions 12 and 13, and bytes 16 to 18 stay zero.
        byte[] capacityBytes = AppUtils.intToBytes(setting.capacity);
        writeBuffer[12] = capacityBytes[0];
        writeBuffer[13] = capacityBytes[1];
        writeBuffer[14] = (byte) (setting.beepSwitch ? 1 : 0);
        writeBuffer[15] = (byte) setting.inputVoltage;
        // Added last, after every payload byte is written, so the checksum covers the final
        // contents.
        AppUtils.addChecksum(writeBuffer);
        EventBus.getDefault().post(new Packet(writeBuffer));
    }

    /**
     * Positions of the current values inside their BatteryOptions lists, set by bindSettings and
     * updated when the picker reports a choice.
     */
    public int lipoVoltageIndex;
    public int lihvVoltageIndex;
    public int niMhDtvIndex;
    public int niCdDtvIndex;
    public int cycleIntervalIndex;
    public int inputVoltageIndex;
    public int cutoffTemperatureIndex;
    public int protectTimeIndex;
    public static final int DEFAULT_INDEX = 0;

    /**
     * Pushes the held settings into every row and switch; must run only after onViewCreated has
     * found the views and given settings a value.
     */
    public final void bindSettings() {
        /**
         * unregister listeners
         */
        beepSwitch.setOnCheckedChangeListener(null);
        temperatureSwitch.setOnCheckedChangeListener(null);
        protectSwitch.setOnCheckedChangeListener(null);
        capacitySwitch.setOnCheckedChangeListener(null);

        titleText.setText(settings.name);

        // Looks up the stored value by building a probe PickItem with an empty name, so the match
        // relies on how PickItem.equals compares entries; a value absent from the list gives -1
        // and the get that follows throws IndexOutOfBoundsException.
        lipoVoltageIndex =
                BatteryOptions.getInstance().getLowVoltages().indexOf(new PickItem(settings.lipoVoltage, ""));
        lipoVoltageItem.setValueText(BatteryOptions.getInstance().getLowVoltages().get(lipoVoltageIndex).name);

        lihvVoltageIndex =
                BatteryOptions.getInstance().getHighVoltages().indexOf(new PickItem(settings.lihvVoltage, ""));
        lihvVoltageItem.setValueText(BatteryOptions.getInstance().getHighVoltages().get(lihvVoltageIndex).name);

        // Both nickel rows are looked up in the same balance-voltage list, each with its own
        // stored value.
        niMhDtvIndex =
                BatteryOptions.getInstance().getBalanceVoltages().indexOf(new PickItem(settings.niMhDtv, ""));
        niMhDtvItem.setValueText(BatteryOptions.getInstance().getBalanceVoltages().get(niMhDtvIndex).name);

        niCdDtvIndex =
                BatteryOptions.getInstance().getBalanceVoltages().indexOf(new PickItem(settings.niCdDtv, ""));
        niCdDtvItem.setValueText(BatteryOptions.getInstance().getBalanceVoltages().get(niCdDtvIndex).name);

        cycleIntervalIndex =
                BatteryOptions.getInstance().getTimeMinutes().indexOf(new PickItem(settings.nixxCycleInterval, ""));
        cycleIntervalItem.setValueText(BatteryOptions.getInstance().getTimeMinutes().get(cycleIntervalIndex).name);

        inputVoltageIndex =
                BatteryOptions.getInstance().getChargeVoltages().indexOf(new PickItem(settings.inputVoltage, ""));
        inputVoltageItem.setValueText(BatteryOptions.getInstance().getChargeVoltages().get(inputVoltageIndex).name);

        cutoffTemperatureIndex =
                BatteryOptions.getInstance().getTemperatures().indexOf(new PickItem(settings.tem, ""));
        cutoffTemperatureItem.setValueText(BatteryOptions.getInstance().getTemperatures().get(cutoffTemperatureIndex).name);

        protectTimeIndex =
                BatteryOptions.getInstance().getDurations().indexOf(new PickItem(settings.protectTime, ""));
        protectTimeItem.setValueText(BatteryOptions.getInstance().getDurations().get(protectTimeIndex).name);

        // Capacity is shown as the raw number plus a unit suffix, with no list lookup; a capacity
        // of 2000 shows as "2000mAH".
        designCapacityItem.setValueText(settings.capacity + "mAH");

        beepSwitch.setChecked(settings.beepSwitch);

        // Each dependent row is enabled only while its switch is on, matching what
        // onCheckedChanged does on later toggles.
        temperatureSwitch.setChecked(settings.temSwitch);
        cutoffTemperatureItem.setValueEnabled(settings.temSwitch);

        protectSwitch.setChecked(settings.protectSwitch);
        protectTimeItem.setValueEnabled(settings.protectSwitch);

        capacitySwitch.setChecked(settings.capacitySwitch);
        designCapacityItem.setValueEnabled(settings.capacitySwitch);
        /**
         * register listeners
         */
        beepSwitch.setOnCheckedChangeListener(this);
        temperatureSwitch.setOnCheckedChangeListener(this);
        protectSwitch.setOnCheckedChangeListener(this);
        capacitySwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Builds the picker on the first call and returns the same instance afterwards.
     */
    public OptionsPickerView<PickItem> getPickerView() {
        if (pickerView == null) {
            FragmentActivity context = getActivity();
            OnOptionsSelectListener selectListener = new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int pickOption1, int pickOption2, int pickOption3, View view) {
                    // The view reported with the selection is the row the picker was opened for;
                    // its id selects which list pickOption1 indexes and which settings field it
                    // updates. For example, on chemistryItem with pickOption1 = 2, the third
                    // low-voltage entry's name is shown and its value stored in lipoVoltage.
                    if (view.getId() == R.id.chemistryItem) {
                        lipoVoltageIndex = pickOption1;
                        lipoVoltageItem.setValueText(BatteryOptions.getInstance().getLowVoltages().get(pickOption1).name);
                        settings.lipoVoltage = BatteryOptions.getInstance().getLowVoltages().get(pickOption1).value;
                    } else if (view.getId() == R.id.capacityItem) {
                        lihvVoltageIndex = pickOption1;
                        lihvVoltageItem.setValueText(BatteryOptions.getInstance().getHighVoltages().get(pickOption1).name);
                        settings.lihvVoltage = BatteryOptions.getInstance().getHighVoltages().get(pickOption1).value;
                    } else if (view.getId() == R.id.voltageItem) {
                        niMhDtvIndex = pickOption1;
                        niMhDtvItem.setValueText(BatteryOptions.getInstance().getBalanceVoltages().get(pickOption1).name);
                        settings.niMhDtv = BatteryOptions.getInstance().getBalanceVoltages().get(pickOption1).value;
                    } else if (view.getId() == R.id.currentItem) {
                        niCdDtvIndex = pickOption1;
                        niCdDtvItem.setValueText(BatteryOptions.getInstance().getBalanceVoltages().get(pickOption1).name);
                        settings.niCdDtv = BatteryOptions.getInstance().getBalanceVoltages().get(pickOption1).value;
                    } else if (view.getId() == R.id.temperatureItem) {
                        cycleIntervalIndex = pickOption1;
                        cycleIntervalItem.setValueText(BatteryOptions.getInstance().getTimeMinutes().get(pickOption1).name);
                        settings.nixxCycleInterval = BatteryOptions.getInstance().getTimeMinutes().get(pickOption1).value;
                    } else if (view.getId() == R.id.cycleItem) {
                        inputVoltageIndex = pickOption1;
                        inputVoltageItem.setValueText(BatteryOptions.getInstance().getChargeVoltages().get(pickOption1).name);
                        settings.inputVoltage = BatteryOptions.getInstance().getChargeVoltages().get(pickOption1).value;
                    } else if (view.getId() == R.id.modeItem) {
                        cutoffTemperatureIndex = pickOption1;
                        cutoffTemperatureItem.setValueText(BatteryOptions.getInstance().getTemperatures().get(pickOption1).name);
                        settings.tem = BatteryOptions.getInstance().getTemperatures().get(pickOption1).value;
                    } else if (view.getId() == R.id.levelItem) {
                        protectTimeIndex = pickOption1;
                        protectTimeItem.setValueText(BatteryOptions.getInstance().getDurations().get(pickOption1).name);
                        settings.protectTime = BatteryOptions.getInstance().getDurations().get(pickOption1).value;
                    }
                    // Runs after any branch, so every confirmed pick sends the full settings even
                    // if the id matched no row.
                    sendSettings(settings);
                }
            };
            // Single-column use: only the first option index is read in the select listener and
            // the labels for the other columns are left empty.
            PickerOptions options = new PickerOptions(1);
            options.context = context;
            options.optionsSelectListener = selectListener;
            options.textContentTitle = "";
            options.textSizeContent = 15;
            options.textColorCenter = Color.BLACK;
            options.textColorTitle = Color.WHITE;
            options.dividerColor = Color.DKGRAY;
            options.textColorOut = Color.LTGRAY;
            options.bgColorTitle = Color.WHITE;
            options.bgColorWheel = Color.WHITE;
            options.textColorButton = getResources().getColor(2131034168);
            // Touches outside the picker do not close it, so it is closed only through its own
            // buttons.
            options.outSideCancelable = false;
            options.label1 = "";
            options.label2 = "";
            options.label3 = "";
            options.cyclic = false;
            options.outSideColor = 1711276032;
            // The picker is attached to the activity's content view, which must exist when this is
            // first called.
            options.decorView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            pickerView = new OptionsPickerView<>(options);
            // Resets the wheel to the first position on every dismissal, so the next opening
            // starts at index 0 unless the caller selects another position before showing it.
            pickerView.onDismissListener = new OnDismissListener() {
                @Override
                public void onDismiss(Object o) {
                    pickerView.setSelectOptions(0, 0, 0);
                }
            };
        }
        return pickerView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so entries from the hosting activity or other fragments do not
        // stay alongside this fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.setting, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the other activity for the one matching item but still passes every item to the
        // superclass, whose return value is used.
        if (item.getItemId() == R.id.action_other) {
            startActivity(new Intent(getActivity(), OtherActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here pairs with unregister in onDestroyView; EventBus rejects a second
        // register of the same subscriber, so a recreated view relies on that unregister having
        // run.
        EventBus.getDefault().register(this);
        // Without this the menu callbacks above are not invoked for this fragment.
        this.setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_setting, container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The row fields are bound to layout ids by position in the layout, so the picker listener
        // and onCheckedChanged must compare against these same ids.
        titleText = view.findViewById(R.id.titleText);

        lipoVoltageItem = view.findViewById(R.id.chemistryItem);
        lihvVoltageItem = view.findViewById(R.id.capacityItem);
        niMhDtvItem = view.findViewById(R.id.voltageItem);
        niCdDtvItem = view.findViewById(R.id.currentItem);
        cycleIntervalItem = view.findViewById(R.id.temperatureItem);
        inputVoltageItem = view.findViewById(R.id.cycleItem);
        cutoffTemperatureItem = view.findViewById(R.id.modeItem);
        protectTimeItem = view.findViewById(R.id.levelItem);
        designCapacityItem = view.findViewById(R.id.designCapacityItem);
        beepSwitch = view.findViewById(R.id.notifySwitch);
        temperatureSwitch = view.findViewById(R.id.mainSwitch);
        protectSwitch = view.findViewById(R.id.lowPowerSwitch);
        capacitySwitch = view.findViewById(R.id.coolingSwitch);
        scanView = view.findViewById(R.id.avatarView);
        deviceInfoItem = view.findViewById(R.id.deviceInfoItem);

        // Fresh objects are made for the first view so bindSettings in onViewStateRestored, which
        // runs after this, never sees null fields. A later view keeps what the charger sent.
        if (settings == null) {
            settings = new DeviceSetting();
        }
        if (deviceInfo == null) {
            deviceInfo = new DeviceVersion();
        }
        // Until a DeviceVersion event arrives, this shows whatever versionStr a freshly made
        // DeviceVersion holds.
        deviceInfoItem.setValueText(deviceInfo.versionStr);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Binds values before the click listeners are attached; this callback runs for every new
        // view, so the rows are refilled from the held settings each time.
        bindSettings();
        // Each listener receives this fragment, giving it access to the public rows, settings and
        // picker.
        scanView.setOnClickListener(new ScanClickListener(this));
        titleText.setOnClickListener(new EditNameClickListener(this));
        lipoVoltageItem.setValueClickListener(new FirstSectionClickListener(this));
        lihvVoltageItem.setValueClickListener(new SecondSectionClickListener(this));
        niMhDtvItem.setValueClickListener(new ThirdSectionClickListener(this));
        niCdDtvItem.setValueClickListener(new FourthSectionClickListener(this));
        cycleIntervalItem.setValueClickListener(new FifthSectionClickListener(this));
        inputVoltageItem.setValueClickListener(new SixthSectionClickListener(this));
        cutoffTemperatureItem.setValueClickListener(new SeventhSectionClickListener(this));
        protectTimeItem.setValueClickListener(new ListSelectClickListener(this));
        designCapacityItem.setValueClickListener(new CapacityDialogClickListener(this));
        deviceInfoItem.setValueClickListener(new FirmwareCheckClickListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery once the views are gone, since both event handlers write to views.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The beep switch controls no row, so only its flag changes.
        if (buttonView.getId() == R.id.notifySwitch) {
            settings.beepSwitch = isChecked;
        } else if (buttonView.getId() == R.id.mainSwitch) {
            settings.temSwitch = isChecked;
            cutoffTemperatureItem.setValueEnabled(isChecked);
        } else if (buttonView.getId() == R.id.lowPowerSwitch) {
            settings.protectSwitch = isChecked;
            protectTimeItem.setValueEnabled(isChecked);
        } else if (buttonView.getId() == R.id.coolingSwitch) {
            settings.capacitySwitch = isChecked;
            designCapacityItem.setValueEnabled(isChecked);
        }
        // Sends after any toggle, even for an id that matched no branch.
        sendSettings(settings);
    }

    /**
     * MAIN mode delivers on the UI thread, which the view updates in bindSettings require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceSetting settings) {
        // Holds a new DeviceSetting built from the event instead of the posted object, so later
        // edits here change only this fragment's instance.
        this.settings = new DeviceSetting(settings);
        bindSettings();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceVersion version) {
        deviceInfo = version;
        deviceInfoItem.setValueText(version.versionStr);
    }
}
