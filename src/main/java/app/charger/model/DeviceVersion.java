/*
 * Holds a device's version text, numeric version, serial and model; the strings start as a dash
 * and versionInt starts at 0 until they are filled in.
 */
package app.charger.model;

public class DeviceVersion {
    public String versionStr = "-";
    public int versionInt;
    public String serial = "-";
    public String model = "-";

    @Override
    public String toString() {
        return "DeviceVersion{" +
                "versionStr='" + versionStr + '\'' +
                ", versionInt=" + versionInt +
                ", serial='" + serial + '\'' +
                ", model='" + model + '\'' +
                '}';
    }
}
