package app.event;

public class Range {
    /**
     * end is not checked against start; both are stored as given.
     */
    public int start = -1, end;

    public Range(int a, int b) {
        start = a;
        end = b;
    }
}
