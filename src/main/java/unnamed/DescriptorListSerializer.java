/*
 * Serializes a d31 list whose items use the y31.a element serializer. deserialize reads a List
 * through sa and wraps it in d31. serialize opens a composite for an oa list descriptor, writes
 * each element at its index, then closes the composite.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public final class DescriptorListSerializer implements z51 {
    public static final DescriptorListSerializer INSTANCE = new DescriptorListSerializer();
    public static final f31 DESCRIPTOR = f31.b;

    @Override
    public final Object deserialize(j40 decoder) {
        decoder.getClass();
        xh1.e(decoder);
        y31 elementSerializer = y31.a;
        return new d31((List) new sa(elementSerializer, 0).e(decoder));
    }

    @Override
    public final r82 getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public final void serialize(vd0 encoder, Object value) {
        d31 elements = (d31) value;
        encoder.getClass();
        elements.getClass();
        xh1.f(encoder);
        y31 elementSerializer = y31.a;
        r82 descriptor = elementSerializer.getDescriptor();
        descriptor.getClass();
        oa listDescriptor = new oa(descriptor, 1);
        int size = elements.size();
        mu composite = encoder.c(listDescriptor);
        Iterator it = elements.iterator();
        // The loop runs to the size read up front, so the iterator must yield at least that many
        // elements.
        for (int i = 0; i < size; i++) {
            composite.p(listDescriptor, i, elementSerializer, it.next());
        }
        composite.b(listDescriptor);
    }
}
