/*
 * Carries the check lists for a program being opened, starting from an empty list.
 */
package services.migraine.parameters.programs;

import java.util.ArrayList;
import java.util.List;

public class OpenProgramParameters {
	private List<ProgramCheckListParameters> checkLists;

	public OpenProgramParameters() {
		this.checkLists = new ArrayList<ProgramCheckListParameters>();
	}

	public List<ProgramCheckListParameters> getCheckLists() {
		return checkLists;
	}

	/**
	 * Stores the given list as is, so later edits by the caller show up here.
	 */
	public void setCheckLists(List<ProgramCheckListParameters> checkLists) {
		this.checkLists = checkLists;
	}
}
