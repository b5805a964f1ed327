/*
 * Click handler for the discharge current field, whose list depends on the charge mode. In FBDCHG
 * mode it offers the full current list and preselects feedbackCurrent minus one. In any other mode
 * it offers the short list and preselects dischargeCurrent minus one. In both cases the picker is
 * shown for the discharge current view.
 */
package app.listeners;

import android.view.View;

import com.valdalix.charger.program.EditMoreActivity;

import app.battery.data.BatteryOptions;
import app.charger.model.ChargeMode;

public class ModeClickListener implements View.OnClickListener {

    public final EditMoreActivity activity;

    public ModeClickListener(EditMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final ChargeMode chargeMode = ChargeMode.fromValue(activity.setting.chargeMode);
        if (chargeMode == ChargeMode.FBDCHG) {
            activity.getPickerDialog().setPicker(BatteryOptions.getInstance().getAmpsFull(), null, null);
            activity.getPickerDialog().setSelectOptions(activity.setting.feedbackCurrent - 1);
        } else {
            activity.getPickerDialog().setPicker(BatteryOptions.getInstance().getAmpsShort(), null, null);
            activity.pickerDialog.setSelectOptions(activity.setting.dischargeCurrent - 1);
        }
        activity.pickerDialog.show(activity.dischargeCurrentView);
    }
}
