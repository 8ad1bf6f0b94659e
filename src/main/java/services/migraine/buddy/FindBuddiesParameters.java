package services.migraine.buddy;

/** Body of POST /v35/buddies/{id}/buddies/finder; no caller sets a field yet. */
public class FindBuddiesParameters {

    public FindBuddiesParameters() {
    }
}
