/*
 * Popup cancel handler that stores the activity but does nothing when the user cancels.
 */
package app.charger.ui;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.valdalix.charger.MainActivity;

public class CancelListener implements OnCancelListener {
    public final MainActivity activity;

    public CancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
    }
}
