package com.valdalix.charger;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: runs the app under Robolectric (AppTour) and exits with its outcome.
 * Its name keeps surefire from running it with the tests.
 */
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppTour.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "App tour done: screenshots in target/screenshots"
                : "App tour failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
