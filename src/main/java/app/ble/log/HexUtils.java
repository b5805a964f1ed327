/*
 * Turns raw bytes into a compact hex string for logs by looking up each byte's high and low nibble
 * in DIGITS.
 */
package app.ble.log;

public final class HexUtils {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two lower-case hex digits per byte, no separator; null gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift undoes sign extension. Byte 0xFF is -1, -1 >> 4 is still
            // -1, and -1 & 0x0F is 15, so the pair is "ff" and there is no negative index.
            chars[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0F];
            chars[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(chars);
    }
}
