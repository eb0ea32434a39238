/*
 * Keeps extension fields in a SortedFieldMap, writes single fields in protobuf wire format, and
 * can freeze itself and the messages it holds. writeField writes a tag and then encodes the value
 * according to the FieldType ordinal. makeImmutable freezes each message value through its schema,
 * then makes the map's overflow maps unmodifiable. Equality and hashing depend only on the field
 * map.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public final class ExtensionContainer {
    /**
     * Holds entries in an indexed part, read with entryAt, plus overflow maps. makeImmutable wraps
     * the overflow maps once the map is frozen.
     */
    public final SortedFieldMap fields;
    public static final int DEFAULT_FLAG = 0;
    /**
     * Set only at the end of makeImmutable. Once true, later calls return at once.
     */
    public boolean immutable;

    static {
        new ExtensionContainer(0);
    }

    public ExtensionContainer() {
        this.fields = SortedFieldMap.create();
    }

    public ExtensionContainer(final int n) {
        final SortedFieldMap map = SortedFieldMap.create();
        this.fields = map;
        makeImmutable();
        // The second call returns immediately because the first has already set the immutable
        // flag.
        makeImmutable();
    }

    // Writes the tag and the value of one field, dispatching on the field type's ordinal
    public static void writeField(final ProtoWriter writer, final FieldType type, final int n, final Object o) throws IOException {
        // A group is not length-prefixed: its content is written between a tag with wire type 3
        // and a tag with wire type 4 for the same field number.
        if (type == FieldType.GROUP) {
            final SerializableMessage message = (SerializableMessage)o;
            writer.writeTag(n, 3);
            message.writeTo(writer);
            writer.writeTag(n, 4);
        }
        else {
            writer.writeTag(n, type.wireType);
            switch (type.ordinal()) {
                case 0: {
                    // The double's raw IEEE bit pattern is written as eight little-endian-style
                    // fixed bytes, so NaN payloads are kept.
                    writer.writeFixed64(Double.doubleToRawLongBits((double)o));
                    return;
                }
                case 1: {
                    writer.writeFixed32(Float.floatToRawIntBits((float)o));
                    return;
                }
                case 2: {
                    writer.writeUInt64((long)o);
                    return;
                }
                case 3: {
                    writer.writeUInt64((long)o);
                    return;
                }
                case 4: {
                    writer.writeInt32((int)o);
                    return;
                }
                case 5: {
                    writer.writeFixed64((long)o);
                    return;
                }
                case 6: {
                    writer.writeFixed32((int)o);
                    return;
                }
                case 7: {
                    // A boolean is a single byte: 1 for true, 0 for false.
                    writer.writeRawByte((byte)((boolean)o ? 1 : 0));
                    return;
                }
                case 8: {
                    // Text fields accept either BytesValue, written as is, or a String.
                    if (o instanceof BytesValue) {
                        writer.writeBytes((BytesValue)o);
                        return;
                    }
                    writer.writeString((String)o);
                    return;
                }
                case 9: {
                    ((SerializableMessage)o).writeTo(writer);
                    return;
                }
                case 10: {
                    final SerializableMessage message = (SerializableMessage)o;
                    // The message size is written first so a reader knows where the embedded
                    // message ends.
                    writer.writeUInt32(((GeneratedMessageBase)message).computeSize(null));
                    message.writeTo(writer);
                    return;
                }
                case 11: {
                    if (o instanceof BytesValue) {
                        writer.writeBytes((BytesValue)o);
                        return;
                    }
                    // A plain byte array is written as its length followed by the raw bytes.
                    final byte[] array = (byte[])o;
                    final int length = array.length;
                    writer.writeUInt32(length);
                    writer.writeRaw(array, 0, length);
                    return;
                }
                case 12: {
                    writer.writeUInt32((int)o);
                    return;
                }
                case 13: {
                    writer.writeInt32((int)o);
                    return;
                }
                case 14: {
                    writer.writeFixed32((int)o);
                    return;
                }
                case 15: {
                    writer.writeFixed64((long)o);
                    return;
                }
                case 16: {
                    final int intValue = (int)o;
                    // ZigZag encoding maps small negative numbers to small unsigned ones: -1 gives
                    // (-1) ^ (-2) = 1, and 1 gives 0 ^ 2 = 2, so they stay short varints.
                    writer.writeUInt32(intValue >> 31 ^ intValue << 1);
                    return;
                }
                case 17: {
                    final long longValue = (long)o;
                    // The same ZigZag mapping on 64 bits: the arithmetic shift by 63 is all ones
                    // for negatives and zero otherwise.
                    writer.writeUInt64(longValue >> 63 ^ longValue << 1);
                    return;
                }
                default:
                    // An ordinal outside the listed cases writes only the tag already emitted
                    // above.
                    break;
            }
        }
    }

    public final void makeImmutable() {
        if (this.immutable) {
            return;
        }
        final SortedFieldMap fields = this.fields;
        final int size = fields.entries.size();
        for (int i = 0; i < size; i++) {
            final Map.Entry entry = fields.entryAt(i);
            // Only GeneratedMessageBase values are frozen, first through their registered schema
            // and then by their own flag. Other values are left as they are.
            if (entry.getValue() instanceof GeneratedMessageBase) {
                final GeneratedMessageBase value = (GeneratedMessageBase)entry.getValue();
                SchemaRegistry.instance.schemaFor(value.getClass()).makeImmutable(value);
                value.markImmutable();
            }
        }
        // A map that is not yet frozen must hold no entries in either part to get past this check.
        // Otherwise FieldChecks.fail runs and the method returns before either immutable flag is
        // set.
        if (!fields.immutable) {
            if (fields.entries.size() > 0) {
                // Calling getClass on the key throws NullPointerException when the key is null.
                fields.entryAt(0).getKey().getClass();
                FieldChecks.fail();
                return;
            }
            final Iterator iterator = fields.overflowEntries().iterator();
            if (iterator.hasNext()) {
                ((Map.Entry)iterator.next()).getKey().getClass();
                FieldChecks.fail();
                return;
            }
        }
        if (!fields.immutable) {
            // An empty overflow map is replaced by the shared empty map; a non-empty one is
            // wrapped in an unmodifiable view.
            fields.overflow = fields.overflow.isEmpty() ? Collections.EMPTY_MAP : Collections.unmodifiableMap(fields.overflow);
            fields.descendingOverflow = fields.descendingOverflow.isEmpty() ? Collections.EMPTY_MAP : Collections.unmodifiableMap(fields.descendingOverflow);
            fields.immutable = true;
        }
        this.immutable = true;
    }

    @Override
    public final Object clone() {
        final ExtensionContainer emptySet = new ExtensionContainer();

        final SortedFieldMap fields = this.fields;
        // Only a container with no entries in either part yields a new empty copy. Otherwise the
        // first entry leads to an exception, or to FieldChecks.fail followed by a null return.
        if (fields.entries.size() <= 0) {
            final Iterator iterator = fields.overflowEntries().iterator();
            if (!iterator.hasNext()) {
                return emptySet;
            }
            final Map.Entry entry = (Map.Entry)iterator.next();
            if (entry.getKey() == null) {
                entry.getValue();
                // Throwing null raises NullPointerException.
                throw null;
            }
            FieldChecks.fail();
            return null;
        }
        final Map.Entry entry = fields.entryAt(0);
        if (entry.getKey() == null) {
            entry.getValue();
            throw null;
        }
        FieldChecks.fail();
        return null;
    }

    @Override
    public final boolean equals(final Object o) {
        // Delegates to the field maps, matching hashCode below, so equal containers hash alike.
        return this == o || (o instanceof ExtensionContainer && this.fields.equals(((ExtensionContainer)o).fields));
    }

    @Override
    public final int hashCode() {
        return this.fields.hashCode();
    }
}
