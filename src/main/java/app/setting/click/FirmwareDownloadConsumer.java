/*
 * Receives the result of the MD5 check on the local firmware file. On a match, the firmware update
 * starts straight from filePath. Otherwise the file is downloaded from downloadUrl into savePath
 * under fileName with caching off, and FirmwareDownloadCallback takes over from there.
 */
package app.setting.click;

import com.valdalix.charger.setting.SettingFragment;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;

import io.reactivex.functions.Consumer;

/**
 * 固件文件下载消耗者
 *
 */
public class FirmwareDownloadConsumer implements Consumer<Object> {

    public final SettingFragment fragment;
    public final String filePath;
    public final String downloadUrl;
    public final String fileName;
    public final String savePath;
    /**
     * Expected checksum from the version info. It is only carried here so that the download
     * callback can store it after a successful download.
     */
    public final String md5;

    public FirmwareDownloadConsumer(SettingFragment fragment,
                                    String filePath,
                                    String downloadUrl,
                                    String fileName,
                                    String savePath,
                                    String md5) {
        this.fragment = fragment;
        this.filePath = filePath;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.savePath = savePath;
        this.md5 = md5;
    }

    @Override
    public void accept(Object md5Matches) throws Exception {
        // The emitted value must be a Boolean: a null or any other type makes this unboxing cast
        // throw.
        if ((boolean) md5Matches) {
            SettingFragment.startFirmwareUpdate(fragment, filePath);
        } else {
            // 下载文件
            FirmwareDownloadCallback downloadCallback = new FirmwareDownloadCallback(this);
            EasyHttp.downLoad(downloadUrl)
                    .saveName(fileName)
                    .cacheMode(CacheMode.NO_CACHE)
                    .savePath(savePath)
                    .execute(downloadCallback);
        }
    }
}
