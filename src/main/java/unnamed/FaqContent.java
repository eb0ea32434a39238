package unnamed;

/**
 * The /api/faq.json and /api/privacy.json reply: the page's content.
 */
public class FaqContent {
    public String content;
}
