/*
 * Describes a bot: name, type, status, icon and base URLs, the app ids it applies to, an offline
 * flag and a priority. Constructors chain down to the six-argument form, filling omitted values
 * with null; priority and allowOffline are set only through setters and default to 0 and false.
 * Bots sort by priority alone while deepEquals compares every descriptive field, so two bots can
 * sort as equal yet not be deep-equal.
 */
package services.migraine.buddy;

import java.util.List;

import services.common.AbstractIdentifiable;

public class Bot extends AbstractIdentifiable<Bot> implements Comparable<Bot> {
    private static final long serialVersionUID = 3092884421020591528L;

    private boolean allowOffline;

    private int priority;

    private String name;
    private BotType type;
    private String status;
    private String iconUrl;
    private String baseUrl;
    private List<String> appIds;

    /**
     * Leaves every reference field null, to be filled later through setters.
     */
    public Bot() {
        this(null, null);
    }

    public Bot(String name, BotType type) {
        this(name, type, null);
    }

    public Bot(String name, BotType type, String status) {
        this(name, type, status, null, null);
    }

    public Bot(String name, BotType type, String status, String iconUrl, String baseUrl) {
        this(name, type, status, iconUrl, baseUrl, null);
    }

    /**
     * Stores the app id list reference as given, so later changes to the caller's list show
     * through this bot.
     */
    public Bot(String name, BotType type, String status, String iconUrl, String baseUrl, List<String> appIds) {
        super();
        this.name = name;
        this.type = type;
        this.status = status;
        this.iconUrl = iconUrl;
        this.baseUrl = baseUrl;
        this.appIds = appIds;
    }

    public List<String> getAppIds() {
        return appIds;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public String getStatus() {
        return status;
    }

    public BotType getType() {
        return type;
    }

    public boolean isAllowOffline() {
        return allowOffline;
    }

    public void setAllowOffline( boolean allowOffline ) {
        this.allowOffline = allowOffline;
    }

    public void setAppIds( List<String> appIds ) {
        this.appIds = appIds;
    }

    public void setBaseUrl( String baseUrl ) {
        this.baseUrl = baseUrl;
    }

    public void setIconUrl( String iconUrl ) {
        this.iconUrl = iconUrl;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public void setPriority( int priority ) {
        this.priority = priority;
    }

    public void setStatus( String status ) {
        this.status = status;
    }

    public void setType( BotType type ) {
        this.type = type;
    }

    /**
     * Ascending by priority: a bot with priority 1 sorts before one with priority 5. Other fields
     * are ignored, and a null argument throws NullPointerException.
     */
    @Override
    public int compareTo( Bot other ) {
        return Integer.compare( priority, other.priority );
    }

    /**
     * Compares name, status, baseUrl, iconUrl and appIds null-safely, type by reference, then the
     * offline flag and priority, returning false at the first mismatch. Apart from the
     * same-instance shortcut the argument is dereferenced directly, so it must not be null.
     */
    @Override
    public boolean deepEquals( Bot object ) {
        if ( this == object ) return true;

        if (name != null) {
            if (!name.equals(object.getName())) {
                return false;
            }
        } else {
            if (object.getName() != null) {
                return false;
            }
        }

        if (type != object.getType()) {
            return false;
        }

        if (status != null) {
            if (!status.equals(object.getStatus())) {
                return false;
            }
        } else {
            if (object.getStatus() != null) {
                return false;
            }
        }

        if (baseUrl != null) {
            if (!baseUrl.equals(object.getBaseUrl())) {
                return false;
            }
        } else {
            if (object.getBaseUrl() != null) {
                return false;
            }
        }

        if (iconUrl != null) {
            if (!iconUrl.equals(object.getIconUrl())) {
                return false;
            }
        } else {
            if (object.getIconUrl() != null) {
                return false;
            }
        }

        // List equality is order-sensitive, so the same app ids in another order make the bots
        // differ.
        if (appIds != null) {
            if (!appIds.equals(object.getAppIds())) {
                return false;
            }
        } else {
            if (object.getAppIds() != null) {
                return false;
            }
        }

        if (allowOffline != object.isAllowOffline()) {
            return false;
        }

        return priority == object.getPriority();
    }

    /**
     * Mixes the string, type and list fields with the usual multiply-by-31 step, each null field
     * contributing 0.
     */
    @Override
    public int deepHashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((baseUrl == null) ? 0 : baseUrl.hashCode());
        result = prime * result + ((iconUrl == null) ? 0 : iconUrl.hashCode());
        result = prime * result + ((appIds == null) ? 0 : appIds.hashCode());
        // The flag maps to one of two distinct constants, so true and false shift the hash
        // differently.
        result = prime * result + (allowOffline ? 1319 : 1321);
        result = prime * result + (int) (priority ^ (priority >>> 32));
        return result;
    }
}
