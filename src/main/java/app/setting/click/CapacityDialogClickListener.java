/*
 * Opens the battery capacity dialog when its view is clicked. The owning setting fragment is set
 * as the dialog's listener, and the dialog is shown in that fragment's child fragment manager
 * under the fixed tag "capcityDialogFragment".
 */
package app.setting.click;

import android.view.View;

import com.valdalix.charger.dialogfragment.CapcityDialogFragment;
import com.valdalix.charger.setting.SettingFragment;

/**
 * 电池容量点击监听器
 *
 */
public class CapacityDialogClickListener implements View.OnClickListener {

    public final SettingFragment fragment;

    public CapacityDialogClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CapcityDialogFragment capcityDialogFragment = new CapcityDialogFragment();
        capcityDialogFragment.listener = fragment;
        capcityDialogFragment.show(fragment.getChildFragmentManager(),
                "capcityDialogFragment");
    }
}
