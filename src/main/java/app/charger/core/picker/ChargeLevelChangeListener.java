/*
 * Saves thirdIndex, then reports the type at firstIndex, the entry at secondIndex of that type's
 * sub-list (or null when there are no groups) and the chosen level.
 */
package app.charger.core.picker;

import com.contrarywind.listener.OnItemSelectedListener;
import com.valdalix.charger.view.GTPickerView;

import java.util.List;

/**
 * Third wheel of a linked GTPickerView (currents): reports the change.
 */
public class ChargeLevelChangeListener implements OnItemSelectedListener {
    public final GTPickerView picker;
    public final List levelList;
    public final List typeList;
    public final List groupList;

    public ChargeLevelChangeListener(GTPickerView picker, List levelList, List typeList, List groupList) {
        this.picker = picker;
        this.levelList = levelList;
        this.typeList = typeList;
        this.groupList = groupList;
    }

    @Override
    public void onItemSelected(int index) {
        picker.thirdIndex = index;
        // The indices of the other two wheels are read from the picker, where their own listeners
        // store them.
        picker.notifyItemChanged(typeList.get(picker.firstIndex),
                groupList == null ? null : ((List) groupList.get(picker.firstIndex)).get(picker.secondIndex),
                levelList.get(index));
    }
}
