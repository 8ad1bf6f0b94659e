/*
 * A custom-buddy bot request with no fields of its own. The default constructor uses type id 0,
 * and the three-argument constructor lets callers pass a different type and type name.
 */
package services.migraine.buddy;

public class CustomBuddyBotRequest extends BotRequestImpl {
    private static final long serialVersionUID = 3092884421020591524L;

    public CustomBuddyBotRequest() {
        this(0L);
    }

    public CustomBuddyBotRequest(long botTypeId) {
        this(botTypeId, BotType.CUSTOM_BUDDY, BotType.CUSTOM_BUDDY.name());
    }

    public CustomBuddyBotRequest(long botTypeId, BotType botType,
        String botTypeName) {
        super(botTypeId, botType, botTypeName);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CustomBuddyBotRequest)) {
            return false;
        }

        // Only the type check differs here; all field comparison is inherited.
        return super.equals(o);
    }
}
