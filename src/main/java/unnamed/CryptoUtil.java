package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The API body encryption: DES (the JDK's "DES" transformation, as ApiClient.postEncrypted uses it)
 * over UTF-8 text, carried as Base64. The key comes from the setting shared with the API server
 * (string resource api_key); AppConfig sets it through setKey when it is created.
 */
public class CryptoUtil {
    public static Key key;

    public static void setKey(String secret) {
        key = makeKey(secret);
    }

    /**
     * A DES key from the first 8 bytes of the secret (padded with zero bytes if shorter).
     */
    public static Key makeKey(String secret) {
        byte[] bytes = Arrays.copyOf(secret.getBytes(StandardCharsets.UTF_8), 8);
        return new SecretKeySpec(bytes, "DES");
    }

    /**
     * Decodes Base64 text and decrypts it with {@link #key}. Empty input gives "" (nothing to decode);
     * text that does not decode or decrypt gives null.
     */
    public static String decryptFromBase64(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            byte[] encrypted = Base64.decode(text, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            AppLogger.log("decrypt failed: " + e);
            return null;
        }
    }
}
