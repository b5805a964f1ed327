/*
 * Holds one firmware update record: a result code and message, an update status, a version code
 * and name, a download URL, the file's size and MD5 digest, and two lists of change notes (EN and
 * ZH). Fields go in and out through plain getters and setters with no checks, so nulls and zeros
 * pass through unchanged.
 */
package com.valdalix.charger.jsonbean;

import java.util.List;

public class FirmwareVersion {

    private int code;
    private String msg;
    private int updateStatus;
    private int versionCode;
    private String versionName;
    private String downloadUrl;
    /**
     * A long, so file sizes past the int range are held without overflow.
     */
    private long firmwareSize;
    private String firmwareMd5;
    /**
     * Stored and returned by reference, so changes made through a returned list show up in this
     * object.
     */
    private List<String> modifyContentEN;
    private List<String> modifyContentZH;

    public int getCode() {
        return code;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFirmwareMd5() {
        return firmwareMd5;
    }

    public long getFirmwareSize() {
        return firmwareSize;
    }

    public List<String> getModifyContentEN() {
        return modifyContentEN;
    }

    public List<String> getModifyContentZH() {
        return modifyContentZH;
    }

    public String getMsg() {
        return msg;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFirmwareMd5(String firmwareMd5) {
        this.firmwareMd5 = firmwareMd5;
    }

    public void setFirmwareSize(long firmwareSize) {
        this.firmwareSize = firmwareSize;
    }

    public void setModifyContentEN(List<String> modifyContentEN) {
        this.modifyContentEN = modifyContentEN;
    }

    public void setModifyContentZH(List<String> modifyContentZH) {
        this.modifyContentZH = modifyContentZH;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // Prints in a different order from the declarations: the change-note lists come before
        // downloadUrl, firmwareSize and firmwareMd5. String fields are quoted, and unset ones show
        // as null.
        return "FirmwareVersion{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", updateStatus=" + updateStatus +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", modifyContentEN=" + modifyContentEN +
                ", modifyContentZH=" + modifyContentZH +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", firmwareSize=" + firmwareSize +
                ", firmwareMd5='" + firmwareMd5 + '\'' +
                '}';
    }
}
