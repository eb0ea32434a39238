/*
 * Wraps another iterator either to drop leading elements lazily or to number elements as it
 * returns them. The constructor used fixes the mode for the iterator's lifetime.
 */
package unnamed;

import java.util.Iterator;

/**
 * Read-only iterator with two modes: mode 0 skips the first {@code index} elements of the
 * source, mode 1 pairs each element with its position.
 */
public final class DroppingIterator implements Iterator, MappedMarker {
    public final Iterator source;
    public int index;
    public final int mode;

    /**
     * In mode 0, the number of elements to skip is taken from the sequence and used up on the
     * first hasNext or next call.
     */
    public DroppingIterator(SkippingIterable sequence) {
        this.mode = 0;
        this.source = sequence.source.iterator();
        this.index = sequence.count;
    }

    @Override
    public final boolean hasNext() {
        Iterator iterator;
        int i;
        switch (mode) {
            default:
                iterator = this.source;
                return iterator.hasNext();
            case 0:
                iterator = this.source;
                // Skipping happens here rather than in the constructor. For source [a, b, c] with
                // count 2, the first call discards a and b, leaves index at 0 and reports whether
                // c exists.
                while (true) {
                    i = this.index;
                    if (i > 0 && iterator.hasNext()) {
                        iterator.next();
                        this.index--;
                    } else {
                        return iterator.hasNext();
                    }
                }
        }
    }

    @Override
    public final Object next() {
        Iterator iterator;
        switch (mode) {
            default:
                iterator = source;
                // In mode 1, index starts at 0, so the first element comes back as position 0.
                // index turns negative only after passing Integer.MAX_VALUE, and that case goes to
                // CollectionUtils.throwIndexOverflow.
                int currentIndex = index;
                index = currentIndex + 1;
                if (currentIndex < 0) {
                    CollectionUtils.throwIndexOverflow();
                    throw null;
                } else {
                    return new IndexedValue(currentIndex, iterator.next());
                }

            case 0:
                iterator = source;
                while (index > 0 && iterator.hasNext()) {
                    iterator.next();
                    index--;
                }
                // If fewer elements remained than the skip count, this call gets the source's own
                // behaviour at its end.
                return iterator.next();
        }
    }

    @Override
    public final void remove() {
        switch (mode) {
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    public DroppingIterator(Iterator source) {
        this.mode = 1;
        this.source = source;
    }
}
