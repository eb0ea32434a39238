package unnamed;

public class StringUtils2 {

    public static StringBuilder joinParts(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
