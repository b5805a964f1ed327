/*
 * Holds charging figures as raw integers, six separate cell-voltage fields and a display flag, and
 * renders them as text for logs.
 */
package app.charger.model;

public class ChargingInfo  {
    /**
     * The default 8 here and in chargeMode matches UnKnown in BatteryType and ChargeMode. The
     * batteryCell default of 16 matches BatteryNum's Unknown, so an unfilled object resolves to
     * the unknown entries.
     */
    public int batteryType = 8;
    public int batteryCell = 16;
    public int chargeCurrent = 0;
    public int totalVoltage = 0;
    public int capacity = 0;
    public int chargerTemperature = 0;
    public int percent= 0;
    public int chargeSecond = 0;
    public int chargeStatus = 0;
    public int cycleCount = 0;
    public int chargeMode = 8;
    public int voltageCell1;
    public int voltageCell2;
    public int voltageCell3;
    public int voltageCell4;
    public int voltageCell5;
    public int voltageCell6;
    public boolean needShowPerVoltage;

    /**
     * Some log labels differ from the field names (capcity, precent, and changeOrDischarge for
     * chargeStatus). batteryTemperature always prints as 0 because no field backs it.
     */
    @Override
    public String toString() {
        return "ChargingInfo{" +
                "batteryType=" + batteryType +
                ", batteryCell=" + batteryCell +
                ", chargeCurrent=" + chargeCurrent +
                ", totalVoltage=" + totalVoltage +
                ", capcity=" + capacity +
                ", chargerTemperature=" + chargerTemperature +
                ", precent=" + percent +
                ", batteryTemperature=" + 0 +
                ", chargeSecond=" + chargeSecond +
                ", changeOrDischarge=" + chargeStatus +
                ", cycleCount=" + cycleCount +
                ", chargeMode=" + chargeMode +
                ", voltageCell1=" + voltageCell1 +
                ", voltageCell2=" + voltageCell2 +
                ", voltageCell3=" + voltageCell3 +
                ", voltageCell4=" + voltageCell4 +
                ", voltageCell5=" + voltageCell5 +
                ", voltageCell6=" + voltageCell6 +
                ", needShowPerVoltage=" + needShowPerVoltage +
                '}';
    }
}
