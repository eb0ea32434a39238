/*
 * Stores preference values by key in insertion order and copies values on the way in and out, so
 * callers cannot change stored sets or byte arrays. A guard flag, once set, makes checkNotFrozen
 * report an error on every later write. equals and hashCode compare byte arrays by content, so two
 * instances holding equal arrays match.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class MutablePreferences
{
    public final LinkedHashMap entries;
    /**
     * Starts with the constructor's boolean. While its flag is true, putValue reports an error
     * before changing anything.
     */
    public final AtomicFlag mutationGuard;

    public MutablePreferences(final LinkedHashMap entries, final boolean b) {
        this.entries = entries;
        this.mutationGuard = new AtomicFlag(b);
    }

    public MutablePreferences(final boolean b) {
        this(new LinkedHashMap(), b);
    }

    // Returns an unmodifiable copy; byte arrays are copied too
    public final Map asMap() {
        final Iterable iterable = (Iterable)this.entries.entrySet();
        final int capacity = MapHelpers.mapCapacity(CollectionHelpers.collectionSizeOrDefault(iterable, 10));
        // The capacity never drops below 16. Values other than byte arrays, including stored sets,
        // are shared with the returned map, not copied.
        final Map map = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (final Map.Entry entry : (Iterable<Map.Entry>)iterable) {
            final Object value = entry.getValue();
            ValuePair to;
            if (value instanceof byte[]) {
                final byte[] array = (byte[])value;
                to = new ValuePair(entry.getKey(), Arrays.copyOf(array, array.length));
            }
            else {
                to = new ValuePair(entry.getKey(), entry.getValue());
            }
            map.put(to.first, to.second);
        }
        return Collections.unmodifiableMap(map);
    }

    public final void checkNotFrozen$datastore_preferences_core() {
        if (this.mutationGuard.flag.get()) {
            StateChecks.error("Do mutate preferences once returned to DataStore.");
        }
    }

    public final void set(final PrefKey key, final Object o) {
        key.getClass();
        this.putValue(key, o);
    }

    public final void putValue(final PrefKey obj, final Object value) {
        obj.getClass();
        this.checkNotFrozen$datastore_preferences_core();
        final LinkedHashMap entries = this.entries;
        // A null value removes the key, so putValue never stores null; hashCode relies on that.
        if (value == null) {
            this.checkNotFrozen$datastore_preferences_core();
            entries.remove(obj);
        }
        else if (value instanceof Set) {
            final Iterable iterable = (Iterable) (Set) value;
            // The caller's set is copied and wrapped, so later changes to it do not reach the
            // stored value.
            final Set unmodifiableSet = Collections.unmodifiableSet(IterableHelpers.toSet(iterable));
            entries.put(obj, unmodifiableSet);
        }
        else if (value instanceof byte[]) {
            final byte[] array = (byte[])value;
            entries.put(obj, Arrays.copyOf(array, array.length));
        }
        else {
            entries.put(obj, value);
        }
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof MutablePreferences) {
            final LinkedHashMap entries = ((MutablePreferences)o).entries;
            final LinkedHashMap entries2 = this.entries;
            if (entries != entries2) {
                if (entries.size() != entries2.size()) {
                    return false;
                }
                // With equal sizes, checking every key of the other map against this one is
                // enough, because map keys are unique. Two empty maps are equal.
                if (!entries.isEmpty()) {
                    final Iterator iterator = entries.entrySet().iterator();
                    while (iterator.hasNext()) {
                        final Map.Entry entry = (Map.Entry)iterator.next();
                        final Object value = entries2.get(entry.getKey());
                        boolean b = false;
                        // A key missing from this map reads as null and counts as a mismatch.
                        if (value != null) {
                            final Object value2 = entry.getValue();
                            if (!(value2 instanceof byte[])) {
                                b = ObjectHelpers.areEqual(value2, value);
                            }
                            else {
                                // Byte arrays are compared by content
                                b = value instanceof byte[] && Arrays.equals((byte[])value2, (byte[])value);
                            }
                        }
                        if (!b) {
                            return false;
                        }
                    }
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash sums value hashes only, ignoring keys and order. Equal instances hash alike
        // because byte arrays use content hashes.
        int n = 0;
        for (final Object next : this.entries.entrySet()) {
            final Object value = ((Map.Entry)next).getValue();
            int n2;
            if (value instanceof byte[]) {
                n2 = Arrays.hashCode((byte[])value);
            }
            else {
                n2 = value.hashCode();
            }
            n += n2;
        }
        return n;
    }

    @Override
    public final String toString() {
        return IterableHelpers.joinToString((Iterable)this.entries.entrySet(), ",\n", "{\n", "\n}", 0, EntryFormatter.instance, 24);
    }
}
