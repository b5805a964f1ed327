/*
 * Shows the detail fields of one ChargeSetting as rows, lets the user change each one through a
 * single shared wheel picker, and then either saves the setting or hands it back to the caller.
 * onCreate reads the setting and the PreSetting flag from the intent, binds the rows and gives
 * each row a click listener. It then calls refreshValues, which fills the row texts and hides the
 * rows that the chosen type and mode mask out. The picker built by getPickerDialog writes each
 * pick to both its row and the matching setting field. The menu action returns the setting as a
 * result in preset mode, or stamps its dates and inserts it through BatteryDao.
 */
package com.valdalix.charger.program;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.battery.data.BatteryDao;
import app.battery.data.BatteryOptions;
import app.listeners.PreSetClickListener;
import app.listeners.DecrementStepClickListener;
import app.listeners.ModeClickListener;
import app.listeners.DecrementCountClickListener;
import app.listeners.DecrementMaxClickListener;
import app.listeners.DeviceClickListener;
import app.listeners.DecrementLimitClickListener;
import app.listeners.ProfileSelectClickListener;
import app.event.Response;
import app.charger.model.BatteryNum;
import app.charger.model.BatteryType;
import app.charger.model.ChargeMode;
import app.charger.model.ChargeSetting;
import app.charger.model.CycleMode;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

