/*
 * Shows progress for a manual download. onStart opens a loading popup that back press and outside
 * touches cannot dismiss, update writes the percentage into its title, and onComplete or onError
 * dismiss it before opening the downloaded file or showing an error toast.
 */
package app.charger.ui;

import android.app.Activity;
import android.widget.Toast;

import core.util.common.AppUtils;

import com.valdalix.charger.OtherActivity;
import com.valdalix.charger.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

public class ManualDownloadCallback extends DownloadProgressCallBack<String> {
    public final ManualOptionListener listener;
    /**
     * Assigned only in onStart, so the other callbacks depend on onStart having run first.
     */
    public LoadingPopupView loadingView;

    public ManualDownloadCallback(ManualOptionListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onComplete(String path) {
        loadingView.dismiss();
        Activity activity = listener.manualCallback.activity;
        activity.startActivity(AppUtils.getOpenFileIntent(activity, path));
    }

    @Override
    public void onError(ApiException e) {
        loadingView.dismiss();
        Toast.makeText(listener.manualCallback.activity, R.string.download_error_manual_tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        OtherActivity context = listener.manualCallback.activity;
        String title = listener.manualCallback.activity.getString(R.string.manual_downloading_tip);
        loadingView = new XPopup.Builder(context)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading(title);
        loadingView.show();
    }

    @Override
    public void update(long bytesRead, long contentLength, boolean done) {
        // The percentage is computed in long arithmetic and then narrowed: 512000 of 2048000 bytes
        // gives 51200000 / 2048000 = 25, shown as 25%.
        loadingView.setTitle((int) (100 * bytesRead / contentLength) + "%");
    }
}
