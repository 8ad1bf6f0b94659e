/*
 * Maps a bot type to its drawable resource id; any other type, and null, gets 0.
 */
package com.garbenor.service.buddy;

import app.resources.R;

import services.migraine.buddy.BotType;

public abstract class BotBuddyImages {

    public static int botBuddyResourceImage(BotType botType) {
        int result = 0;
        if (botType == BotType.CITY)
            result = R.drawable.cityIcon;
        else if (botType == BotType.CHAT)
            result = R.drawable.chatIcon;
        else if (botType == BotType.CUSTOM_BUDDY)
            result = R.drawable.customBuddyIcon;
        return result;
    }
}
