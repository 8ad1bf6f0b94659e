/*
 * Flattens a user's program and its check lists into one parameter object. The single-argument
 * constructor copies the program's id, type and used count plus the user's state and notify flag,
 * and the two-argument one adds a converted entry for each check list. The list starts empty, so
 * it is never null unless setCheckLists replaces it.
 */
package services.migraine.parameters.programs;

import java.util.ArrayList;
import java.util.List;

import services.migraine.programs.UserProgram;
import services.migraine.programs.UserProgramCheckList;

public class UserProgramParameters {
	private List<ProgramCheckListParameters> checkLists;
	private Long id;
	private String type;
	private String state;
	private String usedCount;
	private Boolean notifyStatus;

	public UserProgramParameters() {
		this.checkLists = new ArrayList<ProgramCheckListParameters>();
	}

	/**
	 * Calls this() first so checkLists exists before anything is added. A non-null userProgram
	 * must also have a program set, since its id, type and used count are read from it.
	 */
	public UserProgramParameters(UserProgram userProgram) {
		this();
		if (userProgram != null) {
			this.id = userProgram.getProgram().getId();
			this.type = userProgram.getProgram().getType();
			this.state = userProgram.getState();
			// The count is stored as text, so a count of 5 becomes "5".
			this.usedCount = String.valueOf(userProgram.getProgram()
					.getUsedCount());
			// The primitive flag is boxed here, so after this copy the field is never null.
			this.notifyStatus = userProgram.getNotifyStatus();
		}

	}

	/**
	 * Runs the single-argument constructor first, then appends one converted entry per check list
	 * in the list's order. A null list leaves checkLists empty.
	 */
	public UserProgramParameters(UserProgram userProgram,
			List<UserProgramCheckList> userProgramCheckLists) {
		this(userProgram);
		if (userProgramCheckLists != null) {
			for (UserProgramCheckList userProgramCheckList : userProgramCheckLists) {
				this.checkLists.add(new ProgramCheckListParameters(
						userProgramCheckList));
			}
		}

	}

	public List<ProgramCheckListParameters> getCheckLists() {
		return checkLists;
	}

	public Long getId() {
		return id;
	}

	public Boolean getNotifyStatus() {
		return notifyStatus;
	}

	public String getState() {
		return state;
	}

	public String getType() {
		return type;
	}

	public String getUsedCount() {
		return usedCount;
	}

	public void setCheckLists(List<ProgramCheckListParameters> checkLists) {
		this.checkLists = checkLists;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setNotifyStatus(Boolean notifyStatus) {
		this.notifyStatus = notifyStatus;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUsedCount(String usedCount) {
		this.usedCount = usedCount;
	}

}
