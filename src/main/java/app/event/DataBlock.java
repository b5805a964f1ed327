/*
 * Event pairing an integer code with bytes; the code-only constructor leaves data null.
 */
package app.event;

public class DataBlock {
    public int code = -1;
    public byte[] data;

    public DataBlock(int c, byte[] d) {
        code = c;
        data = d;
    }

    public DataBlock(int c) {
        code = c;
    }
}
