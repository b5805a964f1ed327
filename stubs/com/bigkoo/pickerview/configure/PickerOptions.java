/*
 * Stand-in for Android-PickerView's PickerOptions (library not served): the settings an
 * OptionsPickerView is built from, as its callers fill them.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class PickerOptions {
    /** The kind of picker (1: options). */
    public final int type;

    public Context context;
    /** The picker is added to this view while it shows. */
    public ViewGroup decorView;
    public OnOptionsSelectListener optionsSelectListener;

    /** Preselected index of each wheel. */
    public int option1, option2, option3;
    /** Label beside each wheel. */
    public String label1 = "", label2 = "", label3 = "";

    public String textContentTitle = "";
    /** Wheel text size in sp. */
    public int textSizeContent = 18;
    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;
    public int dividerColor = 0xFFD5D5D5;
    public int textColorTitle = 0xFF000000;
    /** Colour of the cancel and confirm words. */
    public int textColorButton = 0xFF057DFF;
    public int bgColorTitle = 0xFFF5F5F5;
    public int bgColorWheel = 0xFFFFFFFF;
    /** Colour laid over the screen around the picker. */
    public int outSideColor = 0x66000000;
    /** A tap beside the picker closes it. */
    public boolean outSideCancelable = true;
    /** The wheels run round from the last item to the first. */
    public boolean cyclic;

    public PickerOptions(int type) {
        this.type = type;
    }
}
