package services.migraine.buddy;

/** Reply of the buddy finder; no caller reads a field yet. */
public class FindBuddiesResponse {
}
