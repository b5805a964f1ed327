package app.charger.model;

import com.clj.fastble.data.BleDevice;

import java.util.HashMap;
import java.util.Map;

public class BatteryPack {

    /**
     * Told when the scan list changes. batteryNum may hold any implementer, or null.
     */
    public interface PackMarker {
        void onStateChanged(boolean isOverPower, boolean enable);
    }

    public PackMarker batteryNum;
    public int cellCount;

    /**
     * The map reference never changes, but its entries are filled and changed from outside.
     */
    public final Map<String, BleDevice> cellMap = new HashMap<>();


    public BatteryPack(PackMarker batteryNum, int cellCount) {
        this.batteryNum = batteryNum;
        this.cellCount = cellCount;
    }
}
