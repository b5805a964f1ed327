/*
 * Holds actions that are either added to a public list or run at once, chosen per call by a flag.
 * Queued actions are not run by this class.
 */
package app.actions;

import java.util.ArrayList;
import java.util.List;

public class ActionQueue {

    public List<Action> actions = new ArrayList<>();

    public void enqueueOrRun(boolean shouldEnqueue, Action action) {
        if (shouldEnqueue) actions.add(action);
        else action.run();
    }

    public static abstract class Action {
        public String name;

        public Action(String name) {
            this.name = name;
        }

        public abstract void run();
    }
}
