package app.event;

import com.clj.fastble.data.BleDevice;

public class Packet {
    public BleDevice device;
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
        device = input;
        type = 2;
    }

    public Packet(byte[] input, String firmwarePath) {
        payload = input;
        this.firmwarePath = firmwarePath;
        type = 4;
    }

    public Packet(int t) {
        type = t;
    }

    public byte[] payload;
    public String firmwarePath;


}
