/*
 * Click handler that opens StartChargeActivity and passes along the fragment's current charge
 * setting.
 */
package app.soldemex;

import android.content.Intent;
import android.view.View;

import com.valdalix.charger.home.NonChargeFragment;
import com.valdalix.charger.home.StartChargeActivity;

public class StartChargeClickListener implements View.OnClickListener {
    public final NonChargeFragment fragment;

    public StartChargeClickListener(NonChargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), StartChargeActivity.class);
        // The receiving activity must read the same "CHARGE_SETTING" key, and the setting is
        // passed as an extra, so it travels as a serialized copy.
        intent.putExtra("CHARGE_SETTING", fragment.chargeSetting);
        fragment.startActivity(intent);
    }
}
