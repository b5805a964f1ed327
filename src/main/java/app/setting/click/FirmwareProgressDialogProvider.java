/*
 * Supplies the progress dialog shown while the firmware version request runs. It is a plain
 * ProgressDialog on the fragment's activity with the search-firmware-version message, and a new
 * one is built on each getDialog call.
 */
package app.setting.click;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.valdalix.charger.R;
import com.valdalix.charger.setting.SettingFragment;
import com.zhouyou.http.subsciber.IProgressDialog;

/**
 * 固件版本对话框提供器
 *
 */
public class FirmwareProgressDialogProvider implements IProgressDialog {

    public final SettingFragment fragment;

    public FirmwareProgressDialogProvider(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Dialog getDialog() {
        ProgressDialog progressDialog = new ProgressDialog(fragment.getActivity());
        progressDialog.setMessage(fragment.getString(R.string.search_firmware_version));
        return progressDialog;
    }
}
