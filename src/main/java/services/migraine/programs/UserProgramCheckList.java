/*
 * Stores one check list entry of a user's program: its braze id, a free-text state and a link back
 * to the owning UserProgram.
 */
package services.migraine.programs;

import services.common.AbstractTimeBaseIdentifiable;

public class UserProgramCheckList extends
		AbstractTimeBaseIdentifiable<UserProgramCheckList> {

	private String brazeId;
	private String state;
	private UserProgram userProgram;

	public UserProgramCheckList() {
		super();
	}

	public String getBrazeId() {
		return brazeId;
	}

	public String getState() {
		return state;
	}

	public UserProgram getUserProgram() {
		return userProgram;
	}

	public void setBrazeId(String brazeId) {
		this.brazeId = brazeId;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * toUserCheckList sets this link when it builds an entry from parameters.
	 */
	public void setUserProgram(UserProgram userProgram) {
		this.userProgram = userProgram;
	}
}
