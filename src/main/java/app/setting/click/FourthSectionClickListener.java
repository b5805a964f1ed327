/*
 * Fills the setting fragment's picker with the balance-voltage options, preselects niCdDtvIndex,
 * and shows the picker for niCdDtvItem. The list is reset on each click because the same
 * pickerView is reused by the other section listeners.
 */
package app.setting.click;

import android.view.View;

import app.battery.data.BatteryOptions;
import app.charger.model.PickItem;
import com.valdalix.charger.setting.SettingFragment;

import java.util.List;

public class FourthSectionClickListener implements View.OnClickListener {

    public final SettingFragment fragment;

    public FourthSectionClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        List<PickItem> list = BatteryOptions.getInstance().getBalanceVoltages();
        fragment.getPickerView().setPicker(list, null, null);
        fragment.pickerView.setSelectOptions(fragment.niCdDtvIndex);
        fragment.pickerView.show(fragment.niCdDtvItem);
    }

}
