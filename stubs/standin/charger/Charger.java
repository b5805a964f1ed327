/*
 * Stand-in for the GTP charger (a device, not rebuilt), as shared/PROTOCOL.md fixes its link: the
 * radio peer that the FastBle stand-in scans, connects, writes and subscribes to. It advertises
 * "GTP" + name with a scan record that BleScanCallback accepts, keeps its name and settings from
 * what it is sent, answers each command from its content, takes firmware frames (chunk CRC checked,
 * bytes kept) and, while a program runs, sends a charging and a cells frame every second, computed
 * from the program and the time since its start. Frames go out on the main looper.
 *
 * For runs and tests: Air.place(new Charger("11:22:33:44:55:66", "C6")) puts it in range,
 * Air.remove(charger) takes it away; rssi, advertValid, silent (stops answering), versionInt,
 * versionStr and settings can be set; received, lastReceived(command), program, charging and
 * firmware() show what it got.
 */
package standin.charger;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public class Charger {

    public static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";

    /** The app's side of a connection. */
    public interface Link {
        /** A notification on ffe1 (a 20-byte frame). */
        void onFrame(byte[] frame);

        /** The charger left the air. */
        void onLost();
    }

    public final String mac;
    /** The name after "GTP", at most 14 bytes. */
    public String name;
    public int rssi = -60;
    /** False: the scan record fails the app's advert check. */
    public boolean advertValid = true;
    /** True: takes what it is sent, does nothing with it and sends nothing. */
    public boolean silent;
    public int versionInt = 100;
    public String versionStr = "V1.00";
    public int inputMillivolts = 12000;
    /**
     * Bytes 2..15 of the settings frame, in SettingFragment.sendSettings' order: LiPo and LiHv
     * storage %, NiMH and NiCd delta-V, temperature switch and limit, NiXX cycle interval, protect
     * switch and hours, capacity switch, capacity (2 bytes), beep switch, input voltage.
     */
    public final byte[] settings = {50, 50, 0, 0, 1, 80, 5, 1, 12, 1, 0x50, (byte) 0xC3, 1, 10};

    /** Every command and every whole firmware frame received, as received. */
    public final List<byte[]> received = new ArrayList<>();
    /** Bytes 3..14 of the last program started. */
    public byte[] program;
    public boolean charging;

    private long startedAt;
    private Link link;
    private boolean notifying;
    private Handler handler;
    private ByteArrayOutputStream pending;
    private int pendingLength;
    private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private int firmwareFrames;
    private int firmwareTotal;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (charging) {
                send(chargingFrame());
                send(cellsFrame());
                main().postDelayed(this, 1000);
            }
        }
    };

    public Charger(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    public String advertisedName() {
        return "GTP" + name;
    }

    /**
     * Flags, the 16-bit service list (0xFFE0), manufacturer data (check bytes 11..14, the MAC in
     * 15..20) and the complete local name.
     */
    public byte[] scanRecord() {
        byte[] nameBytes = advertisedName().getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[23 + nameBytes.length];
        byte[] head = {0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xE0, (byte) 0xFF, 0x0D, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        System.arraycopy(head, 0, record, 0, head.length);
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            record[15 + i] = (byte) Integer.parseInt(parts[i], 16);
        }
        record[11] = (byte) ((record[20] + 1) ^ 0x11);
        record[12] = (byte) ((record[19] + 1) ^ 0x22);
        record[13] = (byte) (advertValid ? 0x66 : 0x00);
        record[14] = (byte) 0xB0;
        record[21] = (byte) (nameBytes.length + 1);
        record[22] = 0x09;
        System.arraycopy(nameBytes, 0, record, 23, nameBytes.length);
        return record;
    }

    /** The last received command (or firmware frame, 0x01) whose byte 1 is command, or null. */
    public byte[] lastReceived(int command) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i)[1] == (byte) command) {
                return received.get(i);
            }
        }
        return null;
    }

    /** The firmware bytes of the frames accepted since the last 0x11 command. */
    public byte[] firmware() {
        return firmware.toByteArray();
    }

    public void attach(Link link) {
        this.link = link;
        notifying = false;
        pending = null;
    }

    public void detach() {
        link = null;
        notifying = false;
        pending = null;
    }

    void leave() {
        Link lost = link;
        detach();
        if (lost != null) {
            lost.onLost();
        }
    }

    /** Notifications switched on: the charger sends its name, settings, version and state. */
    public void startNotify() {
        notifying = true;
        send(nameFrame());
        send(settingsFrame());
        send(versionFrame());
        send(stateFrame());
    }

    /** One written piece (at most 20 bytes); a firmware frame arrives in several. */
    public void write(byte[] piece) {
        if (pending == null) {
            if (piece.length == 20 && piece[0] == (byte) 0xBB && piece[1] == 1 && piece[2] == 2
                    && piece[3] == 3 && piece[4] == 4 && piece[5] == 5) {
                pending = new ByteArrayOutputStream();
                pendingLength = 20 + u16(piece, 8);
            } else {
                take(piece.clone());
                return;
            }
        }
        pending.write(piece, 0, piece.length);
        if (pending.size() >= pendingLength) {
            byte[] frame = pending.toByteArray();
            pending = null;
            take(frame);
        }
    }

    private void take(byte[] frame) {
        received.add(frame);
        if (silent || frame.length < 20 || frame[0] != (byte) 0xBB) {
            return;
        }
        if (frame[1] == 1) {
            firmwareFrame(frame);
        } else if (frame[1] == 2) {
            // Name: bytes 2.. up to the first zero, no CRC.
            int end = 2;
            while (end < frame.length && frame[end] != 0) {
                end++;
            }
            byte[] nameBytes = Arrays.copyOfRange(frame, 2, Math.min(end, 16));
            name = new String(nameBytes, StandardCharsets.UTF_8);
            send(nameFrame());
        } else if (crc(frame, 0, 16) == u32(frame, 16)) {
            if (frame[1] == 3) {
                // Byte 2: 0 starts the program in bytes 3..14 (unless one runs), 1 stops.
                if (frame[2] == 0 && !charging) {
                    program = Arrays.copyOfRange(frame, 3, 15);
                    charging = true;
                    startedAt = SystemClock.uptimeMillis();
                    main().postDelayed(tick, 1000);
                } else if (frame[2] == 1) {
                    charging = false;
                    main().removeCallbacks(tick);
                }
                send(stateFrame());
            } else if (frame[1] == 8) {
                System.arraycopy(frame, 2, settings, 0, 14);
                send(settingsFrame());
            } else if (frame[1] == 0x11) {
                firmware.reset();
                firmwareFrames = 0;
                firmwareTotal = 0;
                send(frame(0x0F, 2));
            }
        }
    }

    /**
     * Header: 0..5 BB 01 02 03 04 05, 6..7 index, 8..9 chunk length, 10..11 frame count (first frame),
     * 12..15 chunk CRC32, 16..19 header CRC32; then the chunk. Answer 0x0F/3, 0x0F/4 after the last.
     */
    private void firmwareFrame(byte[] frame) {
        int index = u16(frame, 6);
        int length = u16(frame, 8);
        if (index == 0) {
            firmwareTotal = u16(frame, 10);
        }
        if (crc(frame, 0, 16) != u32(frame, 16) || frame.length != 20 + length
                || crc(frame, 20, length) != u32(frame, 12)) {
            return;
        }
        if (index == firmwareFrames) {
            firmware.write(frame, 20, length);
            firmwareFrames++;
        }
        send(frame(0x0F, index + 1 >= firmwareTotal ? 4 : 3));
    }

    private byte[] nameFrame() {
        byte[] frame = frame(0x02, 0);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(nameBytes, 0, frame, 2, Math.min(14, nameBytes.length));
        return frame;
    }

    private byte[] settingsFrame() {
        byte[] frame = frame(0x08, 0);
        System.arraycopy(settings, 0, frame, 2, 14);
        return frame;
    }

    private byte[] versionFrame() {
        byte[] frame = frame(0x05, 0);
        put16(frame, 2, versionInt);
        byte[] text = versionStr.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, frame, 4, Math.min(12, text.length));
        return frame;
    }

    /** 2 state (0 idle, 1 charging), 3 power mode, 4 error code, 5..6 input voltage (mV). */
    private byte[] stateFrame() {
        byte[] frame = frame(0x01, charging ? 1 : 0);
        put16(frame, 5, inputMillivolts);
        return frame;
    }

    private long seconds() {
        return (SystemClock.uptimeMillis() - startedAt) / 1000;
    }

    /** DISCHARGE (3) and FB-DCHG (6) discharge; the rest charge. */
    private boolean discharging() {
        return program[2] == 3 || program[2] == 6;
    }

    /** Each cell moves 2 mV a second between 3700 and 4200 mV, up when charging, down otherwise. */
    private int cellMillivolts() {
        int change = (int) Math.min(500, seconds() * 2);
        return discharging() ? 4200 - change : 3700 + change;
    }

    private int cells() {
        return program[1] >= 1 && program[1] <= 15 ? program[1] : 1;
    }

    /**
     * 2 type, 3 cells, 4 mode, 5 charge (0) or discharge (1), 6 percent, 7 cycle count, 8
     * temperature, 9..10 current (mA, the program's tenths of an ampere), 11..12 total voltage (mV),
     * 13..14 capacity (mAh).
     */
    private byte[] chargingFrame() {
        byte[] frame = frame(0x03, program[0]);
        frame[3] = program[1];
        frame[4] = program[2];
        frame[5] = (byte) (discharging() ? 1 : 0);
        frame[6] = (byte) ((cellMillivolts() - 3700) / 5);
        frame[7] = program[2] == 5 ? program[5] : 0;
        frame[8] = (byte) (25 + Math.min(15, seconds() / 60));
        int current = (program[discharging() ? 4 : 3] & 0xFF) * 100;
        put16(frame, 9, current);
        put16(frame, 11, cellMillivolts() * cells());
        put16(frame, 13, (int) (current * seconds() / 3600));
        return frame;
    }

    /** 2..3 seconds since the start, 4..15 six cell voltages (mV), 0 past the pack's cells. */
    private byte[] cellsFrame() {
        byte[] frame = frame(0x04, 0);
        put16(frame, 2, (int) Math.min(0xFFFF, seconds()));
        for (int i = 0; i < Math.min(6, cells()); i++) {
            put16(frame, 4 + 2 * i, cellMillivolts());
        }
        return frame;
    }

    private static byte[] frame(int type, int byte2) {
        byte[] frame = new byte[20];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) type;
        frame[2] = (byte) byte2;
        return frame;
    }

    /** Sends a frame (CRC32 of bytes 0..15 into 16..19) if notifications are on. */
    private void send(final byte[] frame) {
        if (silent) {
            return;
        }
        long crc = crc(frame, 0, 16);
        for (int i = 0; i < 4; i++) {
            frame[16 + i] = (byte) (crc >> (8 * i));
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                if (link != null && notifying && !silent) {
                    link.onFrame(frame);
                }
            }
        });
    }

    private Handler main() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static long crc(byte[] bytes, int offset, int length) {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes, offset, Math.max(0, Math.min(length, bytes.length - offset)));
        return crc32.getValue();
    }

    private static int u16(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
    }

    private static long u32(byte[] bytes, int offset) {
        return (u16(bytes, offset) | (long) u16(bytes, offset + 2) << 16);
    }

    private static void put16(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >> 8);
    }
}
