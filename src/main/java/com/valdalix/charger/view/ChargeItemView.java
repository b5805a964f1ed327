/*
 * A LinearLayout built in code, with a small title above a larger value text and 4 dp padding
 * around. Only the value changes later, through setValueText.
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
 * One value of the charging screen under its title (android:title in the layout).
 */
public class ChargeItemView extends LinearLayout {
    private final TextView valueText;

    public ChargeItemView(Context context) {
        this(context, null);
    }

    public ChargeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 4 dp converted to pixels for this screen.
        int pad = Math.round(4 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        TextView titleText = new TextView(context);
        titleText.setTextSize(12);
        titleText.setTextColor(0xFF616161);
        valueText = new TextView(context);
        valueText.setTextSize(16);
        valueText.setTextColor(0xFF212121);
        addView(titleText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(valueText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Reads only android:title from the layout attributes. With no attrs, as from the
        // one-argument constructor, the title stays empty. recycle hands the TypedArray back for
        // reuse.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
        titleText.setText(a.getText(0));
        a.recycle();
    }

    public void setValueText(String text) {
        valueText.setText(text);
    }
}
