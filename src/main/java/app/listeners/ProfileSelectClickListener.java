/*
 * Click handler that opens a two-level picker of battery type and cell count for the feedback
 * profile. It finds the index of feedbackType among the battery types, then the index of
 * feedbackNum inside that type's limited count list. It shows the picker for the feedback type
 * view.
 */
package app.listeners;

import android.view.View;

import com.valdalix.charger.program.EditMoreActivity;

import app.battery.data.BatteryOptions;
import app.charger.model.BatteryNum;
import app.charger.model.BatteryType;

import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.List;

public class ProfileSelectClickListener implements View.OnClickListener {

    public final EditMoreActivity activity;

    public ProfileSelectClickListener(EditMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final int checkedOne = BatteryOptions.getInstance().getBatteryTypes().indexOf(BatteryType.fromValue(activity.setting.feedbackType));
        // The second lookup uses the sublist chosen by the first index. For example, type index 1
        // searches the second limited list. A value that matches no entry gives -1 from indexOf.
        final int checkedTwo = ((List) BatteryOptions.getInstance().getLimitedBatteryNums().get(checkedOne)).indexOf(BatteryNum.fromValue(activity.setting.feedbackNum));
        // 预先选中两级选项
        OptionsPickerView pickerDialog = activity.getPickerDialog();
        // The preselected indices are set before the two-level lists are passed with setPicker.
        pickerDialog.setSelectOptions(checkedOne, checkedTwo);
        activity.pickerDialog.setPicker(BatteryOptions.getInstance().getBatteryTypes(), BatteryOptions.getInstance().getLimitedBatteryNums(), null);
        activity.pickerDialog.show(activity.feedbackTypeView);
    }
}
