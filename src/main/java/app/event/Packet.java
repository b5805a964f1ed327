package app.event;

import com.clj.fastble.data.BleDevice;

public class Packet {
    public BleDevice extra;
    public String name;
    public int type = -1;


    public Packet(int t, byte[] input) {
        type = t;
        payload = input;
    }

    /**
     * Byte-array-only packets default to type 4; the BleDevice constructor uses 2, and other
     * constructors leave the unset fields null.
     */
    public Packet(byte[] input) {
        payload = input;
        type = 4;
    }

    public Packet(BleDevice input) {
        extra = input;
        type = 2;
    }

    public Packet(byte[] input, String name) {
        payload = input;
        tag = name;
        type = 4;
    }

    public Packet(int t) {
        type = t;
    }

    public byte[] payload;
    public String tag;


}
