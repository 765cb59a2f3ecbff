package com.parse;

/** Test support: Robolectric makes a new AppClass for each test, and Parse may be initialised once only. */
public final class ParseReset {
    public static void reset() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
