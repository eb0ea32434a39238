/*
 * Tree decoder over a single primitive element, registered under the tag "primitive"; every lookup
 * hands back that same element and lengths are reported as zero.
 */
package unnamed;

public final class PrimitiveInput extends TreeDecoder {
    public final TreeElement primitiveSet;

    public PrimitiveInput(JsonFormat y, TreeElement primitiveSet, String critical) {
        super(y, critical);
        // The getClass calls act as null checks, throwing NullPointerException for a null
        // argument.
        y.getClass();
        primitiveSet.getClass();
        this.primitiveSet = primitiveSet;
        tags.add("primitive");
    }

    @Override
    public final TreeElement getPrimitiveByTag(String primitiveTag) {
        primitiveTag.getClass();
        // The tag is compared with == against the literal; a tag that does not match goes to
        // Errors.fail and gives null if that returns.
        if (primitiveTag == "primitive") {
            return primitiveSet;
        } else {
            Errors.fail("This input can only handle primitives with 'primitive' tag");
            return null;
        }
    }

    @Override
    public final TreeElement getPrimitive() {
        return primitiveSet;
    }

    @Override
    public final int getLength(TypeDescriptor descriptor) {
        descriptor.getClass();
        return 0;
    }
}
