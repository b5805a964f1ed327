/*
 * Click handler that opens the options picker over the full current list. It preselects index
 * chargeCurrent minus one, so chargeCurrent 10 gives index 9, and shows the picker for the charge
 * current view.
 */
package app.listeners;

import android.view.View;

import com.valdalix.charger.program.EditMoreActivity;

import app.battery.data.BatteryOptions;

public class DecrementStepClickListener implements View.OnClickListener {

    public final EditMoreActivity activity;

    public DecrementStepClickListener(EditMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.getPickerDialog().setPicker(BatteryOptions.getInstance().getAmpsFull(), null, null);
        activity.getPickerDialog().setSelectOptions(activity.setting.chargeCurrent - 1);
        activity.pickerDialog.show(activity.chargeCurrentView);
    }
}
