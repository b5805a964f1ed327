/*
 * Runs when the user confirms the firmware update popup. It builds the target path from the app
 * save directory and a fixed file name. It then checks that file against the MD5 from the version
 * info and passes the boolean result to FirmwareDownloadConsumer, which either starts the update
 * or downloads the file.
 */
package app.setting.click;

import com.valdalix.charger.jsonbean.FirmwareVersion;
import com.valdalix.charger.setting.SettingFragment;

import com.lxj.xpopup.interfaces.OnConfirmListener;
import core.util.common.AppUtils;

import java.io.File;

/**
 * 固件下载确认监听器
 *
 */
public class FirmwareDownloadConfirmListener implements OnConfirmListener {

    public final FirmwareVersionCallback firmwareCallback;
    public final FirmwareVersion version;

    public FirmwareDownloadConfirmListener(FirmwareVersionCallback firmwareCallback, FirmwareVersion version) {
        this.firmwareCallback = firmwareCallback;
        this.version = version;
    }

    @Override
    public void onConfirm() {
        SettingFragment fragment = this.firmwareCallback.fragment;

        final String savePath = AppUtils.getSavePath(fragment.getActivity());
        final String md5 = version.getFirmwareMd5();
        final String downloadUrl = version.getDownloadUrl();
        final String fileName = "c6dpro.gtp";

        // The same path serves both the MD5 check and, as savePath plus fileName, the download
        // target.
        final String filePath = savePath + File.separator + fileName;

        FirmwareDownloadConsumer downloadConsumer =
                new FirmwareDownloadConsumer(fragment, filePath, downloadUrl,
                        fileName, savePath, md5);

        AppUtils.checkFileMd5(filePath, md5)
                .subscribe(downloadConsumer);
    }
}
