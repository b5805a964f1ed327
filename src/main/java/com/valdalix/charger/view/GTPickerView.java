/*
 * Builds a vertical layout with a row of three labels above a row of three wheels, each column
 * sharing the width equally. setSelectOptions stores the indices, and setPicker later uses them as
 * the start position of each fresh adapter. setPicker also shows or hides each column by whether
 * its list is null, and installs selection listeners that write the public index fields and then
 * report the items at those indices through notifyItemChanged. The three lists and three indices
 * are the state these methods share.
 */
package com.valdalix.charger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.List;

/**
 * Three wheels under their labels. setPicker gives each wheel its own list (a null list hides the
 * wheel); callers that link the wheels set adapters and the app.charger.core.picker listeners on
 * the wheels themselves. Every change reaches the OnItemChangedListener with the three indices and
 * items.
 */
public class GTPickerView extends LinearLayout {

    /**
     * When notifyListChange makes the call, the second and third items are null for a wheel whose
     * list is null; callers of notifyItemChanged pass any items they choose.
     */
    public interface OnItemChangedListener {
        void onItemChanged(int firstIndex, int secondIndex, int thirdIndex, Object firstItem, Object secondItem, Object thirdItem);
    }

    /**
     * Public so callers can set text, adapters or listeners on the wheels directly.
     */
    public final TextView firstLabel, secondLabel, thirdLabel;
    public final WheelView firstWheel, secondWheel, thirdWheel;
    /**
     * Each index is written by setSelectOptions and by the listeners setPicker installs, and is
     * the start position used by the next setPicker.
     */
    public int firstIndex, secondIndex, thirdIndex;

    private OnItemChangedListener onItemChangedListener;
    /**
     * Kept so the selection listeners can turn indices back into items; each setPicker replaces
     * all three.
     */
    private List<?> firstList, secondList, thirdList;

    public GTPickerView(Context context) {
        this(context, null);
    }

    /**
     * The label row is added before the wheel row so it sits above it, and each label and wheel is
     * created in the same column order, so the first label lines up over the first wheel.
     */
    public GTPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout labelRow = new LinearLayout(context);
        LinearLayout wheelRow = new LinearLayout(context);
        addView(labelRow);
        addView(wheelRow);
        firstLabel = addLabel(labelRow);
        secondLabel = addLabel(labelRow);
        thirdLabel = addLabel(labelRow);
        firstWheel = addWheel(wheelRow);
        secondWheel = addWheel(wheelRow);
        thirdWheel = addWheel(wheelRow);
    }

    public void setLabels(String first, String second, String third) {
        firstLabel.setText(first);
        secondLabel.setText(second);
        thirdLabel.setText(third);
    }

    /** Indices shown by the next setPicker; wheels that already have items move to them now. */
    public void setSelectOptions(int first, int second, int third) {
        firstIndex = first;
        secondIndex = second;
        thirdIndex = third;
        firstWheel.setCurrentItem(first);
        secondWheel.setCurrentItem(second);
        thirdWheel.setCurrentItem(third);
    }

    /**
     * Each call installs new listeners on all three wheels, hidden ones included.
     */
    public void setPicker(List<?> first, List<?> second, List<?> third) {
        firstList = first;
        secondList = second;
        thirdList = third;
        showList(firstWheel, firstLabel, first, firstIndex);
        showList(secondWheel, secondLabel, second, secondIndex);
        showList(thirdWheel, thirdLabel, third, thirdIndex);
        firstWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The index is stored before notifying, because notifyListChange reads the field
                // and not the argument.
                firstIndex = index;
                notifyListChange();
            }
        });
        secondWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                secondIndex = index;
                notifyListChange();
            }
        });
        thirdWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                thirdIndex = index;
                notifyListChange();
            }
        });
    }

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        this.onItemChangedListener = listener;
    }

    /** Tells the listener the current indices with the items they stand for. */
    public void notifyItemChanged(Object first, Object second, Object third) {
        if (onItemChangedListener != null) {
            onItemChangedListener.onItemChanged(firstIndex, secondIndex, thirdIndex, first, second, third);
        }
    }

    private void notifyListChange() {
        // Example: with lists [A, B], null and null and firstIndex 1, the listener gets (1,
        // secondIndex, thirdIndex, B, null, null).
        notifyItemChanged(firstList.get(firstIndex),
                secondList == null ? null : secondList.get(secondIndex),
                thirdList == null ? null : thirdList.get(thirdIndex));
    }

    private static void showList(WheelView wheel, TextView label, List<?> list, int index) {
        // GONE rather than INVISIBLE takes the column out of the weight sum, so with two lists the
        // two visible columns each get half the width.
        int visibility = list == null ? View.GONE : View.VISIBLE;
        wheel.setVisibility(visibility);
        label.setVisibility(visibility);
        if (list != null) {
            wheel.setAdapter(new ArrayWheelAdapter<>(list));
            // The adapter is set first so the stored index refers to positions in the new list.
            wheel.setCurrentItem(index);
        }
    }

    private TextView addLabel(LinearLayout row) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        // Zero width with weight 1 gives each of the three labels a third of the row.
        row.addView(label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return label;
    }

    private WheelView addWheel(LinearLayout row) {
        WheelView wheel = new WheelView(getContext());
        row.addView(wheel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }
}
