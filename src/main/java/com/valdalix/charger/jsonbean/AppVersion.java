/*
 * Holds one app update record: a result code and message, an update status, a version code and
 * name, two lists of change notes (EN and ZH), and a download URL with the package's size and MD5
 * digest. Each field has a plain getter and setter with no checks, so any value, null included, is
 * stored and returned as given.
 */
package com.valdalix.charger.jsonbean;

import java.util.List;

public class AppVersion {
    private int code;
    private String msg;
    private int updateStatus;
    private int versionCode;
    private String versionName;
    /**
     * The getters return these list objects themselves, so a caller that edits a returned list
     * also changes this object's content.
     */
    private List<String> modifyContentEN, modifyContentZH;
    private String downloadUrl;
    /**
     * Held as a long so sizes beyond the int range fit.
     */
    private long apkSize;
    private String apkMd5;

    public String getApkMd5() {
        return apkMd5;
    }

    public long getApkSize() {
        return apkSize;
    }

    public int getCode() {
        return code;
    }

    public String getDownloadUrl() {
        return downloadUrl;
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

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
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
        // Prints every field; strings are wrapped in single quotes, unset strings and lists show
        // as null, and lists print through their own toString.
        return "AppVersion{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", updateStatus=" + updateStatus +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", modifyContentEN=" + modifyContentEN +
                ", modifyContentZH=" + modifyContentZH +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", apkSize=" + apkSize +
                ", apkMd5='" + apkMd5 + '\'' +
                '}';
    }

}
