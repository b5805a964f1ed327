/*
 * Click handler that opens the options picker over the voltage scale list. It preselects index
 * voltage minus one, so voltage 5 selects index 4, and shows the picker for the voltage view.
 */
package app.listeners;

import android.view.View;

import com.valdalix.charger.program.EditMoreActivity;

import app.battery.data.BatteryOptions;

public class DecrementLimitClickListener implements View.OnClickListener {

    public final EditMoreActivity activity;

    public DecrementLimitClickListener(EditMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int lastLimit = activity.setting.voltage - 1;
        activity.getPickerDialog().setPicker(BatteryOptions.getInstance().getVoltageScale(), null, null);
        activity.getPickerDialog().setSelectOptions(lastLimit);
        activity.pickerDialog.show(activity.voltageView);
    }
}
