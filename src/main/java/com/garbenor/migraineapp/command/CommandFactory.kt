/*
 * Turns deep-link URIs, argument maps and intent extras into Command objects without running them.
 * A URI is accepted only for the garbenor scheme and migraineapp host, and its query is flattened
 * into a map by UrlArgsParser. resolveCommand then tries a fixed chain of matchers over that map
 * and returns the first hit. The matchers are local functions that close over the context, args
 * and flags, so the order in which they are tried decides which command wins when several keys are
 * present. One shared instance is exposed through the companion object.
 */
package com.garbenor.migraineapp.command

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.garbenor.android.common.ObjectUtils
import com.garbenor.migraineapp.notifications.UrlHandlerType
import services.common.Constants
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import org.apache.commons.lang3.math.NumberUtils

class CommandFactory {

    fun commandFromUri(context: Context?, uri: Uri): Command? {
        if ("garbenor".equals(uri.scheme, ignoreCase = true) && "migraineapp".equals(uri.host, ignoreCase = true)) {
            // the query parameters of the uri are the args
            val urlArgs = UrlArgsParser.instance.convertUrlQueriesToMap(uri)
            return commandFromArgs(context, urlArgs)
        }

        return null
    }

    /**
     * Same rules as commandFromUri, taking a raw string that is parsed first.
     */
    fun commandFromUriString(context: Context?, uriString: String?): Command? {
        val uri = Uri.parse(uriString) ?: return null
        return commandFromUri(context, uri)
    }

    private fun createLaunchWizardCommand(context: Context, newWizard: Boolean): LaunchWizardCommand {
        return LaunchWizardCommand(context)
    }

    fun createInviteBuddiesCommand(context: Context, delayed: Boolean): InviteBuddiesCommand {
        return InviteBuddiesCommand(context, delayed)
    }

    fun createInvitationBotCommand(context: Context, invitationBotId: Long, invitationBotQuery: String?, suppressErrors: Boolean): OpenBotChatCommand {
        return OpenBotChatCommand(context, invitationBotId, invitationBotQuery, suppressErrors)
    }

    private fun createOpenBotCommand(context: Context, botId: Long, query: String?, suppressErrors: Boolean): OpenBotCommand {
        return OpenBotCommand(context, botId, query, suppressErrors)
    }

    fun createOpenBuddyCommand(context: Context, buddyDbId: Long, suppressErrors: Boolean): OpenBuddyCommand {
        return OpenBuddyCommand(context, buddyDbId, suppressErrors)
    }

    fun createOpenChannelCommand(context: Context, channelUrl: String, isOpenChannel: Boolean, suppressErrors: Boolean): CreateAndOpenChannelCommand {
        return CreateAndOpenChannelCommand(context, channelUrl, isOpenChannel, suppressErrors)
    }

    private fun createUrlCommand(context: Context, extendedUrl: String, title: String?, mode: UrlHandlerType): UrlCommand {
        return UrlCommand(context, extendedUrl, title, mode)
    }

    private fun createExportReportsCommand(context: Context, screenName: String, delayed: Boolean): ExportReportsCommand {
        return ExportReportsCommand(context, screenName, delayed)
    }

    private fun createExportMigraineImpactCommand(context: Context, delayed: Boolean): ShowExportMirCommand {
        return ShowExportMirCommand(context, delayed)
    }

    private fun createAdvancedReportsCommand(context: Context): AdvancedReportCommand {
        return AdvancedReportCommand(context)
    }

    /**
     * Returns the non-subscriber subclass, typed as its parent, so callers see a plain
     * AdvancedReportCommand.
     */
    private fun createAdvancedReportsWithPremiumCommand(context: Context): AdvancedReportCommand {
        return AdvancedReportNonSubscriberCommand(context)
    }

    fun createScreenCommand(context: Context, screenName: String): OpenScreenCommand {
        return OpenScreenCommand(context, screenName)
    }

    fun createScreenWithExtrasCommand(context: Context, screenName: String, extras: Bundle?): OpenScreenCommand {
        return OpenScreenCommand(context, screenName, null, extras)
    }

    fun createScreenWithFlagsCommand(context: Context, screenName: String, extras: Bundle?, flags: Int): OpenScreenCommand {
        return OpenScreenCommand(context, screenName, null, extras, flags)
    }

