package app.listeners;

import android.view.View;

import com.valdalix.charger.program.EditMoreActivity;

import app.battery.data.BatteryOptions;
import app.charger.model.CycleMode;

public class DeviceClickListener implements View.OnClickListener {

    public final EditMoreActivity activity;

    public DeviceClickListener(EditMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // indexOf returns -1 when the stored cycleMode matches no entry in the charge kinds list,
        // and that -1 is passed straight to setSelectOptions.
        final int lastMode = BatteryOptions.getInstance().getCycleModes().indexOf(CycleMode.fromValue(activity.setting.cycleMode));
        activity.getPickerDialog().setPicker(BatteryOptions.getInstance().getCycleModes(), null, null);
        activity.getPickerDialog().setSelectOptions(lastMode);
        activity.pickerDialog.show(activity.cycleModeView);
    }
}
