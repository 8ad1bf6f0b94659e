/*
 * Adds an optional owning user id to AbstractSyncable. The user id is the only field that
 * deepEquals compares and deepHashCode hashes, and they are used when neither server id nor client
 * id can settle equality.
 */
package services.common;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public abstract class AbstractUserCustomizable<T extends AbstractUserCustomizable<T>> extends AbstractSyncable<T> implements
		UserCustomizable<T>, Serializable {
	public static final String USER_ID_COLUMN_NAME = "userId";
	public static final String USER_ID_ATTRIBUTE_NAME = "userId";
	public static final String INVALID_USER_ID_ERROR = "non positive user id";

	@DatabaseField(columnName = USER_ID_COLUMN_NAME)
	private Long userId;

	public AbstractUserCustomizable() {
		super();
	}

	public AbstractUserCustomizable(long serverId, Long userId) {
		super(serverId);
		this.userId = userId;
	}

	public AbstractUserCustomizable(String clientId, Long userId) {
		super(clientId);
		this.userId = userId;
	}

	@Override
	public Long getUserId() {
		return userId;
	}

	@Override
	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@Override
	public T clone() {
		try {
			@SuppressWarnings("unchecked")
			T t = (T) super.clone();
			return t;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean deepEquals(T that) {
		if (this == that)
			return true;
		if (that == null)
			return false;
		if (getClass() != that.getClass())
			return false;
		AbstractUserCustomizable<?> other = that;
		// A null user id matches only another null; non-null values are compared with Long.equals,
		// so equal values match even as different objects.
		if (userId == null) {
			if (other.getUserId() != null)
				return false;
		} else if (!userId.equals(other.getUserId()))
			return false;
		return true;
	}

	@Override
	public int deepHashCode() {
		final int prime = 31;
		int result = 1;
		// With userId null the result is 31; otherwise it is 31 plus the Long's hash.
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "AbstractUserCustomizable{" +
				"userId=" + userId +
				"} " + super.toString();
	}
}
