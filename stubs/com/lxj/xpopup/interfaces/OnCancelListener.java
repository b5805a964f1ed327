// Stand-in for XPopup's OnCancelListener (library not served): the cancel button of a ConfirmPopupView.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
