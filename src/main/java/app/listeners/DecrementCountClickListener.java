/*
 * Click handler that opens the options picker over the cell count list and shows it for the cycle
 * count view.
 */
package app.listeners;

import android.view.View;

import com.valdalix.charger.program.EditMoreActivity;

import app.battery.data.BatteryOptions;

public class DecrementCountClickListener implements View.OnClickListener {

    public final EditMoreActivity activity;

    public DecrementCountClickListener(EditMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The preselected index is cycleCount minus one. For example, cycleCount 3 selects index
        // 2.
        final int lastCount = activity.setting.cycleCount - 1;
        activity.getPickerDialog().setPicker(BatteryOptions.getInstance().getCellCounts(), null, null);
        activity.getPickerDialog().setSelectOptions(lastCount);
        activity.pickerDialog.show(activity.cycleCountView);
    }
}
