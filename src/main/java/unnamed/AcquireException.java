package unnamed;

/**
 * The acquire request got no usable reply (no answer, or one that does not parse).
 */
public class AcquireException extends Exception {
    public final int code;
    public final int subCode;

    public AcquireException(int code, int subCode) {
        super("acquire failed: " + code + "/" + subCode);
        this.code = code;
        this.subCode = subCode;
    }
}
