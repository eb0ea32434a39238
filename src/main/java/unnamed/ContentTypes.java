package unnamed;

import okhttp3.MediaType;

public class ContentTypes {

    /**
     * Parses a content type such as "application/json; charset=utf-8".
     *
     * @throws IllegalArgumentException if the text is not a valid content type
     */
    public static ContentType parse(String text) {
        return new ContentType(MediaType.get(text));
    }
}
