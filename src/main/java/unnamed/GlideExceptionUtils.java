package unnamed;

public class GlideExceptionUtils {
    /**
     * Reports a result class that no image target can take, as prefix + class + suffix in the
     * log; the caller then gives up the load.
     */
    public static String logUnhandledClass(String prefix, Class resourceClass, String suffix) {
        String message = prefix + resourceClass + suffix;
        AppLogger.log(message);
        return message;
    }
}
