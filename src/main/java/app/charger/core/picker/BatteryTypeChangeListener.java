/*
 * Handles a new battery type. It saves firstIndex and, when groups exist, swaps the second wheel
 * to that type's sub-list. It then reports type, group entry and level to the picker, with null
 * for a missing group or level list.
 */
package app.charger.core.picker;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.valdalix.charger.view.GTPickerView;

import java.util.List;

/**
 * First wheel of a linked GTPickerView (battery types): refills the second wheel with the
 * cell-count group of the chosen type and reports the change.
 */
public class BatteryTypeChangeListener implements OnItemSelectedListener {
    public final GTPickerView picker;
    public final List typeList;
    public final List groupList;
    public final List levelList;

    public BatteryTypeChangeListener(GTPickerView picker, List typeList, List groupList, List levelList) {
        this.picker = picker;
        this.typeList = typeList;
        this.groupList = groupList;
        this.levelList = levelList;
    }

    @Override
    public void onItemSelected(int index) {
        picker.firstIndex = index;
        Object group = null;
        if (groupList != null) {
            List groupItems = (List) groupList.get(index);
            // Keeps the old group position when the new sub-list is long enough, and otherwise
            // takes its last entry. For example, position 5 with a 3-item group becomes 2.
            picker.secondIndex = Math.min(picker.secondIndex, groupItems.size() - 1);
            // The adapter is replaced before setCurrentItem so that the position applies to the
            // new items.
            picker.secondWheel.setAdapter(new ArrayWheelAdapter(groupItems));
            picker.secondWheel.setCurrentItem(picker.secondIndex);
            group = groupItems.get(picker.secondIndex);
        }
        // The level comes from the stored thirdIndex, because the third wheel is not touched by a
        // type change.
        picker.notifyItemChanged(typeList.get(index), group, levelList == null ? null : levelList.get(picker.thirdIndex));
    }
}
