/*
 * Static registrations for RSA PKCS#1 signature keys: factories that turn private keys into
 * Signers and public keys into Verifiers, managers for the private and public key type URLs, a
 * KeyHandler key creator, and key version 2.
 */
package unnamed;

/** Central location for registration of Signature key types. */
public abstract class SignatureKeyRegistrations {
    public static final PrimitiveFactory privateKeyRegistration =
            new PrimitiveFactory(RsaPkcs1PrivateKey.class, Signer.class, new RsaPkcs1Lambda(3));

    public static final PrimitiveFactory publicKeyRegistration =
            new PrimitiveFactory(RsaPkcs1PublicKey.class, Verifier.class, new RsaPkcs1Lambda(4));

    static {
        // Calling a static method initializes the proto class before the manager below is built;
        // static initializers run in text order.
        RsaPkcs1PrivateKeyProto.getDefaultInstance();
    }

    public static final PrivateKeyManager privateKeyType =
            new PrivateKeyManager("type.googleapis.com/google.crypto.tink.RsaSsaPkcs1PrivateKey",
                    Signer.class, KeyMaterialKind.ASYMMETRIC_PRIVATE);

    static {
        RsaPkcs1PublicKeyProto.getDefaultInstance();
    }

    public static final PublicKeyManager publicKeyType =
            new PublicKeyManager("type.googleapis.com/google.crypto.tink.RsaSsaPkcs1PublicKey",
                    Verifier.class, KeyMaterialKind.ASYMMETRIC_PUBLIC);

    public static final KeyHandler keyCreator =
            new KeyHandler();

    public static final int keyVersion = 2;

}
