/*
 * Acts on the manual bottom-list choice. Position 0 opens the manual's URL through a browsable
 * view intent. Any other position checks whether the saved manual file matches the expected MD5: a
 * match opens the local file, and a mismatch downloads it with EasyHttp, without caching, into the
 * activity's save directory under its manual file name, while ManualDownloadCallback shows
 * progress and opens the result.
 */
package app.charger.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import core.util.common.AppUtils;

import com.valdalix.charger.jsonbean.ManualInfo;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;

import com.lxj.xpopup.interfaces.OnSelectListener;

import java.io.File;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ManualOptionListener implements OnSelectListener {
    /**
     * Gives access to the activity, whose saveDir, manualFileName and disposables are used here
     * and by ManualDownloadCallback.
     */
    public final ManualInfoCallback manualCallback;
    public final ManualInfo manualInfo;

    public ManualOptionListener(ManualInfoCallback manualCallback, ManualInfo manualInfo) {
        this.manualCallback = manualCallback;
        this.manualInfo = manualInfo;
    }

    public void onSelect(int position, String text) {
        if (position == 0) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(manualInfo.getDownloadUrl()));
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            manualCallback.activity.startActivity(intent);
        } else {
            // Declared final so the anonymous consumer can capture it; the download below uses the
            // same directory and file name.
            final String path = manualCallback.activity.saveDir + File.separator + manualCallback.activity.manualFileName;
            Disposable disposable = AppUtils.checkFileMd5(path, manualInfo.getManualMd5())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object value) throws Exception {
                            Boolean md5Matches = (Boolean) value;
                            if (md5Matches) {
                                Activity activity = manualCallback.activity;
                                activity.startActivity(AppUtils.getOpenFileIntent(activity, path));
                            } else {
                                EasyHttp.downLoad(manualInfo.getDownloadUrl())
                                        .saveName(manualCallback.activity.manualFileName)
                                        .cacheMode(CacheMode.NO_CACHE)
                                        .savePath(manualCallback.activity.saveDir)
                                        .execute(new ManualDownloadCallback(ManualOptionListener.this));
                            }
                        }
                    });
            manualCallback.activity.disposables.add(disposable);
        }
    }
}
