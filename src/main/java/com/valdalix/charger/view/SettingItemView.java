/*
 * Builds a horizontal row with a weighted title on the left and a padded, tappable value on the
 * right, all sizes derived from one 16 dp unit. The title comes from android:title in the layout
 * attributes or from setTitleText; the value's text, click handling and enabled look are set
 * through their own methods.
 */
package com.valdalix.charger.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: a title (android:title in the layout, or setTitleText) and a value that can be
 * tapped and turned off.
 */
public class SettingItemView extends LinearLayout {
    private final TextView titleText;
    private final TextView valueText;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 dp in pixels; at density 2 it is 32 px, giving a minimum height of 96 px and 16 px of
        // vertical value padding.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(pad * 3);
        setPadding(pad, 0, pad, 0);
        titleText = new TextView(context);
        titleText.setTextSize(16);
        titleText.setTextColor(0xFF212121);
        valueText = new TextView(context);
        valueText.setTextSize(15);
        valueText.setTextColor(0xFF1976D2);
        valueText.setPadding(pad, pad / 2, 0, pad / 2);
        // The title takes the width the value leaves, which pushes the value to the right edge.
        addView(titleText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(valueText);
        // Only android:title is read; the TypedArray is recycled once its one value is taken.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
        titleText.setText(a.getText(0));
        a.recycle();
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setValueText(String text) {
        valueText.setText(text);
    }

    public void setValueClickListener(OnClickListener listener) {
        valueText.setOnClickListener(listener);
    }

    /** A value turned off is greyed and takes no taps. */
    public void setValueEnabled(boolean enabled) {
        valueText.setEnabled(enabled);
        // Disabling stops taps; the 0.4 alpha is what shows that it is off.
        valueText.setAlpha(enabled ? 1f : 0.4f);
    }
}
