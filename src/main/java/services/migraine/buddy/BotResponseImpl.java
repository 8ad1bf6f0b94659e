/*
 * Holds the descriptive data of one bot (identity, type, names, presence, URLs and app ids) as a
 * mutable bean exposed through the BotResponse interface. Each shorter constructor delegates to
 * the next longer one and fills the missing arguments with null, until the nine-argument
 * constructor assigns the fields. equals and hashCode use the same ten fields, so equal instances
 * also hash alike. chatChannelName and unreadMessagesCount are left out of both, so two equal
 * instances can still differ in those.
 */
package services.migraine.buddy;

import java.util.Date;
import java.util.List;

/**
 * Describes a bot.
 */
public class BotResponseImpl implements BotResponse {
	
    private static final long serialVersionUID = 3092884421020591527L;

    protected Long botId;
	
    protected BotType botType;

    protected String botName;

    protected String displayName;

	protected String status;
	
	protected Date lastSeen;

	protected String chatChannelName;

	/**
	 * No constructor sets this; it starts at 0 and changes only through setUnreadMessagesCount.
	 */
	protected int unreadMessagesCount;
    
    protected String baseUrl;
    
    protected String iconUrl;
    
    /**
     * No constructor takes this flag, so every new instance starts with false until
     * setAllowOffline is called.
     */
    protected boolean allowOffline;
    
    protected List<String> appIds;

	public BotResponseImpl() {
	}

    public BotResponseImpl(BotType botType) {
        // Passes a null name, which the next constructor copies into both botName and displayName.
        this(botType, null);
    }

	public BotResponseImpl(BotType botType, String botName) {
        // botName is used twice, as the bot name and as the display name, so (BotType.CHAT,
        // "helper") yields displayName "helper"; id, status and lastSeen stay null.
        this(null, botName, botType, null, null, botName);
	}

	public BotResponseImpl(Long botId, String botName, BotType botType, String status, Date lastSeen, String displayName) {
        this(botId, botName, botType, status, lastSeen, displayName, null, null);
    }

	public BotResponseImpl(Long botId, String botName, BotType botType, String status, Date lastSeen, String displayName, String baseUrl, String iconUrl) {
	    this(botId, botName, botType, status, lastSeen, displayName, baseUrl, iconUrl, null);
	}

	/**
	 * Stores the given references directly, including the appIds list, so later changes the caller
	 * makes to that list show through getAppIds.
	 */
	public BotResponseImpl(Long botId, String botName, BotType botType, String status, Date lastSeen, String displayName, String baseUrl, String iconUrl, List<String> appIds) {
		this.botId = botId;
		this.botType = botType;
		this.botName = botName;
		this.displayName = displayName;
		this.status = status;
		this.lastSeen = lastSeen;
        this.baseUrl = baseUrl;
        this.iconUrl = iconUrl;
        this.appIds = appIds;
    }

	@Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof BotResponseImpl)) {
            return false;
        }
        BotResponseImpl other = (BotResponseImpl)o;
        // Each nullable check reads: if other's value is non-null it must equal ours, otherwise
        // ours must also be null.
        if (other.getBotType() != null ? !other.getBotType().equals(getBotType()) : getBotType() != null) {
            return false;
        }
        if (other.getBotId() != null ? !other.getBotId().equals(getBotId()) : getBotId() != null) {
            return false;
        }
        if (other.getBotName() != null ? !other.getBotName().equals(getBotName()) : getBotName() != null) {
            return false;
        }
        if (other.getDisplayName() != null ? !other.getDisplayName().equals(getDisplayName()) : getDisplayName() != null) {
            return false;
        }
        if (other.getStatus() != null ? !other.getStatus().equals(getStatus()) : getStatus() != null) {
            return false;
        }
        if (other.getLastSeen() != null ? !other.getLastSeen().equals(getLastSeen()) : getLastSeen() != null) {
            return false;
        }
        if (other.getBaseUrl() != null ? !other.getBaseUrl().equals(getBaseUrl()) : getBaseUrl() != null) {
            return false;
        }
        if (other.getIconUrl() != null ? !other.getIconUrl().equals(getIconUrl()) : getIconUrl() != null) {
            return false;
        }
        if (other.getAppIds() != null ? !other.getAppIds().equals(getAppIds()) : getAppIds() != null) {
            return false;
        }
        // Compared directly, since a primitive boolean needs no null handling.
        if (allowOffline != other.allowOffline) {
            return false;
        }
        return true;
    }

    @Override
    public List<String> getAppIds() {
        return appIds;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public Long getBotId() {
        return botId;
    }

    @Override
    public String getBotName() {
        return botName;
    }

    @Override
    public BotType getBotType() {
        return botType;
    }

    @Override
    public String getChatChannelName() {
        return chatChannelName;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public Date getLastSeen() {
        return lastSeen;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares, in a fixed order, with null counted as 0 and
        // the running result multiplied by 31 before each addition; int overflow just wraps.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((botId == null) ? 0 : botId.hashCode());
        result = prime * result + ((botType == null) ? 0 : botType.hashCode());
        result = prime * result + ((botName == null) ? 0 : botName.hashCode());
        result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((lastSeen == null) ? 0 : lastSeen.hashCode());
        result = prime * result + ((baseUrl == null) ? 0 : baseUrl.hashCode());
        result = prime * result + ((iconUrl == null) ? 0 : iconUrl.hashCode());
        result = prime * result + ((appIds == null) ? 0 : appIds.hashCode());
        // The two distinct constants keep true and false from contributing the same value.
        result = prime * result + (allowOffline ? 1319 : 1321);
        return result;
    }

    @Override
	public boolean isAllowOffline() {
		return allowOffline;
	}

    public void setAllowOffline(boolean allowOffline) {
        this.allowOffline = allowOffline;
    }

    public void setAppIds(List<String> appIds) {
        this.appIds = appIds;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

	/**
	 * Takes a primitive long that is boxed into the Long field, so this setter cannot reset the id
	 * to null; only the constructors can leave it null.
	 */
	public void setBotId(long botId) {
		this.botId = botId;
	}

    public void setBotName(String botName) {
        this.botName = botName;
    }

    public void setBotType(BotType botType) {
		this.botType = botType;
	}

	public void setChatChannelName(String chatChannelName) {
		this.chatChannelName = chatChannelName;
	}

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

	public void setLastSeen(Date lastSeen) {
		this.lastSeen = lastSeen;
	}

	public void setStatus(String status) {
		this.status = status;
	}

    public void setUnreadMessagesCount(int unreadMessagesCount) {
		this.unreadMessagesCount = unreadMessagesCount;
	}
}
