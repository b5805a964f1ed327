/*
 * Pairs eight labels with integer codes 0 to 7 and resolves a code back to its constant. UnKnown,
 * with code 8, is both an entry and the fallback.
 */
package app.charger.model;

import app.ui.picker.NamedItem;

public enum BatteryType implements NamedItem{
    LiPo(0, "LiPo"),
    LiIo(1, "LiIo"),
    LiHv(2, "LiHv"),
    LiFe(3, "LiFe"),
    PB(4, "PB"),
    NIMH(5, "NIMH"),
    NICD(6, "NICD"),
    DJI(7, "DJI"),
    UnKnown(8, "Unknown");

    BatteryType(int v, String n){
        this.value = v;
        this.name = n;
    }

    /**
     * Scans values() in order, so 3 gives LiFe and 9 or -1 gives UnKnown.
     */
    public static BatteryType fromValue(int v){
        for (BatteryType e: values()
        ) {
            if (e.value == v) {
                return e;
            }
        }
        return UnKnown;
    }

    @Override
    public String getName() {
        return name;
    }

    public int value;
    public String name;

    @Override
    public String toString() {
        return "BatteryType{" +
                "name='" + name + '\'' +
                ", value=" + value +
                '}';
    }
}
