/*
 * Starts an online firmware version check when clicked. A versionInt of 0 in the fragment's device
 * info is treated as no device connected, and only a toast appears. Otherwise a GET request is
 * sent while a non-cancelable progress dialog shows, and FirmwareVersionCallback compares the
 * reply with that current version.
 */
package app.setting.click;

import android.view.View;
import android.widget.Toast;

import com.valdalix.charger.R;
import com.valdalix.charger.setting.SettingFragment;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.subsciber.IProgressDialog;

/**
 * 固件版本检查点击监听器
 *
 */
public class FirmwareCheckClickListener implements View.OnClickListener {

    public final SettingFragment fragment;

    public FirmwareCheckClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // 当前固件版本号
        int versionCode = fragment.deviceInfo.versionInt;

        // 网络请求地址
        final String url = "https://www.firmware.example/charger/json/firmwareVersion";

        if (versionCode == 0) {
            Toast.makeText(fragment.getActivity(), R.string.device_not_connected, Toast.LENGTH_SHORT).show();
        } else {
            IProgressDialog progressDialog = new FirmwareProgressDialogProvider(fragment);

            GetRequest getRequest = EasyHttp.get(url)
                    .cacheKey(url)
                    .cacheMode(CacheMode.FIRSTCACHE)   // 优先使用缓存
                    .cacheTime(30);

            FirmwareVersionCallback firmwareVersionCallback =
                    new FirmwareVersionCallback(fragment, progressDialog, true, false, versionCode);
            getRequest.execute(firmwareVersionCallback);
        }
    }

}
