package unnamed;

import java.util.LinkedList;

/**
 * The logger's in-memory buffer (AppLogger.buffer). Callers lock on the buffer object itself while
 * they touch {@link #entries}.
 */
public class LogBuffer {
    public final LinkedList<String> entries = new LinkedList<>();
}
