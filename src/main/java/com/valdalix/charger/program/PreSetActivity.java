/*
 * First step of creating or editing a charge setting, where the user picks battery type, cell
 * count and charge mode on a TypeCellModePickView. The activity seeds the picker with indices
 * found from the incoming setting, and onItemChanged copies each change back into setting. The
 * next button passes the setting to EditMoreActivity in save mode and closes this screen.
 */
package com.valdalix.charger.program;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.battery.data.BatteryOptions;
import app.charger.model.BatteryNum;
import app.charger.model.BatteryType;
import app.charger.model.ChargeMode;
import app.charger.model.ChargeSetting;

import com.valdalix.charger.R;
import com.valdalix.charger.view.TypeCellModePickView;
import com.gyf.immersionbar.ImmersionBar;

public class PreSetActivity extends AppCompatActivity implements TypeCellModePickView.OnItemChangedListener {

    public ChargeSetting setting;

    public TypeCellModePickView typePicker;
    public Button nextButton;

    @Override
    public void onItemChanged(int typeIndex, int cellIndex, int modeIndex, BatteryType batteryType, BatteryNum batteryNum, ChargeMode chargeMode) {
        // Stores the enums' values rather than the picker indices.
        setting.batteryType = batteryType.value;
        setting.batteryNum = batteryNum.value;
        setting.chargeMode = chargeMode.value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_set);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        ImmersionBar.with(this)
                .transparentBar()
                .titleBar(toolbar)
                .autoDarkModeEnable(true)
                .init();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        setting = getIntent().getParcelableExtra(ChargeSetting.class.getName());
        if (setting == null) {
            setting = new ChargeSetting();
        }

        typePicker = findViewById(R.id.presetItemTypePickView);
        nextButton = findViewById(R.id.presetNextButton);

        // The nested cell and mode lists are indexed by position in the types-with-DJI list, so
        // typeIndex has to be found first; a type absent from that list gives -1, which get(-1)
        // rejects with an exception.
        int typeIndex = BatteryOptions.getInstance().getBatteryTypesWithDji().indexOf(BatteryType.fromValue(setting.batteryType));
        int cellIndex = BatteryOptions.getInstance().getBatteryNums().get(typeIndex).indexOf(BatteryNum.fromValue(setting.batteryNum));
        int modeIndex = BatteryOptions.getInstance().getModes().get(typeIndex).indexOf(ChargeMode.fromValue(setting.chargeMode));
        typePicker.typeIndex = typeIndex;
        typePicker.cellIndex = cellIndex;
        typePicker.modeIndex = modeIndex;
        // Indices are assigned before refresh so the picker draws the current selection, and the
        // listener is attached only afterwards.
        typePicker.refresh();
        typePicker.setOnItemChangedListener(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PreSetActivity.this, EditMoreActivity.class);
                // PreSetting false makes EditMoreActivity save the setting itself, and finishing
                // here means that going back from the editor skips this screen.
                intent.putExtra("PreSetting", false);
                intent.putExtra(ChargeSetting.class.getName(), setting);
                startActivity(intent);
                finish();
            }
        });

        // True only for a setting that already has a settingId.
        typePicker.setNeedConfirmTypeAndCell(setting.settingId != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
