package services.common;

import com.google.common.collect.ComparisonChain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable key/value pair. Equality and hash code both depend on the key and the value, so changing
 * either while the tuple sits in a hash-based collection leaves it unreachable there.
 */
public class Tuple<K, V> {

    /**
     * Orders tuples by value first. The key is consulted only when two values compare equal.
     */
    public static final Comparator<Tuple<? extends Comparable, ? extends Comparable>> TUPLE_VALUE_COMPARATOR = new Comparator<Tuple<? extends Comparable, ? extends Comparable>>() {
        @Override
        public int compare(final Tuple<? extends Comparable, ? extends Comparable> tup1, final Tuple<? extends Comparable, ? extends Comparable> tup2) {
            return ComparisonChain.start()
                    .compare((Comparable) Tuple.extractValue(tup1), (Comparable) Tuple.extractValue(tup2))
                    .compare((Comparable) Tuple.extractKey(tup1), (Comparable) Tuple.extractKey(tup2))
                    .result();
        }
    };

    /**
     * Create a list of keys from a collection of tuples. The ordering of collection will be kept.
     */
    public static <K, V> List<K> fromTuples(final Collection<Tuple<K, V>> tuples) {
        // Passing the collection size as the limit takes every key. An empty collection gives an
        // empty list.
        return Tuple.fromTuples(tuples, tuples.size());
    }

    /**
     * Create a list of Tuple<K, V> from a collection of K. The original ordering will be kept.
     */
    public static <K, V> List<Tuple<K, V>> toTuples(final Collection<K> keys, final V value) {
        return Tuple.toTuples(keys, value, keys.size());
    }


    private K key;

    private V value;

    /**
     * Default constructor
     */
    public Tuple() {
        this(null, null);
    }

    /**
     * Convenience constructor
     */
    public Tuple(final K key) {
        this(key, null);
    }

    public Tuple(final K key, final V value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Create a list of at most {@code size} keys from a collection of tuples. The ordering of collection will be kept.
     */
    public static <K, V, T extends Serializable & List<K>> T fromTuples(final Collection<Tuple<K, V>> tuples,
                                                                        final int size) {
        // Stops once the list holds size keys. A size of zero or less never matches after the
        // first add, so every key is taken.
        final List<K> keys = new ArrayList<>(tuples.size());
        for (final Tuple<K, V> entry : tuples) {
            keys.add(entry.key);
            if (keys.size() == size) {
                break;
            }
        }
        return (T) keys;
    }

    /**
     * Create a list of at most {@code size} Tuple<K, V> from a collection of K. The original ordering will be kept.
     */
    public static <K, V> List<Tuple<K, V>> toTuples(final Collection<K> keys, final V value, final int size) {
        // Every tuple produced here shares the same value reference. The limit behaves as in
        // fromTuples.
        final List<Tuple<K, V>> entries = new ArrayList<>(keys.size());
        for (final K key : keys) {
            entries.add(new Tuple<>(key, value));
            if (entries.size() == size) {
                break;
            }
        }
        return entries;
    }

    /**
     * Raw-typed accessor so the comparator above can read fields of wildcard tuples.
     */
    static Object extractKey(final Tuple tup) {
        return tup.key;
    }

    static Object extractValue(final Tuple tup) {
        return tup.value;
    }

    /**
     * Find and return the first match by key in the collection '<K, V>'s
     *
     * @return the Tuple if one matches and null otherwise.
     */
    public static <K, V> Tuple<K, V> findByKey(final Collection<Tuple<K, V>> entries, final K key) {
        // A null key matches only a tuple whose key is null. The first match in iteration order
        // wins.
        for (final Tuple<K, V> entry : entries) {
            if (key == null && entry.getKey() == null) {
                return entry;
            }
            if (key != null && key.equals(entry.getKey())) {
                return entry;
            }
        }
        return null;
    }

    public static <K, V> Map<K, V> toMap(final Collection<Tuple<K, V>> entries, final int size) {
        // size is also the initial capacity, so a negative size throws. Tuples with a null key are
        // skipped. A repeated key overwrites the value but keeps its first position, and it does
        // not grow the map. The limit therefore counts distinct keys.
        final Map<K, V> map = new LinkedHashMap<K, V>(size);
        for (final Tuple<K, V> entry : entries) {
            if (entry.key != null) {
                map.put(entry.key, entry.value);
            }
            if (map.size() == size) {
                break;
            }
        }
        return map;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Tuple)) {
            return false;
        }

        final Tuple tuple = (Tuple) o;

        if (key != null ? !key.equals(tuple.key) : tuple.key != null) {
            return false;
        }
        if (value != null ? !value.equals(tuple.value) : tuple.value != null) {
            return false;
        }

        return true;
    }

    public K getKey() {
        return this.key;
    }

    public V getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares.
        int result = getKey() != null ? getKey().hashCode() : 0;
        result = 31 * result + (getValue() != null ? getValue().hashCode() : 0);
        return result;
    }

    public void setKey(final K key) {
        this.key = key;
    }

    public void setValue(final V value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "<" + getKey() + ", " + getValue() + ">";
    }

}
