/*
 * Adds created and last modified times to AbstractIdentifiable and makes them the fields that
 * equals compares when the ids cannot decide.
 */
package services.common;

import java.util.Date;

public abstract class AbstractTimeBaseIdentifiable<T extends AbstractTimeBaseIdentifiable<T>>
		extends AbstractIdentifiable<T> {
	protected Date lastModifiedTime;
	protected Date createdTime;

	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	@Override
	public boolean deepEquals(T that) {
		if (this == that)
			return true;
		if (that == null)
			return false;
		if (getClass() != that.getClass())
			return false;
		AbstractTimeBaseIdentifiable<?> other = that;
		// Two null times count as equal; a null on only one side does not.
		if (createdTime == null) {
			if (other.createdTime != null)
				return false;
		} else if (!createdTime.equals(other.createdTime))
			return false;
		if (lastModifiedTime == null) {
			if (other.lastModifiedTime != null)
				return false;
		} else if (!lastModifiedTime.equals(other.lastModifiedTime))
			return false;
		return true;
	}

	@Override
	public int deepHashCode() {
		// Combines both times with the multiplier 31, starting from 0; an object with both times
		// null hashes to 0.
		int result = 0;
		result = 31 * result
				+ ((createdTime == null) ? 0 : createdTime.hashCode());
		result = 31
				* result
				+ ((lastModifiedTime == null) ? 0 : lastModifiedTime.hashCode());
		return result;
	}

}
