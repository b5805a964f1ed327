/*
 * Tracks a firmware file download started by FirmwareDownloadConsumer. onStart shows a loading
 * popup that a tap outside cannot close but the back button can. On completion the saved path and
 * the expected MD5 are stored in the private "config" preferences and the firmware update starts
 * with that file. On error the popup closes and a download-failed toast appears. Byte progress is
 * ignored.
 */
package app.setting.click;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.valdalix.charger.R;
import com.valdalix.charger.setting.SettingFragment;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

/**
 * 固件下载回调函数
 *
 */
public class FirmwareDownloadCallback extends DownloadProgressCallBack<String> {

    public final FirmwareDownloadConsumer owner;
    /**
     * Created in onStart and dismissed in onComplete or onError, so both rely on onStart having
     * run first.
     */
    public LoadingPopupView loadingPopup;

    public FirmwareDownloadCallback(FirmwareDownloadConsumer owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void update(long bytesRead, long contentLength, boolean done) {
    }

    @Override
    public void onComplete(String path) {

        // Preferences are written only while the fragment is attached to an activity. The popup is
        // still dismissed and the update still starts either way.
        if (owner.fragment.getActivity() != null) {
            SharedPreferences sharedPreferences = owner.fragment.getActivity()
                    .getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("FirmwarePath", path);
            // This is the checksum passed in from the version info, not one computed from the
            // downloaded file.
            editor.putString("FirmwareMD5", owner.md5);
            editor.apply();
        }

        loadingPopup.dismiss();
        SettingFragment.startFirmwareUpdate(owner.fragment, path);
    }

    @Override
    public void onError(ApiException e) {
        loadingPopup.dismiss();
        Toast.makeText(owner.fragment.getActivity(), R.string.download_failed,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {

        FragmentActivity activity = owner.fragment.getActivity();
        String title = owner.fragment.getString(R.string.downloading);
        loadingPopup = new XPopup.Builder(activity)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(true)
                .asLoading(title);
        loadingPopup.show();
    }
}
