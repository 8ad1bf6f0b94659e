/*
 * Builds the app's chat action sheet and confirmation dialog with the ActionSheetFragment and
 * ActionDialogFragment builders. Before building, the chat sheet asks SendBirdHelper who sent the
 * message and whether the current user liked it. It combines those answers with the admin flag and
 * custom type to pick which actions appear. Click listeners are passed through untouched, so
 * callers carry out every action themselves.
 */
package com.garbenor.migraineapp.util

import android.view.Gravity
import android.view.View
import app.dialog.ActionDialogFragment
import app.dialog.ActionSheetFragment
import app.resources.R
import com.garbenor.service.sendbird.SBCustomBaseMessage
import com.garbenor.service.sendbird.SendBirdHelper
import logging.Logger

object DialogFactory {
    @JvmStatic
    fun getChatActionBottomSheet(
        canBlock: Boolean,
        message: SBCustomBaseMessage,
        onLikeClick: View.OnClickListener,
        onDeleteClick: View.OnClickListener,
        onCopyClick: View.OnClickListener,
        onShareClick: View.OnClickListener,
        onReportClick: View.OnClickListener,
        onBlockClick: View.OnClickListener,
    ): ActionSheetFragment {
        Logger.instance.log("message: $message")
        val isMessageFromCurrentUser = SendBirdHelper.getInstance().messageIsFromCurrentUser(message)
        val isAdminMessage = message.isAdminMessage
        val hasUserLikedMessage = SendBirdHelper.getInstance().hasUserLikedMessage(message)
        return ActionSheetFragment.build {
            // Like and unlike share onLikeClick, and only the icon and label differ, so the
            // listener has to work out which one applies.
            if (hasUserLikedMessage) {
                addContentItem(basicContentItem(R.drawable.unlikeIcon, R.string.unlikeText, onLikeClick))
            } else {
                addContentItem(basicContentItem(R.drawable.likeIcon, R.string.likeText, onLikeClick))
            }
            // Only the sender's own messages offer Delete.
            if (isMessageFromCurrentUser) {
                addContentItem(basicContentItem(R.drawable.deleteIcon, R.string.deleteText, onDeleteClick))
            }
            // Image messages get Share instead of Copy; every other custom type, including a null
            // one, gets Copy.
            if (message.customType == "chat-message-type-image"){
                addContentItem(basicContentItem(R.drawable.shareIcon, R.string.shareText, onShareClick))
            }else{
                addContentItem(basicContentItem(R.drawable.copyIcon, R.string.copyText, onCopyClick))
            }
            // Report is hidden for the user's own messages and for admin messages.
            if (!isMessageFromCurrentUser && !isAdminMessage) {
                addContentItem(basicContentItem(R.drawable.reportIcon, R.string.reportText, onReportClick))
            }
            // Block needs the Report conditions and also canBlock being false; for example,
            // another user's regular message with canBlock true shows Report but not Block.
            if (!isMessageFromCurrentUser && !canBlock && !isAdminMessage) {
                addContentItem(basicContentItem(R.drawable.blockIcon, R.string.blockText, onBlockClick))
            }
        }
    }

    @JvmStatic
    fun getConfirmationDialog(
        titleText: String,
        subtitleText: String,
        detailText: String? = null,
        explanationText: String,
        leftButton: String,
        rightButton: String,
        onConfirmClick: View.OnClickListener
    ): ActionDialogFragment {
        return ActionDialogFragment.build {
            setHeader(titleHeader(titleText))

            addContentItem(textItem(subtitleText))

            addContentItem(emptySpace(R.dimen.spaceT))

            // The optional detail is start-aligned and brings its own spacer; when it is null, the
            // subtitle's spacer leads straight into the explanation.
            detailText?.let {
                addContentItem(textItem(it, Gravity.START))
                addContentItem(emptySpace(R.dimen.spaceT))
            }

            addContentItem(textItem(explanationText))

            // The left button runs no action of its own, and only the right button forwards its
            // click to onConfirmClick.
            addButton(secondaryButton(leftButton, { }))

            addButton(primaryButton(rightButton, {
                onConfirmClick.onClick(it)
            }))
        }
    }
}
