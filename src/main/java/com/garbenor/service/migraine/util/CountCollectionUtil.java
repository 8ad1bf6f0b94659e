/*
 * Pairs a value of any type with a numeric count so the pairs can be sorted by count. The static
 * contains helper scans a list of such pairs for one whose wrapped value equals a given value.
 */
package com.garbenor.service.migraine.util;

import java.util.List;

public class CountCollectionUtil<T> implements Comparable<CountCollectionUtil<T>> {
    private double count = 0;
    private T collection;

    public CountCollectionUtil(T collection) {
        this.collection = collection;

    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public T getCollection() {
        return collection;
    }

    public void setCollection(T collection) {
        this.collection = collection;
    }

    @Override
    public int compareTo(CountCollectionUtil<T> compare) {
        // Sorts ascending, so a count of 2.0 comes before 5.0, and two pairs with equal counts
        // compare as 0 whatever they wrap.
        return Double.compare(this.count, compare.getCount());
    }

    public static <T> boolean contains(List<CountCollectionUtil<T>> list, final T listcollection) {
        for (CountCollectionUtil<T> countCollection : list) {
            // Each pair's wrapped value must be non-null, since equals is called on it.
            if (countCollection.getCollection().equals(listcollection)) {
                return true;
            }
        }
        return false;
    }
}
