package app.ui.picker;

/**
 * An entry of a picker list; the wheels show its name.
 */
public interface NamedItem {
    String getName();
}
