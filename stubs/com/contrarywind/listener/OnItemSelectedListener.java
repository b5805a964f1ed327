/*
 * Stand-in for Android-PickerView's OnItemSelectedListener (library not served): told the index a
 * WheelView came to rest on.
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
