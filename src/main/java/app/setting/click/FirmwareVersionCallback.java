/*
 * Handles the reply to the firmware version request. The JSON body is parsed into FirmwareVersion.
 * A nonzero update status shows the server's message. A version code above the current one opens a
 * confirm popup listing the changes in Chinese or English. Anything else reports the firmware as
 * already the latest. Confirming hands off to FirmwareDownloadConfirmListener, and the superclass
 * drives the progress dialog given to the constructor.
 */
package app.setting.click;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.valdalix.charger.R;
import com.valdalix.charger.jsonbean.FirmwareVersion;
import com.valdalix.charger.setting.SettingFragment;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.ProgressDialogCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.IProgressDialog;

import core.util.common.AppUtils;

import java.util.List;

/**
 * 固件版本信息回调函数
 *
 */
public class FirmwareVersionCallback extends ProgressDialogCallBack<CacheResult<String>> {

    public final SettingFragment fragment;
    /**
     * Device firmware version taken at click time. It stays fixed for the life of this callback
     * and is compared against the server's version code.
     */
    public final int currentVersionCode;

    public FirmwareVersionCallback(SettingFragment fragment, IProgressDialog progressDialog,
                                   boolean showProgress, boolean cancelable,
                                   int currentVersionCode) {
        super(progressDialog, showProgress, cancelable);
        this.fragment = fragment;
        this.currentVersionCode = currentVersionCode;
    }

    @Override
    public void onError(ApiException e) {
        super.onError(e);
        Toast.makeText(fragment.requireContext(), R.string.network_fault,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(CacheResult<String> cacheResult) {
        Gson gson = new Gson();
        try {
            // A malformed body, or any other exception raised in this block, falls to the catch
            // below and shows the generic check-version error toast.
            FirmwareVersion version = gson.fromJson(cacheResult.data, FirmwareVersion.class);

            if (version.getUpdateStatus() != 0) {
                Toast.makeText(fragment.requireContext(), version.getMsg(),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Example: with a current version of 5, a server value of 6 opens the update
                // popup, while 5 or 4 shows the already-latest toast.
                if (version.getVersionCode() > currentVersionCode) {
                    StringBuilder modifyContent = new StringBuilder();

                    List<String> modifyContentList;
                    boolean isChinese = AppUtils.isChineseLocale(fragment.requireContext());
                    if (isChinese) {
                        modifyContentList = version.getModifyContentZH();
                    } else {
                        modifyContentList = version.getModifyContentEN();
                    }

                    // Joins the entries with the platform line separator and adds none after the
                    // last, so ["a","b"] becomes "a", newline, "b".
                    for (int i = 0; i < modifyContentList.size(); i++) {
                        modifyContent.append(modifyContentList.get(i));
                        if (i < modifyContentList.size() - 1) {
                            modifyContent.append(System.lineSeparator());
                        }
                    }

                    FragmentActivity activity = fragment.getActivity();

                    // The version name is appended directly to the localized update-content label,
                    // with nothing in between.
                    String title = fragment.getString(R.string.update_content) + version.getVersionName();
                    String contentStr = modifyContent.toString();

                    OnConfirmListener confirmListener =
                            new FirmwareDownloadConfirmListener(this, version);

                    // A tap outside does not close the popup. Only the confirm action has a
                    // listener, so cancelling runs nothing here.
                    new XPopup.Builder(activity)
                            .dismissOnTouchOutside(false)
                            .asConfirm(title, contentStr, null, null, confirmListener, null, false)
                            .show();
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.already_latest, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(fragment.getActivity(), R.string.check_version_and_update_error, Toast.LENGTH_SHORT).show();
        }
    }

}
