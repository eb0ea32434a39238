/*
 * Joins a path by appending to dir itself, so the caller's builder changes.
 */
package unnamed;

public class PathUtils {

    /**
     * Returns dir + separator + fileName.
     */
    public static String join(String separator, String fileName, StringBuilder dir) {
        return dir.append(separator).append(fileName).toString();
    }
}
