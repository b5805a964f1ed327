// Stand-in for XPopup's BasePopupView (library not served): a popup shown on a plain android.app.Dialog,
// with the back / outside-touch options of its PopupInfo and an action run once it is dismissed.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;

/**
 * Unlike XPopup's BasePopupView, which is itself a FrameLayout, this one is no View: it wraps a
 * Dialog that show builds once from popupInfo and reuses after that.
 */
public abstract class BasePopupView {
    public final Context context;
    public PopupInfo popupInfo = new PopupInfo();
    protected Dialog dialog;
    private Runnable dismissWithRunnable;

    protected BasePopupView(Context context) {
        this.context = context;
    }

    protected abstract Dialog createDialog();

    public BasePopupView show() {
        if (dialog == null) {
            dialog = createDialog();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(!Boolean.FALSE.equals(popupInfo.isDismissOnTouchOutside));
            if (Boolean.FALSE.equals(popupInfo.isDismissOnBackPressed)) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    Runnable runnable = dismissWithRunnable;
                    dismissWithRunnable = null;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
            Window window = dialog.getWindow();
            if (window != null && popupInfo.hasNavigationBar && popupInfo.navigationBarColor != 0) {
                window.setNavigationBarColor(popupInfo.navigationBarColor);
            }
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShow()) {
            dialog.dismiss();
        }
    }

    /** Dismisses the popup, then runs the action (at once if the popup is not showing). */
    public void dismissWith(Runnable runnable) {
        if (isShow()) {
            dismissWithRunnable = runnable;
            dialog.dismiss();
        } else if (runnable != null) {
            runnable.run();
        }
    }
}
