package com.zalbelia.bydauto.cam;

/** The probe's output: one line each. */
public final class Logger {
    private Logger() {
    }

    /** Writes the line to standard output. */
    public static void log(String line) {
        System.out.println(line);
    }

    /** A one-line description of the error: its class's simple name and message. */
    public static String describe(Throwable e) {
        return e.getClass().getSimpleName() + ": " + e.getMessage();
    }
}
