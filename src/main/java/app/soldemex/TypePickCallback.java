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
    public void onItemChanged(int itemFirst, int itemSec, int itemThird,
                              BatteryType firstEnum, BatteryNum secEnum, ChargeMode thirdEnum) {
        // Only the enum values are stored and the item indices are ignored; chargeSetting is
        // changed in place, so it must be non-null.
        fragment.chargeSetting.batteryType = firstEnum.value;
        fragment.chargeSetting.batteryNum = secEnum.value;
        fragment.chargeSetting.chargeMode = thirdEnum.value;
    }
}
