/*
 * Holds device-wide charger settings as public fields with default values, with name starting as
 * Disconnected, and can be duplicated through a copy constructor.
 */
package app.charger.model;

public class DeviceSetting {
    public String name = "Disconnected";
    public int lipoVoltage=50;
    public int lihvVoltage=50;
    public int niCdDtv=0;
    public int niMhDtv=0;
    public boolean temSwitch = true;
    public int tem = 80;
    public int nixxCycleInterval = 5;
    public boolean protectSwitch = true;
    public int protectTime = 12;
    public boolean capacitySwitch = true;
    public int capacity = 50000;
    public boolean beepSwitch = true;
    public int inputVoltage = 10;

    @Override
    public String toString() {
        // Labels differ in case from the field names, and NiMhDtv prints before NiCDDtv, the
        // reverse of field order.
        return "DeviceSetting{" +
                "name='" + name + '\'' +
                ", lipoVoltage=" + lipoVoltage +
                ", lihvVoltage=" + lihvVoltage +
                ", NiMhDtv=" + niMhDtv +
                ", NiCDDtv=" + niCdDtv +
                ", temSwitch=" + temSwitch +
                ", tem=" + tem +
                ", NIXXCycleInterval=" + nixxCycleInterval +
                ", protectSwitch=" + protectSwitch +
                ", protectTime=" + protectTime +
                ", capacitySwitch=" + capacitySwitch +
                ", capacity=" + capacity +
                ", beepSwitch=" + beepSwitch +
                ", inputVoltage=" + inputVoltage +
                '}';
    }

    public DeviceSetting(){}

    /**
     * Copies all fourteen fields one by one. Each is a primitive or a String, so the copy shares
     * nothing mutable with s. A field added to the class must also be added here, or the copy
     * keeps its default. A null s throws NullPointerException.
     */
    public DeviceSetting(DeviceSetting s){
        this.name =s.name;
        this.lipoVoltage =s.lipoVoltage;
        this.lihvVoltage =s.lihvVoltage;
        this.niCdDtv =s.niCdDtv;
        this.niMhDtv =s.niMhDtv;
        this.temSwitch =s. temSwitch;
        this.tem =s. tem;
        this.nixxCycleInterval =s. nixxCycleInterval;
        this.protectSwitch =s. protectSwitch;
        this.protectTime =s. protectTime;
        this.capacitySwitch =s. capacitySwitch;
        this.capacity =s. capacity;
        this.beepSwitch =s. beepSwitch;
        this.inputVoltage =s. inputVoltage;
    }
}
