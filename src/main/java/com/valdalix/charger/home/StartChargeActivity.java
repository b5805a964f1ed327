/*
 * Lets the user adjust the currents and related values of a ChargeSetting and send it out as a
 * packet. onCreate takes the setting from the launching intent, or a fresh one, and refreshPickers
 * fills the three text views and sets up the picker according to chargeMode, installing a listener
 * that writes each picker change back into the shared chargeSetting field. The save button turns
 * that field into bytes with AppUtils.buildPacket, posts them on the default EventBus and closes
 * the screen. The options menu can open EditMoreActivity with request code 100, whose result
 * replaces chargeSetting, and onNewIntent swaps in a new setting and rebuilds the pickers.
 */
package com.valdalix.charger.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.battery.data.BatteryOptions;
import app.charger.model.BatteryNum;
import app.charger.model.BatteryType;
import app.charger.model.ChargeMode;
import app.charger.model.ChargeSetting;
import app.charger.model.PickItem;
import app.charger.core.picker.BatteryGroupChangeListener;
import app.charger.core.picker.BatteryTypeChangeListener;
import app.charger.core.picker.ChargeLevelChangeListener;
import app.event.Packet;
import core.util.common.AppUtils;

import com.valdalix.charger.R;
import com.valdalix.charger.program.EditMoreActivity;
import com.valdalix.charger.view.GTPickerView;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class StartChargeActivity extends AppCompatActivity {
    public TextView typeText, batteryNumText, modeText;
    /**
     * The one working copy: picker listeners change it in place, and saving, the menu mask check
     * and the more-options launch all read it.
     */
    public ChargeSetting chargeSetting;
    public Button saveButton;
    public GTPickerView picker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492917);

        Toolbar toolbar = findViewById(R.id.toolbar);
        typeText = findViewById(R.id.pre_battery_type_text);
        batteryNumText = findViewById(R.id.pre_battery_value_text);
        modeText = findViewById(R.id.pre_charge_mode_text);
        saveButton = findViewById(R.id.save_button);
        picker = findViewById(R.id.picker_view);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        ImmersionBar.with(this).transparentBar().titleBar(toolbar).autoDarkModeEnable(true).init();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // A missing "CHARGE_SETTING" extra yields null, so a default ChargeSetting is put in its
        // place; without it refreshPickers would see null and finish the activity at once.
        chargeSetting = getIntent().getParcelableExtra("CHARGE_SETTING");
        if (chargeSetting == null) {
            chargeSetting = new ChargeSetting();
        }
        // Must run after the views are bound above, since it writes into the three text views and
        // the picker.
        refreshPickers();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Serialises chargeSetting as it stands at click time, including every picker
                // change made since the screen opened.
                byte[] bytes = AppUtils.buildPacket(chargeSetting);
                EventBus.getDefault().post(new Packet(5, bytes));
                finish();
            }
        });

    }

    /**
     * Rebuilds the screen from chargeSetting: the text views show the names of its battery type,
     * battery count and charge mode, then one of four branches decides which fields the picker
     * edits. Each branch installs its own item-changed listener that copies the selected values
     * back into chargeSetting. A null setting closes the activity instead.
     */
    public final void refreshPickers() {
        if (chargeSetting == null) {
            finish();
            return;
        }
        typeText.setText(BatteryType.fromValue(chargeSetting.batteryType).name);
        batteryNumText.setText(BatteryNum.fromValue(chargeSetting.batteryNum).name);
        modeText.setText(ChargeMode.fromValue(chargeSetting.chargeMode).name);

        // Cycle mode uses two wheels, charge current from getAmpsFull and discharge current from
        // getAmpsShort; the third gets a null list and an empty label.
        if (chargeSetting.chargeMode == ChargeMode.CYCLE.value) {
            //充电的电流列表索引
            int cIndex = BatteryOptions.getInstance().getAmpsFull().indexOf(new PickItem(chargeSetting.chargeCurrent));
            //放电的电流列表索引
            int dIndex = BatteryOptions.getInstance().getAmpsShort().indexOf(new PickItem(chargeSetting.dischargeCurrent));
            picker.setLabels(getString(2131820602),
                    getString(2131820626)
                    , "");
            // The indices come from List.indexOf on a new PickItem, which matches through
            // PickItem.equals; a current that is not in the list gives -1 here.
            picker.setSelectOptions(cIndex, dIndex, 0);
            picker.setPicker(BatteryOptions.getInstance().getAmpsFull()
                    , BatteryOptions.getInstance().getAmpsShort(), null);
            picker.setOnItemChangedListener(new GTPickerView.OnItemChangedListener() {
                @Override
                public void onItemChanged(int verticalIdx, int levelIdx, int originIdx, Object vItem, Object lItem, Object oItem) {
                    //充电 放电电流
                    chargeSetting.chargeCurrent = ((PickItem) vItem).value;
                    chargeSetting.dischargeCurrent = ((PickItem) lItem).value;
                }
            });
        } else if (chargeSetting.chargeMode == ChargeMode.FBDCHG.value) {
            // Feedback mode uses three linked wheels for battery type, battery count and feedback
            // current, each seeded from the feedback fields of chargeSetting.
            picker.setLabels(getString(2131820660), getString(2131820659), getString(2131820626));
            //返回的是在列表中的索引
            int bTypeIndex = BatteryOptions.getInstance().getBatteryTypes().indexOf(BatteryType.fromValue(chargeSetting.feedbackType));
            // getLimitedBatteryNums() runs parallel to getBatteryTypes(): group i lists the counts
            // for type i. A feedbackType missing from the type list gives index -1, and get(-1)
            // throws IndexOutOfBoundsException.
            int bNumbIndex = BatteryOptions.getInstance().getLimitedBatteryNums().get(bTypeIndex).indexOf(BatteryNum.fromValue(chargeSetting.feedbackNum));
            int cIndex = BatteryOptions.getInstance().getAmpsAll().indexOf(new PickItem(chargeSetting.feedbackCurrent));
            picker.setSelectOptions(bTypeIndex, bNumbIndex, cIndex);

            // The wheels are set up one by one here: the second wheel shows only
            // listLevel.get(picker.firstIndex), the group of counts for the selected type.
            List<BatteryType> listVertical = BatteryOptions.getInstance().getBatteryTypes();
            List<List<BatteryNum>> listLevel = BatteryOptions.getInstance().getLimitedBatteryNums();
            List<PickItem> listOrigin = BatteryOptions.getInstance().getAmpsAll();
            //Vertical
            picker.firstWheel.setAdapter(new ArrayWheelAdapter(listVertical));
            // Positions are read from picker.firstIndex, secondIndex and thirdIndex, not from the
            // local indices computed above.
            picker.firstWheel.setCurrentItem(picker.firstIndex);

            //Level
            if (listLevel != null) {
                picker.secondWheel.setVisibility(View.VISIBLE);
                picker.secondWheel.setAdapter(new ArrayWheelAdapter(listLevel.get(picker.firstIndex)));
                picker.secondWheel.setCurrentItem(picker.secondIndex);
            } else {
                picker.secondLabel.setVisibility(View.GONE);
                picker.secondWheel.setVisibility(View.GONE);
            }

            //Origin
            if (listOrigin != null) {
                picker.thirdWheel.setAdapter(new ArrayWheelAdapter(listOrigin));
                picker.thirdWheel.setCurrentItem(picker.thirdIndex);
            } else {
                picker.thirdLabel.setVisibility(View.GONE);
                picker.thirdWheel.setVisibility(View.GONE);
            }

            // Each wheel gets its own selection listener built from the picker and all three
            // lists, with the list that wheel shows passed first.
            picker.firstWheel.setOnItemSelectedListener(new BatteryTypeChangeListener(picker,
                    listVertical, listLevel, listOrigin));
            picker.secondWheel.setOnItemSelectedListener(new BatteryGroupChangeListener(picker,
                    listLevel, listVertical, listOrigin));
            picker.thirdWheel.setOnItemSelectedListener(new ChargeLevelChangeListener(picker,
                    listOrigin, listVertical, listLevel));
            picker.setOnItemChangedListener(new GTPickerView.OnItemChangedListener() {
                @Override
                public void onItemChanged(int verticalIdx, int levelIdx, int originIdx, Object vItem, Object lItem, Object oItem) {
                    // The casts expect vItem, lItem and oItem to be a BatteryType, a BatteryNum
                    // and a PickItem; an item of any other type throws ClassCastException.
                    chargeSetting.feedbackType = ((BatteryType) vItem).value;
                    chargeSetting.feedbackNum = ((BatteryNum) lItem).value;
                    chargeSetting.feedbackCurrent = ((PickItem) oItem).value;
                }
            });
        } else if (chargeSetting.chargeMode == ChargeMode.DISCHARGE.value) {
            // Discharge mode uses one wheel over getAmpsShort for dischargeCurrent, with the other
            // labels blank.
            picker.setLabels(getString(2131820626), "", "");
            //放电的电流列表索引
            int dIndex = BatteryOptions.getInstance().getAmpsShort().indexOf(new PickItem(chargeSetting.dischargeCurrent));
            picker.setSelectOptions(dIndex, 0, 0);
            picker.setPicker(BatteryOptions.getInstance().getAmpsShort(), null, null);
            picker.setOnItemChangedListener(new GTPickerView.OnItemChangedListener() {
                @Override
                public void onItemChanged(int verticalIdx, int levelIdx, int originIdx, Object vItem, Object lItem, Object oItem) {
                    //放电电流
                    chargeSetting.dischargeCurrent = ((PickItem) vItem).value;
                }
            });
        } else {
            // Any other chargeMode lands here, and a single wheel over getAmpsFull edits
            // chargeCurrent only.
            picker.setLabels(getString(2131820602), "", "");
            //充电的电流列表索引
            int cIndex = BatteryOptions.getInstance().getAmpsFull().indexOf(new PickItem(chargeSetting.chargeCurrent));
            picker.setSelectOptions(cIndex, 0, 0);
            picker.setPicker(BatteryOptions.getInstance().getAmpsFull(), null, null);
            picker.setOnItemChangedListener(new GTPickerView.OnItemChangedListener() {
                @Override
                public void onItemChanged(int verticalIdx, int levelIdx, int originIdx, Object vItem, Object lItem, Object oItem) {
                    //充电电流
                    chargeSetting.chargeCurrent = ((PickItem) vItem).value;
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one onOptionsItemSelected passes when it opens EditMoreActivity;
        // result code 66 and non-null data are also required.
        if (requestCode == 100 && resultCode == 66 && data != null) {
            // Read under the same key, ChargeSetting's class name, that was used to send it; a
            // missing extra leaves chargeSetting null.
            chargeSetting = data.getParcelableExtra(ChargeSetting.class.getName());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same key as onCreate, but no default is put in here: a missing extra leaves
        // chargeSetting null, and refreshPickers then finishes the activity.
        chargeSetting = intent.getParcelableExtra("CHARGE_SETTING");
        refreshPickers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558402, menu);
        // Both masks are read at the same positions, so batteryMask must be at least as long as
        // modeMask wherever indices 2, 3, 6 or 7 are reached.
        int[] modeMask = BatteryOptions.getChargeModeMask(chargeSetting);
        int[] batteryMask = BatteryOptions.getBatteryTypeMask(chargeSetting);
        boolean visible = false;
        // Example: with a modeMask of length 3, only index 2 is checked; if modeMask[2] and
        // batteryMask[2] are both 0, the item shows. A modeMask shorter than 3 never shows it.
        for (int i = 0; i < modeMask.length; i++) {
            //第 2、3、6、7 项中有一项两个掩码都为 0 时才显示更多选项
            if ((i == 2 || i == 3 || i == 6 || i == 7) && (modeMask[i] == 0 && batteryMask[i] == 0)) {
                visible = true;
                break;
            }
        }
        // Decided each time this method runs, from chargeSetting as it stands then.
        menu.findItem(R.id.more).setVisible(visible);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the screen without posting anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.more) {
            Intent intent = new Intent(StartChargeActivity.this, EditMoreActivity.class);
            intent.putExtra(ChargeSetting.class.getName(), chargeSetting);
            intent.putExtra("PreSetting", true);
            // If an EditMoreActivity is already in the task, the activities above it are cleared
            // and that instance gets this intent through onNewIntent instead of a new one being
            // made.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 100);
        }
        return super.onOptionsItemSelected(item);
    }
}
