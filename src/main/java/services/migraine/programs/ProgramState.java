/*
 * Four states of a user's program, from new to done.
 */
package services.migraine.programs;

public enum ProgramState {
	NEW, INPROGRESS, PAUSED, DONE
}
