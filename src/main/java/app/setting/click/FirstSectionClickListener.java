/*
 * Fills the setting fragment's picker with the low-voltage options, preselects lipoVoltageIndex,
 * and shows the picker for lipoVoltageItem. Because the same pickerView serves several sections,
 * the list is reset on every click before the selection is applied.
 */
package app.setting.click;

import android.view.View;

import app.battery.data.BatteryOptions;
import app.charger.model.PickItem;
import com.valdalix.charger.setting.SettingFragment;

import java.util.List;

public class FirstSectionClickListener implements View.OnClickListener {

    public final SettingFragment fragment;

    public FirstSectionClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        List<PickItem> list = BatteryOptions.getInstance().getLowVoltages();
        fragment.getPickerView().setPicker(list, null, null);
        fragment.pickerView.setSelectOptions(fragment.lipoVoltageIndex);
        fragment.pickerView.show(fragment.lipoVoltageItem);
    }

}
