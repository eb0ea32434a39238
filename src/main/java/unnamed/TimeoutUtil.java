/*
 * Converts seconds to milliseconds, for example 5 gives 5000.
 */
package unnamed;

public class TimeoutUtil {

    public static long toMillis(long seconds) {
        return seconds * 1000L;
    }
}
