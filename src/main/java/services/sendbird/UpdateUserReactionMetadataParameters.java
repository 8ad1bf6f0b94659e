/*
 * Names which reaction changes, for which user, and by how much. All three start unset: the
 * references are null and diff is 0.
 */
package services.sendbird;

/** Body of PUT /v35/sendBird/{id}/reaction: a change of one reaction count. */
public class UpdateUserReactionMetadataParameters {
    private ReactionType reactionType;
    private String userId;
    /**
     * Being an int, diff can be negative, such as -1, as well as positive.
     */
    private int diff;

    public UpdateUserReactionMetadataParameters() {
    }

    public ReactionType getReactionType() {
        return reactionType;
    }

    public void setReactionType(ReactionType reactionType) {
        this.reactionType = reactionType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getDiff() {
        return diff;
    }

    public void setDiff(int diff) {
        this.diff = diff;
    }
}
