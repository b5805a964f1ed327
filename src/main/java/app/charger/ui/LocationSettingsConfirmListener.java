/*
 * Confirm handler for the GPS-disabled popup. It opens the system location source settings with
 * request code 1, which keeps the result apart from the Bluetooth request's code 0.
 */
package app.charger.ui;

import android.content.Intent;
import android.provider.Settings;

import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.valdalix.charger.MainActivity;

public class LocationSettingsConfirmListener implements OnConfirmListener {
    public final MainActivity activity;

    public LocationSettingsConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
    }
}
