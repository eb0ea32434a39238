/*
 * Builds, once at class initialization, a PrimitiveRegistry for AEAD key types. A builder
 * collects, per key class, a primitive constructor and key creator, serializers for keys and
 * parameters, parsers keyed by type URL, and one wrapper for AeadPrimitive. Seven key families are
 * registered with the same six calls each. The four serialization maps then form a
 * SerializationRegistry, which the remaining maps join in the published registry.
 */
package unnamed;

import java.util.HashMap;

/** Builds the registry of the AEAD key types and their primitive wrapper. */
public abstract class PrimitiveWrapperRegistry {

  /**
   * Holds the registry built below, or null if the wrapper check fails and Errors.fail returns.
   */
  public static final PrimitiveRegistry registry;

  static {
    RegistryBuilder builder = new RegistryBuilder();
    // Every map is given a fresh HashMap before any registration; the wrapper check reads
    // primitiveWrappers, and all of them are later cast to HashMap when handed on.
    builder.primitiveConstructors = new HashMap<>();
    builder.keyCreators = new HashMap<>();
    builder.primitiveWrappers = new HashMap<>();
    builder.keySerializers = new HashMap<>();
    builder.keyParsers = new HashMap<>();
    builder.parametersSerializers = new HashMap<>();
    builder.parametersParsers = new HashMap<>();
    // Each lambda takes an integer argument; keep every one paired with the class or type URL it
    // is registered against, because the same lambda kind appears with different arguments across
    // the families.
    AeadLambda wrapperFunction = new AeadLambda(14);
    HashMap wrappers = (HashMap) builder.primitiveWrappers;
    // The AeadPrimitive wrapper is added only when none is present, and only then are the key
    // families registered; otherwise the else branch reports a duplicate.
    if (!wrappers.containsKey(AeadPrimitive.class)) {
      wrappers.put(AeadPrimitive.class, new PrimitiveWrapperAdapter(wrapperFunction));

      // Each family registers, in this order: a KeyHandler as primitive constructor for its key
      // class, a key creator for its parameters class, a parameters serializer, a key serializer,
      // then a key parser and a parameters parser.
      builder.registerPrimitiveConstructor(new KeyHandler(), CtrHmacAeadKey.class);
      builder.registerKeyCreator(new AeadLambda(17), CtrHmacAeadParameters.class);
      builder.registerParametersSerializer(CtrHmacAeadParameters.class, new ParametersSerializerLambda(4));
      builder.registerKeySerializer(CtrHmacAeadKey.class, new KeySerializerLambda(5));
      // Parsers are keyed by the type URL string, while constructors, creators and serializers are
      // keyed by class.
      builder.registerKeyParser(
          "type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey", new KeyParserLambda(5));
      builder.registerParametersParser(
          "type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey", new ParametersParserLambda(4));

      // Same six registrations for the AesGcmKey type URL, with its own lambda arguments.
      builder.registerPrimitiveConstructor(new KeyHandler(), GcmKey.class);
      builder.registerKeyCreator(new AeadLambda(20), GcmParameters.class);
      builder.registerParametersSerializer(GcmParameters.class, new ParametersSerializerLambda(5));
      builder.registerKeySerializer(GcmKey.class, new KeySerializerLambda(2));
      builder.registerKeyParser(
          "type.googleapis.com/google.crypto.tink.AesGcmKey", new KeyParserLambda(3));
      builder.registerParametersParser(
          "type.googleapis.com/google.crypto.tink.AesGcmKey", new ParametersParserLambda(5));

      // Same pattern for the AesGcmSivKey type URL.
      builder.registerPrimitiveConstructor(new KeyHandler(), GcmSivKey.class);
      builder.registerKeyCreator(new AeadLambda(21), GcmSivParameters.class);
      builder.registerParametersSerializer(GcmSivParameters.class, new ParametersSerializerLambda(6));
      builder.registerKeySerializer(GcmSivKey.class, new KeySerializerLambda(6));
      builder.registerKeyParser(
          "type.googleapis.com/google.crypto.tink.AesGcmSivKey", new KeyParserLambda(6));
      builder.registerParametersParser(
          "type.googleapis.com/google.crypto.tink.AesGcmSivKey", new ParametersParserLambda(6));

      // Same pattern for the AesEaxKey type URL.
      builder.registerPrimitiveConstructor(new KeyHandler(), EaxKey.class);
      builder.registerKeyCreator(new AeadLambda(15), EaxParameters.class);
      builder.registerParametersSerializer(EaxParameters.class, new ParametersSerializerLambda(0));
      builder.registerKeySerializer(EaxKey.class, new KeySerializerLambda(0));
      builder.registerKeyParser(
          "type.googleapis.com/google.crypto.tink.AesEaxKey", new KeyParserLambda(0));
      builder.registerParametersParser(
          "type.googleapis.com/google.crypto.tink.AesEaxKey", new ParametersParserLambda(0));

      // Same pattern for the ChaCha20Poly1305Key type URL.
      builder.registerPrimitiveConstructor(new KeyHandler(), ChaChaPolyKey.class);
      builder.registerKeyCreator(new AeadLambda(16), ChaChaPolyParameters.class);
      builder.registerParametersSerializer(ChaChaPolyParameters.class, new ParametersSerializerLambda(1));
      builder.registerKeySerializer(ChaChaPolyKey.class, new KeySerializerLambda(1));
      builder.registerKeyParser(
          "type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key", new KeyParserLambda(1));
      builder.registerParametersParser(
          "type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key", new ParametersParserLambda(1));

      // Same pattern for XChaCha20Poly1305Key; here the serializer arguments differ between key
      // and parameters, 3 and 2.
      builder.registerPrimitiveConstructor(new KeyHandler(), XChaChaPolyKey.class);
      builder.registerKeyCreator(new AeadLambda(18), XChaChaPolyParameters.class);
      builder.registerParametersSerializer(XChaChaPolyParameters.class, new ParametersSerializerLambda(2));
      builder.registerKeySerializer(XChaChaPolyKey.class, new KeySerializerLambda(3));
      builder.registerKeyParser(
          "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key", new KeyParserLambda(2));
      builder.registerParametersParser(
          "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key", new ParametersParserLambda(2));

      // Same pattern for XAesGcmKey, the seventh and last family.
      builder.registerPrimitiveConstructor(new KeyHandler(), XGcmKey.class);
      builder.registerKeyCreator(new AeadLambda(19), XGcmParameters.class);
      builder.registerParametersSerializer(XGcmParameters.class, new ParametersSerializerLambda(3));
      builder.registerKeySerializer(XGcmKey.class, new KeySerializerLambda(4));
      builder.registerKeyParser(
          "type.googleapis.com/google.crypto.tink.XAesGcmKey", new KeyParserLambda(4));
      builder.registerParametersParser(
          "type.googleapis.com/google.crypto.tink.XAesGcmKey", new ParametersParserLambda(3));

      // The argument order is key serializers, key parsers, parameters serializers, parameters
      // parsers.
      SerializationRegistry serialization =
          new SerializationRegistry(
              (HashMap) builder.keySerializers,
              (HashMap) builder.keyParsers,
              (HashMap) builder.parametersSerializers,
              (HashMap) builder.parametersParsers);
      // Combines the constructor, creator and wrapper maps with the serialization registry built
      // just above.
      registry = new PrimitiveRegistry(
          (HashMap) builder.primitiveConstructors,
          (HashMap) builder.keyCreators,
          wrappers,
          serialization);
    } else {
      // Reports a second wrapper for AeadPrimitive; registry is then set to null so the final
      // field is assigned on this path too, as Java requires if Errors.fail returns normally.
      Errors.fail(
          TextUtil.concat("PrimitiveWrapper for ", String.valueOf(AeadPrimitive.class), " already added."));
      registry = null;
    }
  }

}
