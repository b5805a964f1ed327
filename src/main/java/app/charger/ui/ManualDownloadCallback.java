package app.charger.ui;

import android.app.Activity;
import android.widget.Toast;

import core.util.common.AppUtils;

import com.valdalix.charger.OtherActivity;
import com.valdalix.charger.R;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

public class ManualDownloadCallback extends DownloadProgressCallBack<String> {
    public final ManualOptionListener listener;
    public LoadingPopupView loadingView;

    public ManualDownloadCallback(ManualOptionListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onComplete(String path) {
        loadingView.b();
        Activity activity = listener.manualCallback.activity;
        activity.startActivity(AppUtils.getOpenFileIntent(activity, path));
    }

    @Override
    public void onError(ApiException e) {
        loadingView.b();
        Toast.makeText(listener.manualCallback.activity, R.string.download_error_manual_tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        OtherActivity context = listener.manualCallback.activity;
        b.h.b.c.b_2 popupInfo = new b.h.b.c.b_2();
        popupInfo.a = popupInfo.b = Boolean.FALSE;
        String title = listener.manualCallback.activity.getString(R.string.manual_downloading_tip);
        LoadingPopupView popupView = new LoadingPopupView(context, 0);
        popupView.y = title;
        if (popupView.x != null) {
            popupView.post(new b.h.b.e.a_2(popupView));
        }
        popupView.b_4 = popupInfo;
        loadingView = popupView;
        popupView.n();
    }

    @Override
    public void update(long bytesRead, long contentLength, boolean done) {
        LoadingPopupView popupView = loadingView;
        popupView.y = (int) (100 * bytesRead / contentLength) + "%";
        if (popupView.x != null) {
            popupView.post(new b.h.b.e.a_2(popupView));
        }
    }
}