import com.valdalix.charger.R;
import com.valdalix.charger.view.SettingItemView;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class EditMoreActivity extends AppCompatActivity {

    public static final int initialIndex = 0;
    /** Extras that ProgramFragment's edit item sends: the button type and the setting to edit. */
    public static final String EXTRA_BUTTON_TYPE = "argButtonType";
    /**
     * Same key that onCreate, onNewIntent and the preset result use for the parcelable setting,
     * since each of them passes ChargeSetting.class.getName() directly.
     */
    public static final String EXTRA_SETTING = ChargeSetting.class.getName();
    /**
     * Tracks the save subscription so onDestroy can cancel it; it is null once onDestroy has run.
     */
    public CompositeDisposable disposables;

    /**
     * The setting being edited. Picks are written straight into it, and this object is what gets
     * saved or returned.
     */
    public ChargeSetting setting;

    public SettingItemView batteryView;
    public SettingItemView chargeCurrentView;
    public SettingItemView dischargeCurrentView;
    public SettingItemView cycleCountView;
    public SettingItemView cycleModeView;
    public SettingItemView feedbackTypeView;
    public SettingItemView feedbackNumView;
    public SettingItemView voltageView;
    public SettingItemView repeakCountView;

    /**
     * Rows in the order the mask arrays are indexed: position i here is checked against entry i of
     * both masks, so reordering this list changes which row each mask entry hides.
     */
    public List<SettingItemView> itemViews;

    public OptionsPickerView pickerDialog;

    /**
     * True when the caller wants the setting back as a result rather than saved. It is read only
     * in onCreate.
     */
    public boolean preSetting = false;

    /**
     * Rewrites every row text from setting and then sets each row's visibility; onCreate and
     * onNewIntent call it once the setting is in place.
     */
    public final void refreshValues() {
        String type = BatteryType.fromValue(setting.batteryType).name;

        String num;
        // A DJI type shows the count name alone, while any other type puts the edit_series string
        // in front of it; the title reads as type, a space, then the count text.
        if (BatteryType.fromValue(setting.batteryType) == BatteryType.DJI) {
            num = BatteryNum.fromValue(setting.batteryNum).name;
        } else {
            num = this.getString(R.string.edit_series) + BatteryNum.fromValue(setting.batteryNum).name;
        }

        batteryView.setTitleText(type + " " + num);
        batteryView.setValueText(ChargeMode.fromValue(setting.chargeMode).name);

        // Stored currents, counts and voltages are one-based positions in their BatteryOptions
        // lists, so a stored 3 shows the entry at index 2, and a stored 0 would make get(-1)
        // throw.
        chargeCurrentView.setValueText(BatteryOptions.getInstance().getAmpsFull().get(setting.chargeCurrent - 1).name);

        // In feedback-discharge mode this row shows the feedback current taken from the full amps
        // list; in other modes it shows the discharge current from the short list.
        if (ChargeMode.fromValue(setting.chargeMode) == ChargeMode.FBDCHG) {
            dischargeCurrentView.setValueText(BatteryOptions.getInstance().getAmpsFull().get(setting.feedbackCurrent - 1).name);
        } else {
            dischargeCurrentView.setValueText(BatteryOptions.getInstance().getAmpsShort().get(setting.dischargeCurrent - 1).name);
        }

        cycleCountView.setValueText(BatteryOptions.getInstance().getCellCounts().get(setting.cycleCount - 1).name);
        cycleModeView.setValueText(CycleMode.fromValue(setting.cycleMode).name);

        feedbackTypeView.setValueText(BatteryType.fromValue(setting.feedbackType).name);
        feedbackNumView.setValueText(BatteryNum.fromValue(setting.feedbackNum).name);
        voltageView.setValueText(BatteryOptions.getInstance().getVoltageScale().get(setting.voltage - 1).name);

        repeakCountView.setValueText(BatteryOptions.getInstance().getCellCounts().get(setting.repeakCount - 1).name);

        // In preset mode only positions 2, 3, 6 and 7 of itemViews (cycle count, cycle mode, voltage,
        // repeak count) may show, and even those stay hidden when their mask entry is set.
        if (preSetting) {
            batteryView.setVisibility(View.GONE);

            // Both arrays need at least itemViews.size() entries, because the loop reads masks[i]
            // and states[i] for every row.
            int[] masks = BatteryOptions.getChargeModeMask(setting);
            int[] states = BatteryOptions.getBatteryTypeMask(setting);
            for (int i = 0; i < itemViews.size(); i++) {
                if (i != 2
                        && i != 3
                        && i != 6
                        && i != 7) {
                    itemViews.get(i).setVisibility(View.GONE);
                    continue;
                }
                if (masks[i] != 0
                        || states[i] != 0) {
                    itemViews.get(i).setVisibility(View.GONE);
                    continue;
                }

                itemViews.get(i).setVisibility(View.VISIBLE);
            }
        } else {
            // Outside preset mode a row is shown unless either mask entry at its position is
            // non-zero; for example, a non-zero masks[4] hides the feedback type row.
            batteryView.setVisibility(View.VISIBLE);

            int[] masks = BatteryOptions.getChargeModeMask(setting);
            int[] states = BatteryOptions.getBatteryTypeMask(setting);
            for (int i = 0; i < itemViews.size(); i++) {
                if (masks[i] != 0
                        || states[i] != 0) {
                    itemViews.get(i).setVisibility(View.GONE);
                } else {
                    itemViews.get(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds the picker only on the first call and caches it in pickerDialog, so every row shares
     * one dialog and one select listener.
     */
    public OptionsPickerView getPickerDialog() {
        if (pickerDialog == null) {
            OnOptionsSelectListener pickListener = new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // v is the view the picker was shown for, and its id decides which list
                    // options1 indexes and which field receives that entry's value; for example,
                    // the cycle-count row with options1 = 0 stores getCellCounts().get(0).value.
                    if (v.getId() == R.id.setting_item_current) {
                        cycleCountView.setValueText(BatteryOptions.getInstance().getCellCounts().get(options1).name);
                        setting.cycleCount = BatteryOptions.getInstance().getCellCounts().get(options1).value;
                    } else if (v.getId() == R.id.setting_item_mode) {
                        cycleModeView.setValueText(BatteryOptions.getInstance().getCycleModes().get(options1).name);
                        setting.cycleMode = BatteryOptions.getInstance().getCycleModes().get(options1).value;
                    } else if (v.getId() == R.id.setting_item_protect) {
                        voltageView.setValueText(BatteryOptions.getInstance().getVoltageScale().get(options1).name);
                        setting.voltage = BatteryOptions.getInstance().getVoltageScale().get(options1).value;
                    } else if (v.getId() == R.id.setting_item_type
                            || v.getId() == R.id.setting_item_level) {
                        feedbackTypeView.setValueText(BatteryOptions.getInstance().getBatteryTypes().get(options1).name);
                        setting.feedbackType = BatteryOptions.getInstance().getBatteryTypes().get(options1).value;
                        feedbackNumView.setValueText(BatteryOptions.getInstance().getLimitedBatteryNums().get(options1).get(options2).name);
                        setting.feedbackNum = BatteryOptions.getInstance().getLimitedBatteryNums().get(options1).get(options2).value;
                    } else if (v.getId() == R.id.setting_item_capacity) { // Charge Current
                        chargeCurrentView.setValueText(BatteryOptions.getInstance().getAmpsFull().get(options1).name);
                        setting.chargeCurrent = BatteryOptions.getInstance().getAmpsFull().get(options1).value;
                    } else if (v.getId() == R.id.setting_item_discharge_current) {
                        // The field written depends on the current charge mode, matching how
                        // refreshValues picked this row's text.
                        if (ChargeMode.fromValue(setting.chargeMode) == ChargeMode.FBDCHG) { // Feedback Current
                            setting.feedbackCurrent = BatteryOptions.getInstance().getAmpsAll().get(options1).value;
                            dischargeCurrentView.setValueText(BatteryOptions.getInstance().getAmpsAll().get(options1).name);
                        } else {
                            // Discharge Current
                            setting.dischargeCurrent = BatteryOptions.getInstance().getAmpsShort().get(options1).value;
                            dischargeCurrentView.setValueText(BatteryOptions.getInstance().getAmpsShort().get(options1).name);
                        }
                    } else if (v.getId() == R.id.setting_item_limit) {
                        repeakCountView.setValueText(BatteryOptions.getInstance().getParallelCounts().get(options1).name);
                        setting.repeakCount = BatteryOptions.getInstance().getParallelCounts().get(options1).value;
                    }
                }
            };

            // picker configuration
            PickerOptions options = new PickerOptions(1);
            options.context = this;
            options.optionsSelectListener = pickListener;
            options.textContentTitle = "";
            options.textSizeContent = 15;
            options.textColorCenter = Color.BLACK;
            options.textColorTitle = Color.WHITE;
            options.dividerColor = Color.DKGRAY;
            options.textColorOut = Color.LTGRAY;
            options.bgColorTitle = Color.WHITE;
            options.bgColorWheel = Color.WHITE;
            options.textColorButton = getResources().getColor(2131034168);
            // Tapping outside the wheel does not close it, so the user has to confirm or cancel.
            options.outSideCancelable = false;
            options.label1 = "";
            options.label2 = "";
            options.label3 = "";
            options.cyclic = false;
            options.outSideColor = 0x66000000;
            // The picker is attached inside the activity's content view.
            options.decorView = getWindow().getDecorView().findViewById(android.R.id.content);
            pickerDialog = new OptionsPickerView<>(options);
            // Runs on the cached dialog, so resetting the selection to 0 affects every later
            // opening of the picker.
            pickerDialog.onDismissListener = new OnDismissListener() {
                @Override
                public void onDismiss(Object o) {
                    pickerDialog.setSelectOptions(0, 0, 0);
                }
            };
        }
        return pickerDialog;
    }

    /**
     * Order matters here: the setting and every row must be ready before the final refreshValues
     * call, which reads all of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_more);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        ImmersionBar.with(this)
                .transparentStatusBar()
                .titleBar(toolbar)
                .navigationBarColor(R.color.window_background)
                .autoDarkModeEnable(true)
                .init();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        disposables = new CompositeDisposable();

        // Defaults to false, so an intent without this extra, like one that passes false as
        // PreSetActivity does, leads to the save path.
        preSetting = getIntent().getBooleanExtra("PreSetting", false);

        // With no setting extra, a new default ChargeSetting is edited.
        setting = getIntent().getParcelableExtra(ChargeSetting.class.getName());
        if (setting == null) {
            setting = new ChargeSetting();
        }

        batteryView = findViewById(R.id.setting_item_battery);
        chargeCurrentView = findViewById(R.id.setting_item_capacity);
        dischargeCurrentView = findViewById(R.id.setting_item_discharge_current);
        cycleCountView = findViewById(R.id.setting_item_current);
        cycleModeView = findViewById(R.id.setting_item_mode);
        feedbackTypeView = findViewById(R.id.setting_item_type);
        feedbackNumView = findViewById(R.id.setting_item_level);
        voltageView = findViewById(R.id.setting_item_protect);
        repeakCountView = findViewById(R.id.setting_item_limit);

        //@formatter:off
        itemViews = new ArrayList<SettingItemView>(Arrays.asList(new SettingItemView[]{
                chargeCurrentView,
                dischargeCurrentView,
                cycleCountView,
                cycleModeView,
                feedbackTypeView,
                feedbackNumView,
                voltageView,
                repeakCountView
        }));
        //@formatter:on

        batteryView.setValueClickListener(new PreSetClickListener(this));
        // Each row gets its own listener built with this activity.
        cycleCountView.setValueClickListener(new DecrementCountClickListener(this));
        cycleModeView.setValueClickListener(new DeviceClickListener(this));
        voltageView.setValueClickListener(new DecrementLimitClickListener(this));
        // The type and level rows share one listener instance because a single pick sets both
        // fields.
        ProfileSelectClickListener typeLevelClickListener = new ProfileSelectClickListener(this);
        feedbackTypeView.setValueClickListener(typeLevelClickListener);
        feedbackNumView.setValueClickListener(typeLevelClickListener);
        chargeCurrentView.setValueClickListener(new DecrementStepClickListener(this));
        dischargeCurrentView.setValueClickListener(new ModeClickListener(this));
        repeakCountView.setValueClickListener(new DecrementMaxClickListener(this));

        refreshValues();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu_right item, which onOptionsItemSelected treats as confirm.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_edit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The container is set to null after dispose() so a save that subscribes later is not added to
        // it, since onSubscribe checks for null.
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the edited setting and drops any unsaved picks. preSetting keeps the value read
        // in onCreate. With no setting passed in, a new default one is edited, as in onCreate.
        setting = intent.getParcelableExtra(ChargeSetting.class.getName());
        if (setting == null) {
            setting = new ChargeSetting();
        }

        refreshValues();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without saving, and menu_right either returns the setting or saves it; every
        // branch still returns the superclass result.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_right) {
            if (preSetting) {
                // Preset mode returns the edited setting to the caller under result code 66 and
                // does not store it.
                Intent intent = new Intent();
                intent.putExtra(ChargeSetting.class.getName(), setting);
                setResult(66, intent);
                finish();
            } else {
                // A setting with no settingId gets a creation date, and updateDate is stamped on
                // every save.
                if (setting.settingId == null) {
                    setting.createDate = new Date();
                }
                setting.updateDate = new Date();
                BatteryDao.getInstance().insert(setting).subscribe(new Observer<ChargeSetting>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // Once onDestroy has run, the disposable is not added to the container and
                        // stays untracked.
                        if (disposables != null && !disposables.isDisposed()) {
                            disposables.add(disposable);
                        }
                    }

                    @Override
                    public void onNext(@NonNull ChargeSetting chargeSetting) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure the activity stays open, and setting keeps the user's edits.
                        Toast.makeText(EditMoreActivity.this, R.string.battery_add_error_hint, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // Only a completed insert posts Response(0) on the default EventBus and
                        // closes the screen; onNext ignores the emitted setting.
                        EventBus.getDefault().post(new Response(0));
                        finish();
                    }
                });
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
