/*
 * Chat request for message history, built from a user id plus a result limit, a reference time and
 * a direction flag. Each constructor assigns its own fields instead of chaining to another. Values
 * a constructor omits keep Java defaults: referenceTime 0 and queryForward false, and queryLimit 0
 * only through the no-arg constructor.
 */
package services.migraine.buddy.chat;

public class QueryHistoryChatRequest extends AbstractChatRequest {

    private int queryLimit;
    private long referenceTime;
    private boolean queryForward;

    public QueryHistoryChatRequest() {
        super();
    }
    
    public QueryHistoryChatRequest(String userId, int queryLimit) {
        super(userId);
        this.queryLimit = queryLimit;
    }

    public QueryHistoryChatRequest(String userId, int queryLimit, long referenceTime) {
        super(userId);
        this.queryLimit = queryLimit;
        this.referenceTime = referenceTime;
    }

    public QueryHistoryChatRequest(String userId, int queryLimit, long referenceTime, boolean queryForward) {
        super(userId);
        this.queryLimit = queryLimit;
        this.referenceTime = referenceTime;
        this.queryForward = queryForward;
    }

    public int getQueryLimit() {
        return queryLimit;
    }

    public void setQueryLimit(int queryLimit) {
        this.queryLimit = queryLimit;
    }

    public long getReferenceTime() {
        return referenceTime;
    }

    public void setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
    }

    public boolean isQueryForward() {
        return queryForward;
    }

    public void setQueryForward(boolean queryForward) {
        this.queryForward = queryForward;
    }

    @Override
    public String toString() {
        return "QueryHistoryChatRequest{queryLimit=" + queryLimit + ", referenceTime=" + referenceTime + 
                ", queryForward=" + queryForward + "} " + super.toString();
    }
}
