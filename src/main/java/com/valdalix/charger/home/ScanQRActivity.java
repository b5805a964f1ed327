/*
 * Runs a camera QR scanner on the zxing CaptureActivity base with a custom layout. The first
 * decoded text goes back to the caller as the "qrData" extra with result code 67. The back button
 * closes the screen without setting a result, so the caller receives a cancelled result.
 */
package com.valdalix.charger.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.valdalix.charger.R;
import com.gyf.immersionbar.ImmersionBar;
import com.king.zxing.CaptureActivity;
import com.king.zxing.CaptureHelper;
import com.king.zxing.DecodeFormat;
import com.king.zxing.camera.FrontLightMode;

/**
 * Scanner screen whose layout comes from getLayoutId() and which returns the decoded text to the caller.
 */
public class ScanQRActivity extends CaptureActivity {
    public ImageView backButton;
    @Override
    public int getLayoutId() {
        return R.layout.ac_layout_custom_scan;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configure the capture helper before scanning starts
        CaptureHelper helper = getCaptureHelper();
        helper.vibrate(true);
        helper.frontLightMode(FrontLightMode.AUTO);
        helper.decodeFormat(DecodeFormat.QR_CODE);
        helper.setOnCaptureCallback(this);
        ImmersionBar.with(this)
                .transparentBar()
                .statusBarView(R.id.placeholder_status_bar)
                .autoDarkModeEnable(true)
                .init();
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanQRActivity.this.finish();
            }
        });
    }


    @Override
    public boolean onResultCallback(String result) {
        Intent intent = new Intent();
        intent.putExtra("qrData", result);
        setResult(67, intent);
        finish();
        return true;
    }
}
