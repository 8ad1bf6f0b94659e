/*
 * Wraps a value with a double count so wrappers can be ordered by count, and gives a static check
 * for whether a list already wraps a given value.
 */
package services.migraine.util;

import java.util.List;

public class CountCollectionUtil<T> implements Comparable<CountCollectionUtil<T>> {

	private double count = 0;
	private T collection;

	/**
	 * Orders by count alone, ascending, so wrappers of different values with equal counts compare
	 * as 0.
	 */
	public int compareTo(CountCollectionUtil<T> o) {
		return Double.compare(count, o.getCount());
	}

	public CountCollectionUtil(T collection) {
		super();
		this.collection = collection;
	}

	/**
	 * Linear scan that calls equals on each wrapped value, so every wrapper in the list must hold
	 * a non-null value.
	 */
	public static <T> boolean contains(List<CountCollectionUtil<T>> list, T collection) {
		for (CountCollectionUtil<T> u : list) {
			if (u.getCollection().equals(collection)) {
				return true;
			}
		}
		return false;
	}
	
	public T getCollection() {
		return collection;
	}
	public double getCount() {
		return count;
	}
	
	public void setCollection(T collection) {
		this.collection = collection;
	}
	public void setCount(double count) {
		this.count = count;
	}
}
