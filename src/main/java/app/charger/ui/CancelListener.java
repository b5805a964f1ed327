package app.charger.ui;

import com.valdalix.charger.MainActivity;

public class CancelListener implements b.h.b.f.a_2 {
    public final MainActivity activity;

    public CancelListener(MainActivity activity) {
        this.activity = activity;
    }
}
