/*
 * Event object that carries one integer command value, set by its constructor.
 */
package app.event;

public class Command {
    public int value = -1;

    public Command(int v) {
        value = v;
    }
}
