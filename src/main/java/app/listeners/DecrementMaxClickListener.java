/*
 * Click handler that opens the options picker over the cell count list. It preselects index
 * repeakCount minus one, so repeakCount 2 gives index 1, and shows the picker for the repeak count
 * view.
 */
package app.listeners;

import android.view.View;

import com.valdalix.charger.program.EditMoreActivity;

import app.battery.data.BatteryOptions;

public class DecrementMaxClickListener implements View.OnClickListener {

    public final EditMoreActivity activity;

    public DecrementMaxClickListener(EditMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.getPickerDialog().setPicker(BatteryOptions.getInstance().getCellCounts(), null, null);
        activity.getPickerDialog().setSelectOptions(activity.setting.repeakCount - 1);
        activity.pickerDialog.show(activity.repeakCountView);
    }
}
