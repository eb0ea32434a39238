/*
 * Supplies a Boolean from owner.c: the first element passing the f32 filter built from
 * expectedValue is mapped by vu1 with mapValue and owner, and no match gives false.
 */
package unnamed;

import java.util.function.Supplier;

public final class FirstMatchingBooleanSupplier implements Supplier {
    public final l32 owner;
    public final String expectedValue;
    public final String mapValue;

    public FirstMatchingBooleanSupplier(l32 owner, String expectedValue, String mapValue) {
        this.owner = owner;
        this.expectedValue = expectedValue;
        this.mapValue = mapValue;
    }

    @Override
    public final Object get() {
        return (Boolean) this.owner.c.stream().filter(new f32(expectedValue, 0)).findFirst().map(new vu1(mapValue, 1, this.owner)).orElse(false);
    }
}
