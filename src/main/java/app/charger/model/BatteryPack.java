package app.charger.model;

import app.connection.ConnectionFrame;

import java.util.HashMap;
import java.util.Map;

public class BatteryPack {

    /**
     * Marker type with no members. batteryNum may hold any implementer, or null.
     */
    public interface PackMarker {}

    public PackMarker batteryNum;
    public int cellCount;

    /**
     * The map reference never changes, but its entries are filled and changed from outside.
     */
    public final Map<String, ConnectionFrame> cellMap = new HashMap<>();


    public BatteryPack(PackMarker batteryNum, int cellCount) {
        this.batteryNum = batteryNum;
        this.cellCount = cellCount;
    }
}
