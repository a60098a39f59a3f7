package com.alsavik.mm.sng.tuna_jp;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start (README): runs StartTest with Robolectric as the Android host, which prints each
 * step. Robolectric leaves a non-daemon thread, so it ends with System.exit.
 */
public class Start {
    public static void main(String[] args) {
        // RobolectricTestRunner is picked up from StartTest's @RunWith.
        Result result = JUnitCore.runClasses(StartTest.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.toString());
            System.out.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "start: ok" : "start: FAILED");
        // The exit code is 0 on success and 1 on any failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
