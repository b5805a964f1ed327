/*
 * Stores the new middle-wheel index on the picker, then reports all three current selections.
 * These are the type at firstIndex, the entry at this index in that type's group, and the level at
 * thirdIndex, or null when there is no level list.
 */
package app.charger.core.picker;

import com.contrarywind.listener.OnItemSelectedListener;
import com.valdalix.charger.view.GTPickerView;

import java.util.List;

/**
 * Second wheel of a linked GTPickerView (the cell counts of the chosen battery type): reports the
 * change.
 */
public class BatteryGroupChangeListener implements OnItemSelectedListener {
    public final GTPickerView picker;
    public final List groupList;
    public final List typeList;
    public final List levelList;

    public BatteryGroupChangeListener(GTPickerView picker, List groupList, List typeList, List levelList) {
        this.picker = picker;
        this.groupList = groupList;
        this.typeList = typeList;
        this.levelList = levelList;
    }

    @Override
    public void onItemSelected(int index) {
        picker.secondIndex = index;
        // groupList holds one sub-list per type, hence the cast before indexing into it.
        picker.notifyItemChanged(typeList.get(picker.firstIndex), ((List) groupList.get(picker.firstIndex)).get(index),
                levelList == null ? null : levelList.get(picker.thirdIndex));
    }
}
