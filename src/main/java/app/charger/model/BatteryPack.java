package app.charger.model;

import com.clj.fastble.data.BleDevice;

import java.util.HashMap;
import java.util.Map;

public class BatteryPack {

    /**
     * Told when the scan list changes. listener may hold any implementer, or null.
     */
    public interface PackMarker {
        void onStateChanged(boolean existingEntry, boolean changed);
    }

    public PackMarker listener;
    public int minRssi;

    /**
     * The map reference never changes, but its entries are filled and changed from outside.
     */
    public final Map<String, BleDevice> devices = new HashMap<>();


    public BatteryPack(PackMarker listener, int minRssi) {
        this.listener = listener;
        this.minRssi = minRssi;
    }
}
