/*
 * Converts check-list entities to plain parameter objects and back. The entity constructor reads
 * the id, braze id and state, and toUserCheckList rebuilds a new entity from them linked to a
 * given program.
 */
package services.migraine.parameters.programs;

import services.migraine.programs.UserProgram;
import services.migraine.programs.UserProgramCheckList;

public class ProgramCheckListParameters {

	private Long id;
	private String brazeId;
	private String state;

	public ProgramCheckListParameters() {
	}

	public ProgramCheckListParameters(Long id, String brazeId, String state) {
		this.id = id;
		this.brazeId = brazeId;
		this.state = state;
	}

	/**
	 * A null check list leaves all three fields null rather than failing.
	 */
	public ProgramCheckListParameters(UserProgramCheckList userProgramCheckList) {
		if (userProgramCheckList != null) {
			this.id = userProgramCheckList.getId();
			this.brazeId = userProgramCheckList.getBrazeId();
			this.state = userProgramCheckList.getState();
		}

	}

	public String getBrazeId() {
		return brazeId;
	}

	public Long getId() {
		return id;
	}

	public String getState() {
		return state;
	}

	public void setBrazeId(String brazeId) {
		this.brazeId = brazeId;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Builds a fresh entity each call and links it to the given program. A missing id is written
	 * as 0, so an id of null gives 0 while 12 stays 12.
	 */
	public UserProgramCheckList toUserCheckList(UserProgram userProgram) {
		UserProgramCheckList userProgramCheckList = new UserProgramCheckList();
		userProgramCheckList.setId(this.id != null ? this.id : 0);
		userProgramCheckList.setBrazeId(this.brazeId);
		userProgramCheckList.setState(this.state);
		userProgramCheckList.setUserProgram(userProgram);
		return userProgramCheckList;
	}
}
