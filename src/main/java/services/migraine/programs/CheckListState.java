/*
 * Two states of a program check list item: new and done.
 */
package services.migraine.programs;

public enum CheckListState {
	NEW, DONE
}
