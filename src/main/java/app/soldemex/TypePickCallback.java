/*
 * Picker callback that keeps the fragment's shared chargeSetting in step with the battery type,
 * cell count and charge mode the user selects.
 */
package app.soldemex;

import app.charger.model.BatteryNum;
import app.charger.model.BatteryType;
import app.charger.model.ChargeMode;

import com.valdalix.charger.home.NonChargeFragment;
import com.valdalix.charger.view.TypeCellModePickView;

public class TypePickCallback implements TypeCellModePickView.OnItemChangedListener {
    public final NonChargeFragment fragment;

    public TypePickCallback(NonChargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemChanged(int typeIndex, int cellIndex, int modeIndex,
                              BatteryType batteryType, BatteryNum batteryNum, ChargeMode chargeMode) {
        // Only each picked value's value field is stored and the three indices go unused, so
        // StartChargeClickListener later sends these latest picks.
        fragment.chargeSetting.batteryType = batteryType.value;
        fragment.chargeSetting.batteryNum = batteryNum.value;
        fragment.chargeSetting.chargeMode = chargeMode.value;
    }
}
