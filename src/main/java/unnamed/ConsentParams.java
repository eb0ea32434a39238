package unnamed;

/**
 * The consent request parameters. The app sets none, so the consent SDK's defaults apply.
 */
public class ConsentParams {
}
