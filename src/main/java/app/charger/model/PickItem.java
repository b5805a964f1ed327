/*
 * Gives a picker an integer value with a label, and compares items by value alone.
 */
package app.charger.model;

import app.ui.picker.NamedItem;

public class PickItem implements NamedItem {
    public int value;
    public String name;

    public PickItem(int value){
        this.value = value;
        this.name = "";
    }
    public PickItem(int value, String name){
        this.value = value;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // Items with the same value are equal whatever their names, so (3, A) equals (3, B).
        // hashCode uses the same value, which keeps equal items in the same hash bucket.
        if (super.equals(obj)) return true;
        if (null == obj) return false;
        if (obj instanceof PickItem) {
            return ((PickItem) obj).value == value;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ((Integer)value).hashCode();
    }

    @Override
    public String toString() {
        return "PickItem{" +
                "value=" + value +
                ", name='" + name + '\'' +
                '}';
    }
}
