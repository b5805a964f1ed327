/*
 * Holds charger status as raw integers; powerMode starts at -1, while the other three fields start
 * at 0.
 */
package app.charger.model;

public class ChargerState {

    public int powerMode = -1;
    public int currentVoltage;
    public int errorCode;
    public int chargerState;

    @Override
    public String toString() {
        return "ChargerState{" +
                "powerMode=" + powerMode +
                ", currentVoltage=" + currentVoltage +
                ", errorCode=" + errorCode +
                ", chargerState=" + chargerState +
                '}';
    }
}
