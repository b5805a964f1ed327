/*
 * Three side-by-side wheels pick a battery type, a cell count and a charge mode, and the cell and
 * mode wheels are filled from the per-type lists at typeIndex. Moves of the type or cell wheel go
 * through changeTypeOrCell, which applies them at once or after a confirming dialog;
 * applyTypeOrCell carries the chosen cell count and the mode across to the new type's lists by
 * value, then rebuilds the wheels and notifies. The mode wheel updates its index and notifies
 * directly. The three public indices are the shared state, and updateSelection reads them to
 * rebuild the dependent adapters.
 */
package com.valdalix.charger.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.valdalix.charger.R;

import java.util.List;

import app.battery.data.BatteryOptions;
import app.charger.model.BatteryNum;
import app.charger.model.BatteryType;
import app.charger.model.ChargeMode;

/**
 * Battery type, cell count and charge mode wheels. The cell counts and modes offered are those of
 * the chosen type (BatteryOptions' lists parallel to getBatteryTypesWithDji). With
 * setNeedConfirmTypeAndCell(true) a change of type or cells is asked about first.
 */
public class TypeCellModePickView extends LinearLayout {

    public interface OnItemChangedListener {
        void onItemChanged(int typeIndex, int cellIndex, int modeIndex, BatteryType batteryType, BatteryNum batteryNum, ChargeMode chargeMode);
    }

    /**
     * Indices into BatteryOptions' lists; cellIndex and modeIndex refer to the lists of the type
     * at typeIndex, so they must stay within those lists' sizes.
     */
    public int typeIndex, cellIndex, modeIndex;
    public final WheelView typeWheel, cellWheel, modeWheel;

    private OnItemChangedListener onItemChangedListener;
    /**
     * False by default, so type and cell moves apply without asking.
     */
    private boolean needConfirmTypeAndCell;

    public TypeCellModePickView(Context context) {
        this(context, null);
    }

    /**
     * The wheels are added in the order type, cell, mode; refresh runs last so the wheels start on
     * index 0 of each list.
     */
    public TypeCellModePickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        typeWheel = addWheel();
        cellWheel = addWheel();
        modeWheel = addWheel();
        typeWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The current cellIndex is passed so that only the type differs.
                changeTypeOrCell(index, cellIndex);
            }
        });
        cellWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                changeTypeOrCell(typeIndex, index);
            }
        });
        modeWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                modeIndex = index;
                notifyItemChanged();
            }
        });
        refresh();
    }

    /** Reloads the type list and shows typeIndex, cellIndex and modeIndex. */
    public void refresh() {
        typeWheel.setAdapter(new ArrayWheelAdapter<>(BatteryOptions.getInstance().getBatteryTypesWithDji()));
        updateSelection();
    }

    /** Shows the cell counts and modes of typeIndex and moves the wheels to the three indices. */
    public void updateSelection() {
        // The cell and mode adapters are rebuilt before any setCurrentItem, so the positions refer
        // to the lists of the current type.
        cellWheel.setAdapter(new ArrayWheelAdapter<>(BatteryOptions.getInstance().getBatteryNums().get(typeIndex)));
        modeWheel.setAdapter(new ArrayWheelAdapter<>(BatteryOptions.getInstance().getModes().get(typeIndex)));
        typeWheel.setCurrentItem(typeIndex);
        cellWheel.setCurrentItem(cellIndex);
        modeWheel.setCurrentItem(modeIndex);
    }

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        this.onItemChangedListener = listener;
    }

    public void setNeedConfirmTypeAndCell(boolean needConfirm) {
        this.needConfirmTypeAndCell = needConfirm;
    }

    private void changeTypeOrCell(final int type, final int cell) {
        // Picking the pair already held does nothing: no dialog and no notification.
        if (type == typeIndex && cell == cellIndex) {
            return;
        }
        if (!needConfirmTypeAndCell) {
            applyTypeOrCell(type, cell);
            return;
        }
        // Whatever the answer, the wheels end up showing the indices kept.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.widgets_confirm_type_cell)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // applyTypeOrCell rebuilds the wheels, and the dismiss listener then runs
                        // updateSelection again with the same indices.
                        applyTypeOrCell(type, cell);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateSelection();
                    }
                })
                .show();
    }

    /** Takes the new type and cells; the cell count and mode stay where the new type offers them. */
    private void applyTypeOrCell(int type, int cell) {
        BatteryOptions options = BatteryOptions.getInstance();
        // Both keep calls read the old type's lists through typeIndex, so typeIndex must be
        // overwritten only after them. On a cell move the type is unchanged, so the new cell index
        // is kept as it is when its entry is found in the list.
        cellIndex = keep(options.getBatteryNums().get(typeIndex), cell, options.getBatteryNums().get(type));
        modeIndex = keep(options.getModes().get(typeIndex), modeIndex, options.getModes().get(type));
        typeIndex = type;
        updateSelection();
        notifyItemChanged();
    }

    /**
     * The items come from the lists of the current typeIndex, using the same indices as the ones
     * reported.
     */
    private void notifyItemChanged() {
        if (onItemChangedListener != null) {
            BatteryOptions options = BatteryOptions.getInstance();
            onItemChangedListener.onItemChanged(typeIndex, cellIndex, modeIndex,
                    options.getBatteryTypesWithDji().get(typeIndex),
                    options.getBatteryNums().get(typeIndex).get(cellIndex),
                    options.getModes().get(typeIndex).get(modeIndex));
        }
    }

    /**
     * Finds the entry at oldIndex in oldList within newList; if it is absent, it clamps oldIndex
     * to newList. Example: old [1S, 2S, 3S] at 2 and new [1S, 2S] gives indexOf(3S) = -1, then
     * min(2, 1) = 1. An empty new list gives max(0, -1) = 0.
     */
    private static int keep(List<?> oldList, int oldIndex, List<?> newList) {
        int index = oldIndex >= 0 && oldIndex < oldList.size() ? newList.indexOf(oldList.get(oldIndex)) : -1;
        return index >= 0 ? index : Math.max(0, Math.min(oldIndex, newList.size() - 1));
    }

    private WheelView addWheel() {
        WheelView wheel = new WheelView(getContext());
        // Zero width with weight 1 splits the row into three equal columns.
        addView(wheel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }
}
