/*
 * Gives the HTTP progress callback its dialog. Every getDialog call creates a fresh ProgressDialog
 * bound to the activity, with the version_updating string as its message.
 */
package app.charger.ui;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.valdalix.charger.OtherActivity;
import com.valdalix.charger.R;
import com.zhouyou.http.subsciber.IProgressDialog;

public class UpdateProgressDialogFactory implements IProgressDialog {
    public final OtherActivity activity;

    public UpdateProgressDialogFactory(OtherActivity activity) {
        this.activity = activity;
    }

    @Override
    public Dialog getDialog() {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.version_updating));
        return dialog;
    }
}
