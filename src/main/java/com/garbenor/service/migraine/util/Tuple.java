/*
 * Holds a mutable key/value pair whose natural order is by value, then by key. Static helpers wrap
 * keys into tuples that share one value, pull keys back out, look up a tuple by key, and fold
 * tuples into an insertion-ordered map. The helpers that take a limit stop after that many
 * elements, in the input collection's iteration order.
 */
package com.garbenor.service.migraine.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tuple<K extends Comparable<? super K>, V extends Comparable<? super V>> implements
        Comparable<Tuple<K, V>> {
    private K key;
    private V value;
    
    public Tuple() {
        this(null, null);
    }
    
    public Tuple(K key) {
        this(key, null);
    }
    
    public Tuple(K key, V value) {
        this.key = key;
        this.value = value;
    }
    
    public V getValue() {
        return this.value;
    }
    
    public void setValue(V value) {
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }
    
    // Orders by value first, then by key; a null on this side sorts first
    @Override
    public int compareTo(Tuple<K, V> o) {
        int compareValue = 0;
        if (value == null && o.value != null) {
            compareValue = -1;
        } else if (o.value == null) {
            compareValue = value == null ? 0 : 1;
        } else {
            compareValue = value.compareTo(o.getValue());
        }
        // Keys only break ties: values 3 and 3 with keys "a" and "b" give a negative result from
        // key.compareTo.
        if (compareValue == 0) {
            if (key == null && o.key != null) {
                compareValue = -1;
            } else if (o.key == null) {
                compareValue = key == null ? 0 : 1;
            } else {
                compareValue = key.compareTo(o.key);
            }
        }
        return compareValue;
    }
    
    public static <K extends Comparable<? super K>, V extends Comparable<? super V>> Tuple<K, V> findByKey(
            Collection<Tuple<K, V>> list, K key) {
        for (Tuple<K, V> tuple : list) {
            // A null key matches the first tuple whose key is null; otherwise equals decides. The
            // first match in iteration order wins, and null comes back when none match.
            if (key == null && tuple.getKey() == null) {
                return tuple;
            } else if (key != null && key.equals(tuple.getKey())) {
                return tuple;
            }
        }
        return null;
    }
    
    public static <K extends Comparable<? super K>, V extends Comparable<? super V>> List<Tuple<K, V>> toTuples(
            Collection<K> keys, V value) {
        // Passing keys.size() as the limit converts every key.
        return toTuples(keys, value, keys.size());
    }
    
    public static <K extends Comparable<? super K>, V extends Comparable<? super V>> List<Tuple<K, V>> toTuples(
            Collection<K> keys, V value, int limit) {
        List<Tuple<K, V>> tuples = new ArrayList<Tuple<K, V>>(keys.size());
        for (K k : keys) {
            tuples.add(new Tuple<K, V>(k, value));
            // The check runs after each add, so a limit of 0 or below never fires and every key is
            // converted. A limit of 2 over [a, b, c] yields two tuples.
            if (tuples.size() == limit) {
                break;
            }
        }
        return tuples;
    }
    
    public static <K extends Comparable<? super K>, V extends Comparable<? super V>> List<K> fromTuples(
            Collection<Tuple<K, V>> tuples) {
        return fromTuples(tuples, tuples.size());
    }
    
    public static <K extends Comparable<? super K>, V extends Comparable<? super V>, T extends Serializable & List<K>> T
            fromTuples(Collection<Tuple<K, V>> tuples, int limit) {
        List<K> keys = new ArrayList<K>(tuples.size());
        for (Tuple<K, V> tuple : tuples) {
            keys.add(tuple.key);
            if (keys.size() == limit) {
                break;
            }
        }
        @SuppressWarnings("unchecked")
        T casted = (T) keys;
        return casted;
    }
    
    public static <K extends Comparable<? super K>, V extends Comparable<? super V>> Map<K, V> 
            toMap(Collection<Tuple<K, V>> tuples, int limit) {
        // limit also sets the initial capacity, so it must not be negative. Tuples with null keys
        // are skipped, and a repeated key overwrites the earlier value without growing the size,
        // so the map can hold fewer than limit entries.
        Map<K, V> map = new LinkedHashMap<K, V>(limit);
        for (Tuple<K, V> tuple : tuples) {
            if (tuple.key != null) {
                map.put(tuple.key, tuple.value);
            }
            if (map.size() == limit) {
                break;
            }
        }
        return map;
    }
}
