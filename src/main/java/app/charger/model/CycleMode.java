/*
 * Pairs the two cycle orders, DCHG->CHG as 0 and CHG->DCHG as 1, with picker labels, and resolves
 * any other code to UnKnown (2).
 */
package app.charger.model;

import app.ui.picker.NamedItem;

public enum  CycleMode  implements NamedItem{
    DCHG("DCHG->CHG", 0),
    CHG("CHG->DCHG", 1),
    UnKnown("UnKnown", 2);

    /**
     * Takes the name first, unlike BatteryType and ChargeMode, which take the code first.
     */
    CycleMode(String n, int v){
        this.name = n;
        this.value = v;
    }

    public static CycleMode fromValue(int v){
        for (CycleMode e: values()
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

    public String name;
    public int value;

    @Override
    public String toString() {
        return "CycleMode{" +
                "name='" + name + '\'' +
                ", value=" + value +
                '}';
    }
}
