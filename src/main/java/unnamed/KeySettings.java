/*
 * Lite protocol-buffer message carrying two ints, a key size in field 2 and a version in field 3.
 * A shared default instance is registered when the class loads and then serves newBuilder,
 * parseFrom and the dynamicMethod dispatch that the base class uses to build instances, builders
 * and the parser.
 */
package unnamed;

/**
 * Message holding a key size and a version.
 */
public final class KeySettings extends LiteMessage {
  private int keySize_;
  public static final int KEY_SIZE_FIELD_NUMBER = 2;
  private int version_;
  public static final int VERSION_FIELD_NUMBER = 3;

  public final int getKeySize() {
    return this.keySize_;
  }

  public final int getVersion() {
    return this.version_;
  }

  public static KeySettingsBuilder newBuilder() {
    return (KeySettingsBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  public static KeySettings parseFrom(ByteSequence data, ExtensionTable extensionRegistry) {
    return (KeySettings) LiteMessage.parseMessage(DEFAULT_INSTANCE, data, extensionRegistry);
  }

  @Override
  public final Object dynamicMethod(int method) {
    // Dispatch runs on the ordinal of the method code: 0 returns the byte 1, 2 the field layout
    // listing keySize_ then version_ in field order, 3 to 5 a new message, a builder or the
    // default instance, and 6 the parser.
    switch (MethodCodes.ordinalOf(method)) {
      case 0:
        return (byte) 1;
      case 2:
        Object[] objects;
        objects = new Object[] {"keySize_", "version_"};
        FieldLayout info = new FieldLayout(DEFAULT_INSTANCE, "", objects);
        return info;
      case 3:
        return new KeySettings();
      case 4:
        return new KeySettingsBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        MessageParser parser = PARSER;
        // Double-checked lazy creation: PARSER is volatile and read again under the class lock, so
        // one parser is created and published.
        if (parser == null) {
          synchronized (KeySettings.class) {
            parser = PARSER;
            if (parser == null) {

              parser = new InstanceParser();
              PARSER = parser;
            }
          }
        }
        return parser;

      default:
        // Any other ordinal ends here, since throwing null raises a NullPointerException.
        throw null;
    }
  }

  private static final KeySettings DEFAULT_INSTANCE = new KeySettings();

  static {
    LiteMessage.registerDefaultInstance(KeySettings.class, DEFAULT_INSTANCE);
  }

  private static volatile MessageParser PARSER;

  public static void setKeySize(KeySettings keySettings, int keySize) {
    keySettings.keySize_ = keySize;
  }

}
