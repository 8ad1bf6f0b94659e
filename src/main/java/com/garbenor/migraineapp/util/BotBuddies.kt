/*
 * Looks up a custom buddy bot by id among the bots that the buddy service returns for the
 * custom-buddies group, and builds a URL with a query map through UrlLauncher.
 */
package com.garbenor.migraineapp.util

import com.garbenor.service.buddy.BotBuddy
import com.garbenor.service.buddy.BuddyServiceProvider
import com.garbenor.service.buddy.CustomBuddyBotBuddy
import services.migraine.buddy.Bot
import services.migraine.buddy.GroupChannelType

object BotBuddies {

    @JvmStatic
    fun getBotBuddy(id: Long?) : BotBuddy<*,*>? {
        val response = BuddyServiceProvider
                .getBuddyService()
                .findBuddiesGroups(GroupChannelType.CUSTOM_BUDDIES)

        // The service is queried again on every call; a null or empty bot list gives null.
        if (response.bots != null && response.bots.isNotEmpty()) {
            return response.bots.firstOrNull {
                // A null id matches no bot, so it always yields null; the first bot with an equal
                // id is wrapped in a CustomBuddyBotBuddy.
                id != null && it.id == id
            }?.let { bot: Bot -> CustomBuddyBotBuddy(bot) }
        }

        return null
    }

    @JvmStatic
    fun getUrlStringWithQuery(urlString: String?, queryMap: HashMap<String, String>?) : String {
        // Both arguments must be non-null, because the !! assertions throw otherwise.
        return UrlLauncher.appendQueryMapAndGetUrl(queryMap!!, urlString!!)
    }
}
