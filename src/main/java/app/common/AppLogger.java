package app.common;

/**
 * The client's log: one line per message, tag first, on standard error.
 */
public class AppLogger {
    public static void log(String tag, String msg) {
        System.err.println(tag + " " + msg);
    }
}
