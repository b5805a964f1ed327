/*
 * Handles the manual-info response: the cached string body is parsed with Gson into ManualInfo. A
 * non-zero update status shows the server's message, and zero opens a bottom list of view and
 * download options that ManualOptionListener handles. Request errors and failures while parsing or
 * showing the list all show the same error toast.
 */
package app.charger.ui;

import android.widget.Toast;

import com.google.gson.Gson;
import com.valdalix.charger.OtherActivity;
import com.valdalix.charger.R;
import com.valdalix.charger.jsonbean.ManualInfo;
import com.lxj.xpopup.XPopup;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.ProgressDialogCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.IProgressDialog;

public class ManualInfoCallback extends ProgressDialogCallBack {
    public final OtherActivity activity;

    public ManualInfoCallback(OtherActivity activity, IProgressDialog dialog, boolean isCache, boolean shouldCache) {
        super(dialog, isCache, shouldCache);
        this.activity = activity;
    }

    @Override
    public void onError(ApiException e) {
        super.onError(e);
        Toast.makeText(activity, R.string.check_version_and_update_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object response) {
        CacheResult<String> result = (CacheResult<String>) response;
        Gson gson = new Gson();
        //由于是纯文本数据，所以Data就是JSON字符串
        try {
            ManualInfo manualInfo = gson.fromJson(result.data, ManualInfo.class);
            // A null body makes Gson return null, so this call throws and the catch shows the
            // error toast.
            if (manualInfo.getUpdateStatus() != 0) {
                Toast.makeText(activity, manualInfo.getMsg(), Toast.LENGTH_SHORT).show();
            } else {
                String title = activity.getString(R.string.instruction_options);
                // Order matters: ManualOptionListener treats position 0 as view and every other
                // position as download.
                String[] options = new String[] {
                        activity.getString(R.string.view_manual),
                        activity.getString(R.string.download_manual)
                };
                ManualOptionListener optionListener = new ManualOptionListener(this, manualInfo);
                // Null means the items have no icons, and -1 as the checked position leaves no
                // item marked.
                new XPopup.Builder(activity)
                        .asBottomList(title, options, null, -1, optionListener)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.check_version_and_update_error, Toast.LENGTH_SHORT).show();
        }
    }
}
