package app.charger.ui;

import android.content.Intent;
import android.provider.Settings;

import com.valdalix.charger.MainActivity;

public class LocationSettingsConfirmListener implements b.h.b.f.c_2 {
    public final MainActivity activity;

    public LocationSettingsConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
    }
}
