/*
 * An x03 that also exposes an s23 through getDescriptorProto.
 */
package unnamed;

public interface ProtoDescriptorHolder extends x03 {
    s23 getDescriptorProto();
}
