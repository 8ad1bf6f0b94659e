package com.garbenor.service.buddy;

import app.resources.DrawableRes;

import services.migraine.buddy.BotType;

public abstract class BotBuddyImages {

    public static int botBuddyResourceImage(BotType botType) {
        // Returns 0 for any other type, including null.
        int result = 0;
        if (botType == BotType.CITY)
            result = DrawableRes.cityIcon;
        else if (botType == BotType.CHAT)
            result = DrawableRes.chatIcon;
        else if (botType == BotType.CUSTOM_BUDDY)
            result = DrawableRes.customBuddyIcon;
        return result;
    }
}
