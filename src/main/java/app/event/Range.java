package app.event;

public class Range {
    /**
     * progress is not checked against status; both are stored as given.
     */
    public int status = -1, progress;

    public Range(int status, int progress) {
        this.status = status;
        this.progress = progress;
    }
}
