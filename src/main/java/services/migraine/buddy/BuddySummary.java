/*
 * Holds a buddy's id, email, first name and last name, and is the base of Buddy. The
 * self-referencing type parameter lets deepEquals accept the concrete subclass type, so Buddy can
 * call this comparison and then add its own fields. deepEquals and deepHashCode cover the same
 * three strings; a null matches only a null and hashes to 0.
 */
package services.migraine.buddy;

import services.common.AbstractIdentifiable;
import services.common.UserSummary;

public class BuddySummary<T extends BuddySummary<T>> extends AbstractIdentifiable<T> {

	private static final long serialVersionUID = 8807677604368739611L;
	
	private String email;
	
	private String firstName;
	
	private String lastName;
	
	public BuddySummary() {
	}
	
	public BuddySummary(long id, String email, String firstName, String lastName) {
		super(id);
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	@Override
	public boolean deepEquals(T other) {
		if (email == null) {
			if (other.getEmail() != null) {
				return false;
			}
		} else if (!email.equals(other.getEmail())) {
			return false;
		}

		if (firstName == null) {
			if (other.getFirstName() != null) {
				return false;
			}
		} else if (!firstName.equals(other.getFirstName())) {
			return false;
		}
		if (lastName == null) {
			if (other.getLastName() != null) {
				return false;
			}
		} else if (!lastName.equals(other.getLastName())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Copies the four values from the user summary; a null userSummary throws NullPointerException
	 * before any field is set.
	 */
	public BuddySummary(UserSummary userSummary) {
		this(userSummary.getId(), userSummary.getEmail(), userSummary.getFirstName(), userSummary.getLastName());
	}
	
	@Override
	public int deepHashCode() {
		final int prime = 31;
		int result = 1;
		// With all three fields null the result is 31*31*31 = 29791; each non-null string adds its
		// hash times 961, 31 or 1 respectively.
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		result = prime * result + ((firstName == null) ? 0 : firstName.hashCode());
		result = prime * result + ((lastName == null) ? 0 : lastName.hashCode());
		return result;
	}

	public String getEmail() {
		return email;
	}
	
	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Override
	public String toString() {
		return "BuddySummary{" +
				"email='" + email + '\'' +
				", firstName='" + firstName + '\'' +
				", lastName='" + lastName + '\'' +
				"} " + super.toString();
	}

}
