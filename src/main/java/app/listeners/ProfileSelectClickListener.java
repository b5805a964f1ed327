package app.listeners;

import android.view.View;

import com.valdalix.charger.program.EditMoreActivity;

import app.battery.data.BatteryOptions;
import app.charger.model.BatteryNum;
import app.charger.model.BatteryType;

import java.util.List;

public class ProfileSelectClickListener implements View.OnClickListener {

    public final EditMoreActivity activity;

    public ProfileSelectClickListener(EditMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final int checkedOne = BatteryOptions.getInstance().getBatteryTypes().indexOf(BatteryType.fromValue(activity.setting.feedbackType));
        // The second-level list depends on the first choice, so checkedTwo is looked up in the
        // group at checkedOne. A checkedOne of -1 makes get throw.
        final int checkedTwo = ((List) BatteryOptions.getInstance().getBatteryNumGroups().get(checkedOne)).indexOf(BatteryNum.fromValue(activity.setting.feedbackNum));
        // 预先选中两级选项
        b.b.a.d.e_2 pickerDialog = activity.getPickerDialog();
        b.b.a.b.a_2 pickerOptions = pickerDialog.e;
        // The preselected indices are written into the dialog options before the two-level lists
        // are passed with f.
        pickerOptions.e = checkedOne;
        pickerOptions.f = checkedTwo;
        pickerDialog.e();
        activity.pickerDialog.f(BatteryOptions.getInstance().getBatteryTypes(), BatteryOptions.getInstance().getBatteryNumGroups(), null);
        activity.pickerDialog.d(activity.typeView);
    }
}
