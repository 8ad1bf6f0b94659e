package services.sendbird;

/** Body of PUT /v35/sendBird/users/{id}; no caller sets a field yet. */
public class UpdateSendBirdUserParameters {

    public UpdateSendBirdUserParameters() {
    }
}
