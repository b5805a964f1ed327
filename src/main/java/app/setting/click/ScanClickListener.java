/*
 * Opens ScanActivity when clicked. The intent is built from the fragment's activity but started
 * through the fragment's own startActivity, not the activity's.
 */
package app.setting.click;

import android.content.Intent;
import android.view.View;

import com.valdalix.charger.ScanActivity;
import com.valdalix.charger.setting.SettingFragment;

/**
 * 扫描按钮点击事件监听器
 *
 */
public class ScanClickListener implements View.OnClickListener {

    public final SettingFragment fragment;

    public ScanClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), ScanActivity.class);
        fragment.startActivity(intent);
    }
}
