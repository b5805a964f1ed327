/*
 * Stand-in for the radio range around the phone (part of the charger stand-in): the chargers a
 * FastBle scan can find and connect to. A run or a test places chargers here and takes them away;
 * taking a connected charger away drops its link (a passive disconnect).
 */
package standin.charger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Air {

    private static final List<Charger> CHARGERS = new CopyOnWriteArrayList<>();

    private Air() {
    }

    public static void place(Charger... chargers) {
        for (Charger charger : chargers) {
            if (!CHARGERS.contains(charger)) {
                CHARGERS.add(charger);
            }
        }
    }

    public static void remove(Charger charger) {
        if (CHARGERS.remove(charger)) {
            charger.leave();
        }
    }

    /** Takes every charger away. */
    public static void clear() {
        for (Charger charger : CHARGERS) {
            remove(charger);
        }
    }

    public static List<Charger> inRange() {
        return new ArrayList<>(CHARGERS);
    }

    /** The charger in range with this MAC, or null. */
    public static Charger find(String mac) {
        for (Charger charger : CHARGERS) {
            if (charger.mac.equalsIgnoreCase(mac)) {
                return charger;
            }
        }
        return null;
    }
}
