/*
 * Plain request carrying a user id, bot type and bot name; it is the class Jackson builds for the
 * CHAT type.
 */
package services.migraine.buddy;

public class BotRequestImpl implements BotRequest {
    private static final long serialVersionUID = 3092884421020591526L;

    protected long userId;
    protected BotType botType;
    protected String botName;

    /**
     * All defaults: user id 0, type and name null.
     */
    public BotRequestImpl() {
        this(null, null);
    }

    public BotRequestImpl(BotType botType, String botName) {
        this(0L, botType, botName);
    }

    public BotRequestImpl(long userId, BotType botType, String botName) {
        this.userId = userId;
        this.botType = botType;
        this.botName = botName;
    }

    /**
     * Uses instanceof, so a subclass instance can compare equal when type, name and user id match;
     * type is compared by reference and name null-safely.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if (!(object instanceof BotRequestImpl)) {
            return false;
        }

        final BotRequestImpl request = (BotRequestImpl) object;

        if (request.getBotType() != this.getBotType()) {
            return false;
        }

        if (request.getBotName() != null) {
            if (!request.getBotName().equals(this.getBotName())) {
                return false;
            }
        } else {
            if (this.getBotName() != null) {
                return false;
            }
        }

        return request.getUserId() == this.getUserId();
    }

    @Override
    public String getBotName() {
        return this.botName;
    }

    @Override
    public BotType getBotType() {
        return this.botType;
    }

    @Override
    public long getUserId() {
        return this.userId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((botType == null) ? 0 : botType.hashCode());
        result = prime * result + ((botName == null) ? 0 : botName.hashCode());
        // The cast keeps only the low 32 bits of the user id: ids 7 and 4294967303 (2^32 + 7) both
        // add 7 and may collide, though equal requests still hash equally.
        return prime * result + (int) this.userId;
    }

    public void setBotName(String botName) {
        this.botName = botName;
    }

    public void setBotType(BotType botType) {
        this.botType = botType;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
