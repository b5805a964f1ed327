/*
 * Holds one manual update record: a result code and message, an update status, a version code and
 * name, a single change-note string, and a download URL with the file's size and MD5 digest, all
 * through plain getters and setters.
 */
package com.valdalix.charger.jsonbean;

/**
 * There is no toString override, so printing an instance gives Object's default class name and
 * hash.
 */
public class ManualInfo {

    private int code;
    private String msg;
    private int updateStatus;
    private int versionCode;
    private String versionName;
    /**
     * Unlike the app and firmware records, the change notes here are one string rather than two
     * lists.
     */
    private String modifyContent;
    private String downloadUrl;
    private long manualSize;
    private String manualMd5;

    public int getCode() {
        return code;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getManualMd5() {
        return manualMd5;
    }

    public long getManualSize() {
        return manualSize;
    }

    public String getModifyContent() {
        return modifyContent;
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

    public void setManualMd5(String manualMd5) {
        this.manualMd5 = manualMd5;
    }

    public void setManualSize(long manualSize) {
        this.manualSize = manualSize;
    }

    public void setModifyContent(String modifyContent) {
        this.modifyContent = modifyContent;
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
}
