/*
 * Three availability states of a program: available, archived or upcoming.
 */
package services.migraine.programs;

public enum ProgramStatus {
	AVAILABLE, ARCHIVED, UPCOMING
}
