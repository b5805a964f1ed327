/*
 * Opens the device-name edit dialog when clicked. The owning setting fragment is set as its
 * listener, and the dialog is hosted by that fragment's child fragment manager under the tag
 * "EditNameDialog".
 */
package app.setting.click;

import android.view.View;

import com.valdalix.charger.dialogfragment.EditNameDialog;
import com.valdalix.charger.setting.SettingFragment;

/**
 * 编辑设备名称点击监听器
 *
 */
public class EditNameClickListener implements View.OnClickListener {

    public final SettingFragment fragment;

    public EditNameClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EditNameDialog editNameDialog = new EditNameDialog();
        editNameDialog.listener = fragment;
        editNameDialog.show(fragment.getChildFragmentManager(), "EditNameDialog");
    }
}
