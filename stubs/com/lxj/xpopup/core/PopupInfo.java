// Stand-in for XPopup's PopupInfo (library not served): the options XPopup.Builder collects for a popup.
package com.lxj.xpopup.core;

public class PopupInfo {
    public Boolean isDismissOnBackPressed = true;
    public Boolean isDismissOnTouchOutside = true;
    public boolean hasNavigationBar = true;
    public int navigationBarColor = 0;
}
