/*
 * Holds a reply body already read into text, so it can be read repeatedly.
 */
package unnamed;

public class HttpResponseBody {
    public final String text;

    public HttpResponseBody(String text) {
        this.text = text;
    }

    public String string() {
        return text;
    }
}
