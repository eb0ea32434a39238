package unnamed;

import okhttp3.MediaType;

/**
 * A parsed content type (OkHttp's MediaType).
 */
public class ContentType {
    public final MediaType mediaType;

    public ContentType(MediaType mediaType) {
        this.mediaType = mediaType;
    }
}
