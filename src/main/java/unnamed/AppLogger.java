/*
 * Each message goes to logcat under one tag and into a shared buffer capped at the newest lines,
 * and the other logging methods all end in log, exceptions as their stack trace text.
 * readLastLines is separate: it reads a file backwards one byte at a time and returns its closing
 * lines in file order, or an empty list when the file is absent.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's log: every line goes to logcat and to {@link #buffer}, which keeps the latest
 * {@link #MAX_ENTRIES} lines for the debug log report.
 */
public class AppLogger {
    public static final String TAG = "SuperVpn";
    public static final int MAX_ENTRIES = 500;
    public static final LogBuffer buffer = new LogBuffer();

    public static void log(String message) {
        Log.d(TAG, message);
        // Adding and trimming under one lock keeps the buffer at MAX_ENTRIES or fewer; when a
        // 501st line arrives, the oldest is dropped.
        synchronized (buffer) {
            buffer.entries.add(message);
            if (buffer.entries.size() > MAX_ENTRIES) {
                buffer.entries.removeFirst();
            }
        }
    }

    public static void info(String message) {
        log(message);
    }

    public static void logException(Throwable t) {
        log(Log.getStackTraceString(t));
    }

    public static void error(Exception e) {
        logException(e);
    }

    public static void logError(Throwable t) {
        logException(t);
    }

    // Reads up to the last 500 lines of the file by scanning it backwards.
    public static List<String> readLastLines(File file) {
        if (!file.exists() || !file.isFile()) {
            return Collections.emptyList();
        }
        ArrayList<String> lines = new ArrayList<>();
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
            long length = randomAccessFile.length();
            if (length != 0) {
                StringBuilder sb = new StringBuilder();
                int lineCount = 0;
                for (long position = length - 1; position >= 0 && lineCount < 500; position--) {
                    randomAccessFile.seek(position);
                    int read = randomAccessFile.read();
                    // A newline (10) closes the line built so far, even an empty one, while a
                    // carriage return (13) closes it only when it holds characters. For "a\r\nb",
                    // reading back gives b, then the newline emits "b", then the carriage return
                    // finds nothing and is skipped, then a.
                    if (read == 10) {
                        String line = sb.reverse().toString();
                        sb.setLength(0);
                        lines.add(line);
                    } else {
                        if (read != 13) {
                            sb.append((char) read);
                            continue;
                        }
                        if (sb.length() <= 0) {
                            continue;
                        }
                        String line = sb.reverse().toString();
                        sb.setLength(0);
                        lines.add(line);
                    }
                    lineCount++;
                }
                // Characters left before the first line break form the file's first line.
                if (sb.length() > 0 && lineCount < 500) {
                    String line = sb.reverse().toString();
                    sb.setLength(0);
                    lines.add(line);
                }
                // Lines were collected last-first, so reversing restores file order.
                Collections.reverse(lines);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }
}
