// Stand-in for XPopup's ConfirmPopupView (library not served): title, content, a confirm button and an
// optional cancel button on an android.app.AlertDialog; each button reaches its listener, then the popup
// closes.
package com.lxj.xpopup.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Shows its texts on a platform AlertDialog rather than XPopup's own confirm layout; a null button
 * text falls back to the platform's OK or Cancel string.
 */
public class ConfirmPopupView extends BasePopupView {
    public CharSequence title;
    public CharSequence content;
    public CharSequence cancelText;
    public CharSequence confirmText;
    public boolean isHideCancel;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;

    public ConfirmPopupView(Context context) {
        super(context);
    }

    public ConfirmPopupView setListener(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        return this;
    }

    @Override
    protected Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(confirmText != null ? confirmText : context.getText(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                if (confirmListener != null) {
                                    confirmListener.onConfirm();
                                }
                            }
                        });
        if (!isHideCancel) {
            builder.setNegativeButton(cancelText != null ? cancelText : context.getText(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (cancelListener != null) {
                                cancelListener.onCancel();
                            }
                        }
                    });
        }
        return builder.create();
    }
}
