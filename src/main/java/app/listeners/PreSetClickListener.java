/*
 * Click handler that starts the preset screen. It passes the activity's current charge setting as
 * an intent extra keyed by the ChargeSetting class name.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.valdalix.charger.program.EditMoreActivity;
import com.valdalix.charger.program.PreSetActivity;

import app.charger.model.ChargeSetting;

public class PreSetClickListener implements View.OnClickListener {

    public final EditMoreActivity activity;

    public PreSetClickListener(EditMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, PreSetActivity.class);
        // The receiving screen must read the extra under this same class-name key.
        intent.putExtra(ChargeSetting.class.getName(), activity.setting);
        activity.startActivity(intent);
    }
}
