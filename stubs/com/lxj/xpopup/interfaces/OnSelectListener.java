// Stand-in for XPopup's OnSelectListener (library not served): the chosen row of a BottomListPopupView.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
