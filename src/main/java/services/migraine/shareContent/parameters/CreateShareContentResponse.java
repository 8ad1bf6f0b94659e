package services.migraine.shareContent.parameters;

/** Reply of GET /v36/patients/{id}/share/{contentType}/{eventId}: the code that opens the share. */
public class CreateShareContentResponse {
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