    fun createScreenWithArgsCommand(context: Context, screenName: String, args: Map<String, Any>?): OpenScreenCommand {
        return OpenScreenCommand(context, screenName, args)
    }

    /**
     * Builds the string args for a generic screen. Pairs packed into a URL-encoded,
     * comma-separated "params" value go in first, then every non-null arg is stringified on top of
     * them, so a top-level key overrides a packed key of the same name. The result also keeps
     * "params" and "screen" themselves. Null args give null.
     */
    private fun mergeArgs(args: Map<String, Any>?): Map<String, String>? {
        if (args == null) return null
        val result = LinkedHashMap<String, String>()
        val params = UrlArgsParser.instance.getString("params", args)
        if (params != null) {
            val decodedParams = try {
                // An unknown charset name aborts the whole merge with null, which drops every arg,
                // not just the packed ones.
                URLDecoder.decode(params, Constants.UTF_8_CHARSET_NAME)
            } catch (e: UnsupportedEncodingException) {
                return null
            }

            // Splitting "a=1,b,c=2=3" gives a→1 and c→2. The piece "b" has no "=" and is skipped,
            // and any text after a second "=" is dropped.
            val paramsArr = decodedParams.split(",").toTypedArray()
            for (param in paramsArr) {
                val keyValueArr = param.split("=").toTypedArray()
                if (keyValueArr.size < 2) continue
                result[keyValueArr[0]] = keyValueArr[1]
            }
        }
        val argsStringMap = UrlArgsParser.instance.stringifyValues(args)
        result.putAll(argsStringMap)
        return result
    }

    /**
     * Plain entry point for URI and arg-map callers: errors are not suppressed and export or
     * invite screens are not delayed.
     */
    fun commandFromArgs(context: Context?, args: Map<String, Any>): Command? = resolveCommand(context, args, false, false)

