/*
 * Builds Branch short links for buddy, chat group and bot invitations and hands each one to a
 * share dialog. Each public entry point packs its identifying values into a map of strings, then
 * getSenderNameAndGenerateLink shows a progress dialog on the main thread and calls
 * doInBackground. On the IO dispatcher, doInBackground waits for the SendBird nickname, copies the
 * map into both the content metadata and the link control parameters, and starts Branch link
 * generation. The listener from getBranchLinkListener posts to the main looper, shows either an
 * error toast or the share dialog, and dismisses the progress dialog. Exceptions thrown before
 * generation starts dismiss the dialog in a catch block instead.
 */
package com.garbenor.migraineapp.util

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.garbenor.android.common.DeviceInfo
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.sendbird.SendBirdServiceFactory
import com.garbenor.service.sendbird.SendBirdTaskListener
import app.dialog.ProgressDialog
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import resources.R
import toast.ToastUtils
import utils.StringUtils

object SendBirdBranchIODialogUtil : CoroutineScope {
    /**
     * The Main dispatcher makes each launch in this object start on the UI thread, which creating
     * and showing ProgressDialog needs. The context holds no Job, so launched coroutines are not
     * tied to any activity lifecycle.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    @JvmStatic
    fun shareBuddyInvitationLink(context: FragmentActivity) {
        // Of the three entry points, only this one checks connectivity before starting.
        if(DeviceInfo.getDeviceInfoFetcher(context).isOffline()) {
            ToastUtils.getToastInstance(context, context.resources.getString(R.string.offlineMessage),
                Toast.LENGTH_SHORT).show()
            return
        }

        val migraineService = MigraineServiceFactory.migraineService
        val buddyId: Long = migraineService.userId
        val pairIdMap = HashMap<String, Any?>()
        // Values are stored as strings because doInBackground casts every map value with as
        // String?. A user id of 42 is stored as "42".
        pairIdMap["mb_b_id"] = "$buddyId"
        val buddyInvitationTitle = context.getString(R.string.buddyInvitationTitle)
        val buddyInvitationImage = context.getString(R.string.invitationImage)
        // The buddy link has an empty description, passes isBot as false and has no display name.
        getSenderNameAndGenerateLink(context,
            "buddyInvitation",
            buddyInvitationTitle, "",
            buddyInvitationImage,
            pairIdMap, false, null)
    }

    @JvmStatic
    fun shareChatGroupInvitationLink(context: FragmentActivity, groupUrl: String?,
                                     displayName: String?, isOpen: Boolean) {
        val groupUrlMap = HashMap<String, Any?>()
        groupUrlMap["mb_channel_url"] = groupUrl
        // The boolean is stored as the text "true" or "false" to satisfy the same String cast.
        groupUrlMap["mb_channel_type_open"] = "$isOpen"

        val buddyInvitationTitle = String.format(context.getString(R.string.chatInvitationTitle), displayName)
        val buddyInvitationDescription = context.getString(R.string.chatInvitationDescription)
        val buddyInvitationImage = context.getString(R.string.invitationImage)
        getSenderNameAndGenerateLink(context,
            "chatGroupInvitation",
            buddyInvitationTitle, buddyInvitationDescription,
            buddyInvitationImage, groupUrlMap, true, displayName)
    }

    fun shareBotInvitationLink(context: FragmentActivity, botId: Long,
                               botName: String?) {
        val botIdMap = HashMap<String, Any?>()
        botIdMap["mb_bot_id"] = "$botId"

        val buddyInvitationTitle = String.format(context.getString(R.string.chatInvitationTitle), botName)
        val buddyInvitationDescription = context.getString(R.string.chatInvitationDescription)
        val buddyInvitationImage = context.getString(R.string.invitationImage)
        // This reuses the chat group identifier and chat strings and passes isBot as true, the
        // same as the chat group path.
        getSenderNameAndGenerateLink(context,
            "chatGroupInvitation",
            buddyInvitationTitle, buddyInvitationDescription,
            buddyInvitationImage, botIdMap, true, botName)
    }

    private fun getSenderNameAndGenerateLink(context: FragmentActivity,
                                             identifier: String,
                                             title: String,
                                             desc: String,
                                             imageUrl: String,
                                             dataToInclude: HashMap<String, Any?>, isBot: Boolean, botDisplayName: String?) {
        launch {
            val progressDialog = ProgressDialog(context)
            // Back presses cannot close the dialog, so it stays until the catch block or the
            // Branch listener dismisses it.
            progressDialog.setCancelable(false)
            progressDialog.setMessage(context.getString(R.string.progressMessage))
            progressDialog.show()
            try {
                // This returns once generateShortUrl has been called, before the link exists. On
                // success the dialog therefore stays open for the listener to dismiss.
                doInBackground(context, progressDialog, identifier,
                    title, desc, imageUrl, dataToInclude, isBot, botDisplayName)
            } catch (e: Exception) {
                progressDialog.dismiss()
                ErrorHandler.handleError(context, e, false, context.getString(
                    R.string.linkErrorMessage))
            }
        }
    }

    private suspend fun doInBackground(context: FragmentActivity,
                                       progressDialog: ProgressDialog, identifier: String,
                                       title: String, desc: String,
                                       imageUrl: String,
                                       dataToInclude: HashMap<String, Any?>, isBot: Boolean, botDisplayName: String?) {
        // The nickname wait suspends inside this IO block, so the UI thread stays free while the
        // spinner is shown.
        withContext(Dispatchers.IO) {
            val senderName = getSenderNickname()
            // A null or empty nickname falls back to the default sender name resource.
            val senderNameForBranch = if (StringUtils.isNullOrEmpty(senderName)) {
                context.getString(R.string.defaultSenderName)
            } else {
                senderName
            }
            val contentMetadata = ContentMetadata()
            contentMetadata.addCustomMetadata("mb_sender_name", senderNameForBranch)
            // Every caller key is added next to mb_sender_name. A value that is not a String or
            // null would throw ClassCastException here, and the catch block would handle it.
            for (key in dataToInclude.keys) {
                contentMetadata.addCustomMetadata(
                    key,
                    dataToInclude[key] as String?
                )
            }
            val branchUniversalObject: BranchUniversalObject = BranchUniversalObject().setCanonicalIdentifier(identifier)
                .setTitle(title).setContentDescription(desc).setContentImageUrl(imageUrl)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(contentMetadata)
            val linkProperty: LinkProperties = LinkProperties()

            // The same keys are added again as control parameters, so they travel both as link
            // metadata and as link parameters.
            for (key in dataToInclude.keys) {
                linkProperty.addControlParameter(
                    key,
                    dataToInclude[key] as String?
                )
            }
            // The result arrives through the listener and not as a return value, so everything
            // after generation happens in getBranchLinkListener.
            branchUniversalObject.generateShortUrl(context, linkProperty, getBranchLinkListener(context, progressDialog, isBot, botDisplayName))
        }
    }

    fun getBranchLinkListener(context: FragmentActivity, progressDialog: ProgressDialog, isBot: Boolean, botDisplayName: String?): Branch.BranchLinkCreateListener {
        return Branch.BranchLinkCreateListener { url: String?, error: BranchError? ->
            Branch.getInstance().resetUserSession()
            // Posting to the main looper is needed because the toast, the share dialog and the
            // progress dialog all require the UI thread.
            Handler(Looper.getMainLooper()).post {
                if (error != null) {
                    // The Branch error message is wrapped in a RuntimeException for the app
                    // logger.
                    MainApplication.logger.logException(
                        "", RuntimeException(
                            error.message
                        )
                    )
                    ToastUtils.getToastInstance(context, context.getString(R.string.linkErrorMessage),
                        Toast.LENGTH_SHORT).show()
                } else {
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.type = "text/plain"
                    // The shared text is the localized prefix followed directly by the short URL.
                    val message = context.getString(R.string.shareMessagePrefix) + url
                    shareIntent.putExtra(Intent.EXTRA_TEXT, message)
                    DialogUtils.showShareLinkDialog(
                        context,
                        shareIntent,
                        url,
                        isBot,
                        botDisplayName
                    )
                }
                // This runs after both the error branch and the success branch, so every listener
                // callback dismisses the spinner.
                progressDialog.dismiss()
            }
        }
    }

    // Suspends until the SendBird service reports the current user's nickname
    private suspend fun getSenderNickname() = suspendCancellableCoroutine<String?> { cont ->
        val sendbirdService = SendBirdServiceFactory.getSendBirdService()
        // The coroutine stays suspended until NicknameListener resumes it.
        sendbirdService.getUserNickname(NicknameListener(cont))
    }

    /**
     * This adapts SendBird's callback to the suspended coroutine. A result that is not a String
     * resumes with null, which leads to the default sender name. A failure is rethrown from
     * getSenderNickname and reaches the catch block in getSenderNameAndGenerateLink.
     */
    private class NicknameListener(val continuation: Continuation<String?>) : SendBirdTaskListener {

        override fun onSuccess(result: Any) {
            continuation.resume(result as? String)
        }

        override fun onFailure(ex: Exception) {
            continuation.resumeWithException(ex)
        }
    }
}
