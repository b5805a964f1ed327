/*
 * Stand-in for Android-PickerView's OptionsPickerView (library not served): one to three linked
 * WheelViews with labels under a cancel / title / confirm bar, laid over the PickerOptions' decor
 * view. Confirm tells the OnOptionsSelectListener the wheels' indices and the view the picker was
 * shown for; every close tells the OnDismissListener.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.contrarywind.view.WheelView;

import java.util.List;

public class OptionsPickerView<T> {
    public OnDismissListener onDismissListener;

    private final PickerOptions options;
    private final FrameLayout rootView;
    private final WheelView[] wheels = new WheelView[3];
    private final TextView[] labels = new TextView[3];
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
    private View clickView;

    public OptionsPickerView(PickerOptions options) {
        this.options = options;
        Context context = options.context;
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);

        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(options.outSideColor);
        rootView.setClickable(true);
        rootView.setOnClickListener(v -> {
            if (options.outSideCancelable) {
                dismiss();
            }
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setClickable(true);
        rootView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(options.bgColorTitle);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(context, context.getString(android.R.string.cancel), options.textColorButton, pad);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = barText(context, options.textContentTitle, options.textColorTitle, pad);
        title.setGravity(Gravity.CENTER);
        TextView confirm = barText(context, context.getString(android.R.string.ok), options.textColorButton, pad);
        confirm.setOnClickListener(v -> confirm());
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        content.addView(bar);

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setBackgroundColor(options.bgColorWheel);
        wheelRow.setGravity(Gravity.CENTER_VERTICAL);
        String[] labelTexts = {options.label1, options.label2, options.label3};
        for (int i = 0; i < 3; i++) {
            wheels[i] = new WheelView(context);
            wheels[i].setTextSize(options.textSizeContent);
            wheels[i].setTextColorCenter(options.textColorCenter);
            wheels[i].setTextColorOut(options.textColorOut);
            wheels[i].setDividerColor(options.dividerColor);
            wheels[i].isLoop = options.cyclic;
            labels[i] = new TextView(context);
            labels[i].setText(labelTexts[i]);
            labels[i].setTextColor(options.textColorCenter);
            wheelRow.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            wheelRow.addView(labels[i]);
        }
        content.addView(wheelRow);

        wheels[0].setOnItemSelectedListener(index -> {
            if (options2Items != null) {
                linkWheels(index, wheels[1].getCurrentItem(), wheels[2].getCurrentItem());
            }
        });
        wheels[1].setOnItemSelectedListener(index -> {
            if (options3Items != null) {
                linkWheels(wheels[0].getCurrentItem(), index, wheels[2].getCurrentItem());
            }
        });
    }

    /**
     * The wheels' lists: the second list holds one list per item of the first, the third one per
     * item of the second; a null list leaves its wheel out. The preselected indices are applied.
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        wheels[0].setAdapter(new ArrayWheelAdapter<>(options1Items));
        for (int i = 1; i < 3; i++) {
            int visibility = (i == 1 ? options2Items : options3Items) == null ? View.GONE : View.VISIBLE;
            wheels[i].setVisibility(visibility);
            labels[i].setVisibility(visibility);
        }
        applySelection();
    }

    public void setSelectOptions(int option1) {
        options.option1 = option1;
        applySelection();
    }

    public void setSelectOptions(int option1, int option2) {
        options.option1 = option1;
        options.option2 = option2;
        applySelection();
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        options.option1 = option1;
        options.option2 = option2;
        options.option3 = option3;
        applySelection();
    }

    /** Shows the picker for v, the view handed back on confirm. */
    public void show(View v) {
        clickView = v;
        if (!isShowing()) {
            options.decorView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    /**
     * In this stub the picker leaves its decor view at once and the listener is told straight
     * away, unlike Android-PickerView, which first plays its exit animation and removes the view
     * when that ends.
     */
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        ((ViewGroup) rootView.getParent()).removeView(rootView);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

    private void confirm() {
        int option1 = wheels[0].getCurrentItem();
        int option2 = options2Items == null ? 0 : wheels[1].getCurrentItem();
        int option3 = options3Items == null ? 0 : wheels[2].getCurrentItem();
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(option1, option2, option3, clickView);
        }
        dismiss();
    }

    private void applySelection() {
        if (options1Items == null) {
            return;
        }
        wheels[0].setCurrentItem(options.option1);
        if (options2Items != null) {
            linkWheels(options.option1, options.option2, options.option3);
        }
    }

    /** Fills the second and third wheels with the lists under the given first and second items. */
    private void linkWheels(int option1, int option2, int option3) {
        List<T> second = options2Items.get(option1);
        wheels[1].setAdapter(new ArrayWheelAdapter<>(second));
        wheels[1].setCurrentItem(option2);
        if (options3Items != null) {
            wheels[2].setAdapter(new ArrayWheelAdapter<>(options3Items.get(option1).get(wheels[1].getCurrentItem())));
            wheels[2].setCurrentItem(option3);
        }
    }

    private static TextView barText(Context context, String text, int color, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