    /**
     * Resolves the Command for the supplied args without executing it.
     *
     * @return the Command that handles the supplied args, or null if none does.
     */
    fun resolveCommand(context: Context?, args: Map<String, Any>, suppressErrors: Boolean, delayed: Boolean): Command? {
        // A null context short-circuits to null, so every matcher below can use the context as
        // non-null.
        context ?: return null

        val parser = UrlArgsParser.instance
        // An invitation bot id wins outright. A plain botId is treated as an invitation only when
        // "friendable" is also present. For example, {botId=7, friendable=x} gives an
        // OpenBotChatCommand for bot 7.
        fun commandFromBotId(): OpenBotChatCommand? {
            val invitationBotId = if (args["invitationBotId"] != null) {
                args["invitationBotId"]
            } else if (args["friendable"] != null) {
                args["botId"]
            }
            else {
                null
            }
            if (invitationBotId != null) {
                // createLong never returns null for a non-null string, but a non-numeric id such
                // as "abc" makes it throw NumberFormatException instead of falling through to the
                // later matchers.
                val longValue = parser.toLongValue(invitationBotId)!!
                return createInvitationBotCommand(context,
                                                  longValue,
                                                  parser.getString("query", args),
                                                  suppressErrors)
            }
            return null
        }

        // Reached only when commandFromBotId found nothing, so a botId here always means no
        // "friendable" key. {botId=7} gives an OpenBotCommand for bot 7.
        fun commandFromBotId2(): OpenBotCommand? {
            if (args["botId"] != null) {
                val botId = parser.getLong("botId", args)!!
                return createOpenBotCommand(context, botId,
                                            parser.getString("query", args),
                                            suppressErrors)
            }
            return null
        }

        fun commandFromChannelUrl(): CreateAndOpenChannelCommand? {
            // Both keys are required. A channel URL without the open flag falls through to the
            // later matchers.
            if (args["invitationChannelUrl"] != null && args["chatChannelTypeIsOpen"] != null) {
                val channelUrl = parser.getString("invitationChannelUrl", args)!!
                return createOpenChannelCommand(context, channelUrl,
                                                parser.getBoolean("chatChannelTypeIsOpen", args),
                                                suppressErrors)
            }
            return null
        }

        fun commandFromUrlContents(): UrlCommand? {
            // A missing or non-integer mode makes this matcher return null. For example, mode
            // "abc" fails toIntOrNull, and the resolution moves on to the wizard, buddy and screen
            // checks.
            if (args["extendedUrl"] != null && args["mode"] != null) {
                val extendedUrl = parser.getString("extendedUrl", args)!!
                val title = parser.getString("title", args)
                val mode = parser.getString("mode", args)!!
                val modeInt = mode.toIntOrNull() ?: return null
                return createUrlCommand(context, extendedUrl, title, UrlHandlerType.getTypeForMode(modeInt))
            }
            return null
        }

        fun commandFromWizardArg(): LaunchWizardCommand? {
            // Any new_wizard value, even "false", selects the wizard, and this happens before any
            // screen arg is looked at.
            if (args["new_wizard"] != null) {
                val newWizard = parser.getBoolean("new_wizard", args)
                return createLaunchWizardCommand(context, newWizard)
            }
            return null
        }

        fun commandFromBuddyId(): OpenBuddyCommand? {
            if (args["invitationBuddyId"] != null) {
                // NumberUtils.toLong yields 0 for an unparsable or null string, so a bad buddy id
                // still builds a command, for buddy 0.
                val buddyId = NumberUtils.toLong(parser.getString("invitationBuddyId", args))
                return createOpenBuddyCommand(context, buddyId, suppressErrors)
            }
            return null
        }

        // The order here decides precedence: bot invitation, bot, channel, URL, wizard, buddy, and
        // only then the screen, navigation and Braze checks.
        commandFromBotId()?.let { return it }
        commandFromBotId2()?.let { return it }
        commandFromChannelUrl()?.let { return it }
        commandFromUrlContents()?.let { return it }
        commandFromWizardArg()?.let { return it }
        commandFromBuddyId()?.let { return it }

        // Named screens are tested before the generic "screen != null" branch, which catches every
        // other screen name. Because of that branch, navigation and braze_event are only
        // considered when there is no screen arg at all.
        return when {
            ObjectUtils.equals(args["screen"], "ExportReports") -> {
                val screenName = parser.getString("screen", args)!!
                createExportReportsCommand(context, screenName, delayed)
            }
            ObjectUtils.equals(args["screen"], "ExportMigraineImpactReport") -> {
                createExportMigraineImpactCommand(context, delayed)
            }
            ObjectUtils.equals(args["screen"], "InviteBuddies") -> {
                createInviteBuddiesCommand(context, delayed)
            }
            ObjectUtils.equals(args["screen"], "ExportAdvancedReports") -> {
                createAdvancedReportsCommand(context)
            }
            // RecordMigraine reaches this branch only when new_wizard is absent, because a present
            // new_wizard is already caught by commandFromWizardArg.
            ObjectUtils.equals(args["screen"], "RecordMigraine") -> {
                val newWizard = parser.getBoolean("new_wizard", args)
                return createLaunchWizardCommand(context, newWizard)
            }
            ObjectUtils.equals(args["screen"], "ExportAdvancedReportsWithPremium") -> {
                createAdvancedReportsWithPremiumCommand(context)
            }
            ObjectUtils.equals(args["screen"], "HealthHub") -> {
                return OpenHealthConnectOnboardingCommand(context)
            }
            args["screen"] != null -> {
                val screenName = parser.getString("screen", args)!!
                // Generic screens get the merged string map, so values packed in "params" become
                // screen args alongside the top-level ones.
                createScreenWithArgsCommand(context, screenName, mergeArgs(args))
            }
            ObjectUtils.equals(args["navigation"], "navigate_back") -> {
                BackCommand(context)
            }

            args["braze_event"] != null -> {
                createBrazeEventCommand(context, parser.getString("braze_event", args))
            }
            else -> null
        }
    }

    private fun createBrazeEventCommand(context: Context, brazeEvent: String?): LogBrazeEventCommand {
        return LogBrazeEventCommand(context, brazeEvent)
    }


    /**
     * Extras carry only a highlighted buddy id here. A value stored under that key that is not a
     * Number makes the cast throw ClassCastException.
     */
    fun commandFromExtras(context: Context, extras: Bundle): Command? {
        val highlightedBuddyId = extras["HIGHLIGHTED_BUDDY_ID"] as Number?
        if (highlightedBuddyId != null) {
            return createOpenBuddyCommand(context, highlightedBuddyId.toLong(), false)
        }
        return null
    }

    companion object {
        /**
         * The synchronized lazy builds at most one factory even when first reached from several
         * threads.
         */
        @JvmStatic
        val instance: CommandFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CommandFactory()
        }
    }
}
