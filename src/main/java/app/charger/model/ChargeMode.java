/*
 * Pairs mode labels shown by a picker with integer codes 0 to 8 and resolves codes back to
 * constants. The name field holds the label, so BALANCE shows as BAL.CHARGE and FBDCHG as FB-DCHG.
 */
package app.charger.model;

import app.ui.picker.NamedItem;

public enum ChargeMode implements NamedItem{
    STORAGE(0, "STORAGE"),
    REPAIR(1, "REPAIR"),
    BALANCE(2, "BAL.CHARGE"),
    DISCHARGE(3, "DISCHARGE"),
    CHARGE(4, "CHARGE"),
    CYCLE(5, "CYCLE"),
    FBDCHG(6, "FB-DCHG"),
    REPEAK(7, "REPEAK"),
    UnKnown(8, "Unknown");

    ChargeMode(int v, String n){
        this.value = v;
        this.name = n;
    }

    /**
     * Any code outside 0 to 7 ends at UnKnown, and so does 8, which is UnKnown's own code.
     */
    public static ChargeMode fromValue(int v){
        for (ChargeMode e: values()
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
        return "ChargeMode{" +
                "name='" + name + '\'' +
                ", value=" + value +
                '}';
    }
}
