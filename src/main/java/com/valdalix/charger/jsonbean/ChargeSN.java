/*
 * Holds two strings, sn and data, with plain getters and setters and a toString that quotes both
 * and shows null for unset ones.
 */
package com.valdalix.charger.jsonbean;

public class ChargeSN {
    private String sn, data;

    public String getData() {
        return data;
    }

    public String getSn() {
        return sn;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        return "ChargeSN{" +
                "sn='" + sn + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
