package services.migraine.marketPlace.parameters;

import java.util.List;

/** Body of the delete-details calls: the ids to delete. */
public class DeleteRequestParameters {
    private List<Long> ids;

    public DeleteRequestParameters() {
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }
}
