/*
 * Builds two chat sheets: a confirmation dialog whose only action is its right-hand button, and a
 * per-message action sheet. The entries of the action sheet depend on who sent the message,
 * whether it is an admin message and what kind of chat it is in. Both methods return built sheets,
 * and the caller's listeners run only when the matching item or button is tapped.
 */
package com.garbenor.migraineapp.util

import android.view.View
import com.garbenor.service.sendbird.SBCustomBaseMessage
import com.garbenor.service.sendbird.SendBirdHelper
import logging.Logger
import resources.R
import ui.ActionSheet
import ui.DialogSheet

object ChatUIUtil {

    @JvmStatic
    fun getConfirmationDialog(
        titleText: String,
        subtitleText: String,
        confirmationText: String? = null,
        explanationText: String,
        leftButton: String,
        rightButton: String,
        onConfirmClick: View.OnClickListener
    ): DialogSheet {
        return DialogSheet.build {
            setTitle(titleItem(titleText))

            addItem(textItem(subtitleText))

            // The highlighted line is added only when confirmation text is given; otherwise the
            // subtitle is followed straight by the explanation.
            if (confirmationText != null) {
                addItem(highlightedTextItem(confirmationText))
            }

            addItem(textItem(explanationText))

            addButton(ghostButton(leftButton, {
                // do nothing
            }))

            // Forwards the tapped view to the caller's listener, while the left button has no
            // action of its own.
            addButton(primaryButton(rightButton, {
                onConfirmClick.onClick(it)
            }))
        }
    }

    @JvmStatic
    fun getChatActionBottomSheet(
        isDirectChat: Boolean,
        message: SBCustomBaseMessage,
        onLikeClick: View.OnClickListener,
        onDeleteClick: View.OnClickListener,
        onCopyClick: View.OnClickListener,
        onShareClick: View.OnClickListener,
        onReportClick: View.OnClickListener,
        onBlockClick: View.OnClickListener
    ): ActionSheet {
        Logger.log("message: $message")
        val messageIsFromCurrentUser =
            SendBirdHelper.getInstance().messageIsFromCurrentUser(message)
        val adminMessage = message.isAdminMessage
        val hasUserLikedMessage = SendBirdHelper.getInstance().hasUserLikedMessage(message)

        // Item choice, traced: another user's text message in a group chat gives like, copy,
        // report and block. The same message in a direct chat drops block. The user's own image
        // message gives like or unlike, delete and share.
        return ActionSheet.build {
            if (hasUserLikedMessage) {
                addItem(basicContentItem(R.drawable.unlikeMessage, R.string.unlikeMessage, onLikeClick))
            } else {
                addItem(basicContentItem(R.drawable.likeMessage, R.string.likeMessage, onLikeClick))
            }
            if (messageIsFromCurrentUser) {
                addItem(basicContentItem(R.drawable.deleteMessage, R.string.deleteMessage, onDeleteClick))
            }
            if (message.customType == "chat-message-type-image") {
                addItem(basicContentItem(R.drawable.shareMessage, R.string.shareMessage, onShareClick))
            } else {
                addItem(basicContentItem(R.drawable.copyMessage, R.string.copyMessage, onCopyClick))
            }
            if (!messageIsFromCurrentUser && !adminMessage) {
                addItem(basicContentItem(R.drawable.reportMessage, R.string.reportMessage, onReportClick))
            }
            if (!messageIsFromCurrentUser && !isDirectChat && !adminMessage) {
                addItem(basicContentItem(R.drawable.blockUser, R.string.blockUser, onBlockClick))
            }
        }
    }
}
