/*
 * Logs a message followed by a colon and the exception's text.
 */
package unnamed;

public class ErrorLogger {

    public static void log(String message, Exception e) {
        AppLogger.log(message + ": " + e);
    }
}
