/*
 * Converts objects to and from encoded values and reports the descriptor of the type it handles.
 */
package unnamed;

public interface Serializer {
    void serialize(ValueEncoder encoder, Object obj);
    Object deserialize(ValueDecoder decoder);
    TypeDescriptor getDescriptor();
}
