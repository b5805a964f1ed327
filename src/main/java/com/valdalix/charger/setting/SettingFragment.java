package com.valdalix.charger.setting;

import android.content.Intent;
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
    public SettingItemView chemistryItem;
    public SettingItemView capacityItem;
    public SettingItemView voltageItem;
    public SettingItemView currentItem;
    public SettingItemView temperatureItem;
    public SettingItemView cycleItem;
    public SettingItemView modeItem;
    public SettingItemView levelItem;
    public SettingItemView designCapacityItem;
    public SettingItemView deviceInfoItem;
    public Switch notifySwitch;
    public Switch mainSwitch;
    public Switch lowPowerSwitch;
    public Switch coolingSwitch;

    public TextView titleText;
    public ImageView avatarView;

    public OptionsPickerView<PickItem> pickerView;
    public DeviceSetting settings;
    public DeviceVersion deviceInfo;

    /**
     * The name travels alongside the buffer in the Packet rather than inside the 20 bytes.
     */
    public static void sendName(SettingFragment fragment, String name) {
        byte[] writeBuffer = new byte[20];
        // packet header
        writeBuffer[0] = -69;
        // command: device name
        writeBuffer[1] = 17;
        // The checksum covers the header and command bytes set just above.
        AppUtils.addChecksum(writeBuffer);
        EventBus.getDefault().post(new Packet(writeBuffer, name));
    }

    /**
     * Builds the 20-byte settings packet and posts it on the EventBus. Bytes past the last field
     * stay zero apart from what addChecksum writes.
     */
    public final void sendSettings(DeviceSetting setting) {
        byte[] writeBuffer = new byte[20];
        // packet header
        writeBuffer[0] = -69;
        // command: settings
        writeBuffer[1] = 8;
        // A (byte) cast keeps only the low 8 bits, so each field must fit in one byte, e.g. 300
        // would go out as 44.
        writeBuffer[2] = (byte) setting.lipoVoltage;
        writeBuffer[3] = (byte) setting.lihvVoltage;
        writeBuffer[4] = (byte) setting.niMhDtv;
        writeBuffer[5] = (byte) setting.niCdDtv;
        writeBuffer[6] = (byte) (setting.temSwitch ? 1 : 0);
        writeBuffer[7] = (byte) setting.tem;
        writeBuffer[8] = (byte) setting.nixxCycleInterval;
        writeBuffer[9] = (byte) (setting.protectSwitch ? 1 : 0);
        writeBuffer[10] = (byte) setting.protectTime;
        writeBuffer[11] = (byte) (setting.capacitySwitch ? 1 : 0);
        // Only the first two bytes of the converted capacity are sent.
        byte[] capcsity = AppUtils.intToBytes(setting.capacity);
        writeBuffer[12] = capcsity[0];
        writeBuffer[13] = capcsity[1];
        writeBuffer[14] = (byte) (setting.beepSwitch ? 1 : 0);
        writeBuffer[15] = (byte) setting.inputVoltage;
        // The checksum must be added after every field is written; any later change to the buffer
        // would not be covered.
        AppUtils.addChecksum(writeBuffer);
        EventBus.getDefault().post(new Packet(writeBuffer));
    }

    public int chemistryIndex;
    public int capacityIndex;
    public int voltageIndex;
    public int currentIndex;
    public int temperatureIndex;
    public int cycleIndex;
    public int modeIndex;
    public int levelIndex;
    public static final int DEFAULT_INDEX = 0;

    /**
     * Shows the current settings on every row and switch. Each received value must appear in its
     * option list; otherwise indexOf returns -1 and get(-1) throws IndexOutOfBoundsException.
     */
    public final void bindSettings() {
        /**
         * unregister listeners
         */
        notifySwitch.setOnCheckedChangeListener(null);
        // Listeners are detached first because setChecked fires OnCheckedChangeListener, which
        // would send the settings just received straight back to the device.
        mainSwitch.setOnCheckedChangeListener(null);
        lowPowerSwitch.setOnCheckedChangeListener(null);
        coolingSwitch.setOnCheckedChangeListener(null);

        titleText.setText(settings.name);

        // The probe item has an empty name, so the match depends on PickItem.equals not comparing
        // names.
        chemistryIndex =
                BatteryOptions.getInstance().getLowVoltages().indexOf(new PickItem(settings.lipoVoltage, ""));
        chemistryItem.setValueText(BatteryOptions.getInstance().getLowVoltages().get(chemistryIndex).name);

        capacityIndex =
                BatteryOptions.getInstance().getHighVoltages().indexOf(new PickItem(settings.lihvVoltage, ""));
        capacityItem.setValueText(BatteryOptions.getInstance().getHighVoltages().get(capacityIndex).name);

        voltageIndex =
                BatteryOptions.getInstance().getBalanceVoltages().indexOf(new PickItem(settings.niMhDtv, ""));
        voltageItem.setValueText(BatteryOptions.getInstance().getBalanceVoltages().get(voltageIndex).name);

        // Uses the same balance voltage list as the row above, so both rows share one set of
        // options and indices.
        currentIndex =
                BatteryOptions.getInstance().getBalanceVoltages().indexOf(new PickItem(settings.niCdDtv, ""));
        currentItem.setValueText(BatteryOptions.getInstance().getBalanceVoltages().get(currentIndex).name);

        temperatureIndex =
                BatteryOptions.getInstance().getTimeMinutes().indexOf(new PickItem(settings.nixxCycleInterval, ""));
        temperatureItem.setValueText(BatteryOptions.getInstance().getTimeMinutes().get(temperatureIndex).name);

        cycleIndex =
                BatteryOptions.getInstance().getChargeVoltages().indexOf(new PickItem(settings.inputVoltage, ""));
        cycleItem.setValueText(BatteryOptions.getInstance().getChargeVoltages().get(cycleIndex).name);

        modeIndex =
                BatteryOptions.getInstance().getTemperatures().indexOf(new PickItem(settings.tem, ""));
        modeItem.setValueText(BatteryOptions.getInstance().getTemperatures().get(modeIndex).name);

        levelIndex =
                BatteryOptions.getInstance().getDurations().indexOf(new PickItem(settings.protectTime, ""));
        levelItem.setValueText(BatteryOptions.getInstance().getDurations().get(levelIndex).name);

        // Shows the raw number with a unit suffix, e.g. capacity 2200 gives "2200mAH".
        designCapacityItem.setValueText(settings.capacity + "mAH");

        notifySwitch.setChecked(settings.beepSwitch);

        mainSwitch.setChecked(settings.temSwitch);
        // Each dependent row is enabled only while its switch is on; onCheckedChanged keeps the
        // same pairing.
        modeItem.setValueEnabled(settings.temSwitch);

        lowPowerSwitch.setChecked(settings.protectSwitch);
        levelItem.setValueEnabled(settings.protectSwitch);

        coolingSwitch.setChecked(settings.capacitySwitch);
        designCapacityItem.setValueEnabled(settings.capacitySwitch);
        /**
         * register listeners
         */
        notifySwitch.setOnCheckedChangeListener(this);
        mainSwitch.setOnCheckedChangeListener(this);
        lowPowerSwitch.setOnCheckedChangeListener(this);
        coolingSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Creates the picker once and reuses it on later calls; it needs an attached activity the
     * first time.
     */
    public OptionsPickerView<PickItem> getPickerView() {
        if (pickerView == null) {
            FragmentActivity context = getActivity();
            OnOptionsSelectListener selectListener = new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int pickOption1, int pickOption2, int pickOption3, View view) {
                    if (view.getId() == R.id.chemistryItem) {
                        chemistryIndex = pickOption1;
                        chemistryItem.setValueText(BatteryOptions.getInstance().getLowVoltages().get(pickOption1).name);
                        settings.lipoVoltage = BatteryOptions.getInstance().getLowVoltages().get(pickOption1).value;
                    } else if (view.getId() == R.id.capacityItem) {
                        capacityIndex = pickOption1;
                        capacityItem.setValueText(BatteryOptions.getInstance().getHighVoltages().get(pickOption1).name);
                        settings.lihvVoltage = BatteryOptions.getInstance().getHighVoltages().get(pickOption1).value;
                    } else if (view.getId() == R.id.voltageItem) {
                        voltageIndex = pickOption1;
                        voltageItem.setValueText(BatteryOptions.getInstance().getBalanceVoltages().get(pickOption1).name);
                        settings.niMhDtv = BatteryOptions.getInstance().getBalanceVoltages().get(pickOption1).value;
                    } else if (view.getId() == R.id.currentItem) {
                        currentIndex = pickOption1;
                        currentItem.setValueText(BatteryOptions.getInstance().getBalanceVoltages().get(pickOption1).name);
                        settings.niCdDtv = BatteryOptions.getInstance().getBalanceVoltages().get(pickOption1).value;
                    } else if (view.getId() == R.id.temperatureItem) {
                        temperatureIndex = pickOption1;
                        temperatureItem.setValueText(BatteryOptions.getInstance().getTimeMinutes().get(pickOption1).name);
                        settings.nixxCycleInterval = BatteryOptions.getInstance().getTimeMinutes().get(pickOption1).value;
                    } else if (view.getId() == R.id.cycleItem) {
                        cycleIndex = pickOption1;
                        cycleItem.setValueText(BatteryOptions.getInstance().getChargeVoltages().get(pickOption1).name);
                        settings.inputVoltage = BatteryOptions.getInstance().getChargeVoltages().get(pickOption1).value;
                    } else if (view.getId() == R.id.modeItem) {
                        modeIndex = pickOption1;
                        modeItem.setValueText(BatteryOptions.getInstance().getTemperatures().get(pickOption1).name);
                        settings.tem = BatteryOptions.getInstance().getTemperatures().get(pickOption1).value;
                    } else if (view.getId() == R.id.levelItem) {
                        levelIndex = pickOption1;
                        levelItem.setValueText(BatteryOptions.getInstance().getDurations().get(pickOption1).name);
                        settings.protectTime = BatteryOptions.getInstance().getDurations().get(pickOption1).value;
                    }
                    // Sends the whole settings block after any selection, even when no row id
                    // matched.
                    sendSettings(settings);
                }
            };
            PickerOptions options = new PickerOptions(1);
            options.context = context;
            options.optionsSelectListener = selectListener;
            options.textContentTitle = "";
            options.textSizeContent = 15;
            options.textColorCenter = -16777216;
            options.textColorTitle = -1;
            options.dividerColor = -12303292;
            options.textColorOut = -3355444;
            options.bgColorTitle = -1;
            options.bgColorWheel = -1;
            options.textColorButton = getResources().getColor(2131034168);
            options.outSideCancelable = false;
            options.label1 = "";
            options.label2 = "";
            options.label3 = "";
            options.cyclic = false;
            options.outSideColor = 1711276032;
            options.decorView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            pickerView = new OptionsPickerView<>(options);
            pickerView.onDismissListener = new OnDismissListener() {
                @Override
                public void onDismiss(Object o) {
                    OptionsPickerView<PickItem> pickerView = SettingFragment.this.pickerView;
                    pickerView.setSelectOptions(0, 0, 0);
                }
            };
        }
        return pickerView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu before inflating so items already in it are not shown twice.
        menu.clear();
        inflater.inflate(R.menu.setting, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_other) {
            startActivity(new Intent(getActivity(), OtherActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroyView, so events arrive only
        // while the view exists.
        EventBus.getDefault().register(this);
        this.setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_setting, container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = view.findViewById(R.id.titleText);

        chemistryItem = view.findViewById(R.id.chemistryItem);
        capacityItem = view.findViewById(R.id.capacityItem);
        voltageItem = view.findViewById(R.id.voltageItem);
        currentItem = view.findViewById(R.id.currentItem);
        temperatureItem = view.findViewById(R.id.temperatureItem);
        cycleItem = view.findViewById(R.id.cycleItem);
        modeItem = view.findViewById(R.id.modeItem);
        levelItem = view.findViewById(R.id.levelItem);
        designCapacityItem = view.findViewById(R.id.designCapacityItem);
        notifySwitch = view.findViewById(R.id.notifySwitch);
        mainSwitch = view.findViewById(R.id.mainSwitch);
        lowPowerSwitch = view.findViewById(R.id.lowPowerSwitch);
        coolingSwitch = view.findViewById(R.id.coolingSwitch);
        avatarView = view.findViewById(R.id.avatarView);
        deviceInfoItem = view.findViewById(R.id.deviceInfoItem);

        // Fresh objects are made for the first view so bindSettings in onViewStateRestored, which
        // runs after this, never sees null fields. A later view keeps what the charger sent.
        if (settings == null) {
            settings = new DeviceSetting();
        }
        if (deviceInfo == null) {
            deviceInfo = new DeviceVersion();
        }
        deviceInfoItem.setValueText(deviceInfo.versionStr);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after super restores view state, so the switches end up showing settings rather
        // than restored state, and since their listeners are still detached, the restore sends
        // nothing.
        bindSettings();
        avatarView.setOnClickListener(new ScanClickListener(this));
        titleText.setOnClickListener(new EditNameClickListener(this));
        chemistryItem.setValueClickListener(new FirstSectionClickListener(this));
        capacityItem.setValueClickListener(new SecondSectionClickListener(this));
        voltageItem.setValueClickListener(new ThirdSectionClickListener(this));
        currentItem.setValueClickListener(new FourthSectionClickListener(this));
        temperatureItem.setValueClickListener(new FifthSectionClickListener(this));
        cycleItem.setValueClickListener(new SixthSectionClickListener(this));
        modeItem.setValueClickListener(new SeventhSectionClickListener(this));
        levelItem.setValueClickListener(new ListSelectClickListener(this));
        designCapacityItem.setValueClickListener(new CapacityDialogClickListener(this));
        deviceInfoItem.setValueClickListener(new FirmwareCheckClickListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.notifySwitch) {
            settings.beepSwitch = isChecked;
        } else if (buttonView.getId() == R.id.mainSwitch) {
            settings.temSwitch = isChecked;
            modeItem.setValueEnabled(isChecked);
        } else if (buttonView.getId() == R.id.lowPowerSwitch) {
            settings.protectSwitch = isChecked;
            levelItem.setValueEnabled(isChecked);
        } else if (buttonView.getId() == R.id.coolingSwitch) {
            settings.capacitySwitch = isChecked;
            designCapacityItem.setValueEnabled(isChecked);
        }
        sendSettings(settings);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceSetting settings) {
        this.settings = new DeviceSetting(settings);
        bindSettings();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceVersion version) {
        deviceInfo = version;
        deviceInfoItem.setValueText(version.versionStr);
    }
}
