/*
 * Pairs picker labels with integer codes: Auto is 0, the numbered labels 1 to 15 carry their own
 * number, the two Phantom entries carry 100 and 101, and Unknown carries 16.
 */
package app.charger.model;

import app.ui.picker.NamedItem;

public enum BatteryNum implements NamedItem {
    BatteryNumAuto("Auto",  0),
    BatteryNum1("1", 1),
    BatteryNum2("2", 2),
    BatteryNum3("3", 3),
    BatteryNum4("4", 4),
    BatteryNum5("5", 5),
    BatteryNum6("6", 6),
    BatteryNum7("7", 7),
    BatteryNum8("8", 8),
    BatteryNum9("9", 9),
    BatteryNum10("10", 10),
    BatteryNum11("11", 11),
    BatteryNum12("12", 12),
    BatteryNum13("13", 13),
    BatteryNum14("14", 14),
    BatteryNum15("15", 15),
    BatteryDJINum2("Phantom2", 100),
    BatteryDJINum3("Phantom3", 101),
    Unknown("Unknown", 16),;

    BatteryNum(String n, int v){
        this.name = n;
        this.value = v;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Scans the constants in declaration order. A code that no constant carries, such as 50, falls
     * back to Unknown, and so does 16 itself.
     */
    public static BatteryNum fromValue(int v){
        for (BatteryNum e: values()
             ) {
            if (e.value == v) {
                return e;
            }
        }
        return Unknown;
    }

    public String name;

    public int value;

    @Override
    public String toString() {
        return "BatteryNum{" +
                "name='" + name + '\'' +
                ", value=" + value +
                '}';
    }
}
