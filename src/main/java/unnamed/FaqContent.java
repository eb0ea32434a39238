package unnamed;

/**
 * The /api/faq.json and /api/privacy.json reply; ApiClient.parseResponse keeps none of its content.
 */
public class FaqContent {
}
