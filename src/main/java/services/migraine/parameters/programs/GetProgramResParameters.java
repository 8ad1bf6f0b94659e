/*
 * Holds the list of per-user program views returned for a program request, starting empty so
 * callers can add to it without a null check.
 */
package services.migraine.parameters.programs;

import java.util.ArrayList;
import java.util.List;

public class GetProgramResParameters {
	private List<UserProgramParameters> programs;

	public GetProgramResParameters() {
		programs = new ArrayList<UserProgramParameters>();
	}

	public List<UserProgramParameters> getPrograms() {
		return programs;
	}

	/**
	 * Replaces the list reference outright; passing null here leaves getPrograms returning null.
	 */
	public void setPrograms(List<UserProgramParameters> programs) {
		this.programs = programs;
	}

}
