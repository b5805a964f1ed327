package app.setting.click;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.valdalix.charger.R;
import com.valdalix.charger.setting.SettingFragment;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import b.h.b.c.b_2;
import b.h.b.e.a_2;

/**
 * 固件下载回调函数
 *
 */
public class FirmwareDownloadCallback extends DownloadProgressCallBack<String> {

    public final FirmwareDownloadConsumer owner;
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

        if (owner.fragment.getActivity() != null) {
            SharedPreferences sharedPreferences = owner.fragment.getActivity()
                    .getSharedPreferences("config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("FirmwarePath", path);
            editor.putString("FirmwareMD5", owner.md5);
            editor.apply();
        }

        loadingPopup.b();
        SettingFragment.sendName(owner.fragment, path);
    }

    @Override
    public void onError(ApiException e) {
        loadingPopup.b();
        Toast.makeText(owner.fragment.getActivity(), R.string.download_failed,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {

        FragmentActivity activity = owner.fragment.getActivity();
        b_2 config = new b_2();
        config.b = Boolean.FALSE;
        config.a = Boolean.TRUE;
        String title = owner.fragment.getString(R.string.downloading);
        LoadingPopupView popupView = new LoadingPopupView(activity, 0);
        popupView.y = title;
        if (popupView.x != null) {
            popupView.post(new a_2(popupView));
        }
        popupView.b_4 = config;
        loadingPopup = popupView;
        popupView.n();
    }
}
