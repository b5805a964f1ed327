package com.valdalix.charger.home;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import b.g.a.f_2;
import b.g.a.h;
import b.g.a.i;

import com.valdalix.charger.R;
import com.gyf.immersionbar.ImmersionBar;
import com.king.zxing.CaptureActivity;

/**
 * Scanner screen whose layout comes from c() and which returns the decoded text to the caller.
 */
public class ScanQRActivity extends CaptureActivity {
    public ImageView backButton;
    @Override
    public int c() {
        return R.layout.ac_layout_custom_scan;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configure the capture helper before scanning starts
        h helper = this.d;
        helper.o = true;
        f_2 component = helper.f;
        if (component != null) {
            component.d = true;
        }
        // commit() writes the front light setting synchronously.
        PreferenceManager.getDefaultSharedPreferences(helper.a).edit().putString("preferences_front_light_mode", "AUTO").commit();
        // The helper's view is read but not used
        View helperView = helper.k;
        helper.l = i.d;
        helper.p = this;
        ImmersionBar.with(this)
                .transparentBar()
                .statusBarView(R.id.placeholder_status_bar)
                .autoDarkModeEnable(true)
                .init();
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving without setResult gives the caller RESULT_CANCELED, which
                // NonChargeFragment ignores.
                ScanQRActivity.this.finish();
            }
        });
    }


    @Override
    public boolean a(String result) {
        Intent intent = new Intent();
        intent.putExtra("qrData", result);
        setResult(67, intent);
        finish();
        return true;
    }
}
