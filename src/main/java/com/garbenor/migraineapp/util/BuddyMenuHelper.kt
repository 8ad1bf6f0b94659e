/*
 * Drives the long-press menu for a buddy list entry and carries out each menu action for bot
 * buddies and chat channels. getBuddyMenu must run first: it builds and inflates the popup and
 * stores the context that every handler later reads for strings, toasts, analytics and activity
 * casts. The toggle methods then show or hide menu items by fixed position and retitle the push
 * item, and the handle methods run the chosen action. Network work goes through the buddy service
 * or the SendBird service, and results come back as toasts, local broadcasts, finished activities
 * or a caller callback.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import analytics.Analytics
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.view.activity.BuddyChatActivity
import com.garbenor.migraineapp.view.activity.CustomBuddyActivity
import com.garbenor.migraineapp.view.model.BuddyItem
import com.garbenor.migraineapp.view.task.BlockUserHandler
import com.garbenor.migraineapp.view.util.ProgressDialogHelper
import com.garbenor.migraineapp.view.widget.BuddyPopupMenu
import com.garbenor.service.buddy.BuddyServiceProvider
import com.garbenor.service.sendbird.SendBirdHelper
import com.garbenor.service.sendbird.SendBirdServiceFactory
import com.garbenor.service.sendbird.SendBirdTaskListener
import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.user.Member
import app.dialog.ActionDialogFragment
import toast.ToastUtils
import broadcast.BroadcastManagers
import resources.R
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext
import kotlin.coroutines.CoroutineContext

object BuddyMenuHelper : CoroutineScope {
    /**
     * Set only by getBuddyMenu; reading it earlier throws UninitializedPropertyAccessException,
     * and a later getBuddyMenu call replaces it for all pending callbacks.
     */
    lateinit var mContext: Context
    private var popupMenu: BuddyPopupMenu? = null

    @JvmStatic
    fun handleInviteItem(item: BuddyItem, analyticsLabel: String?) {
        Analytics.sendEventToAnalytics(mContext, analyticsLabel)
        if (item.isBotItem) {
            SendBirdBranchIODialogUtil.shareBotInvitationLink(
                mContext as FragmentActivity,
                item.customBuddyBotBuddy.id,
                item.name
            )
        } else if (item.isChannelItem) {
            SendBirdBranchIODialogUtil.shareChatGroupInvitationLink(
                (mContext as FragmentActivity),
                item.baseChannel.url,
                item.name,
                item.baseChannel.isOpenChannel
            )
        }
    }

    @JvmStatic
    fun handleUnFriend(item: BuddyItem, analyticsLabel: String?) {
        Analytics.sendEventToAnalytics(mContext, analyticsLabel)
        val title = mContext.getString(R.string.unfriend_dialog_title)
        val positiveLabel = mContext.getString(R.string.unfriend_dialog_confirm)
        val negativeLabel = mContext.getString(R.string.unfriend_dialog_cancel)

        // Bots and direct-message channels get the unfriend text, while any other channel gets the
        // leave-group text; both are filled with the item name.
        var message = ""
        if (item.isBotItem) {
            message = String.format(
                mContext.getString(R.string.unfriend_buddy_message),
                item.name
            )
        } else {
            if (SendBirdHelper.getInstance().isDirectMessageChatChannel(item.baseChannel)) {
                message = String.format(
                    mContext.getString(R.string.unfriend_buddy_message),
                    item.name
                )
            } else {
                message = String.format(
                    mContext.getString(R.string.leave_group_message),
                    item.name
                )
            }
        }

        // The dialog is attached to the current foreground activity rather than mContext; if that
        // is not a FragmentActivity, the method returns after the analytics event with no dialog.
        val activity = MainApplication.currentActivity() as? FragmentActivity ?: return
        // The trailing listener belongs to the right (primary) button, so the confirm label goes there.
        ActionDialogFragment
            .twoButtonsDialog(title, message, negativeLabel, positiveLabel) {
                // On confirm, a bot is unfriended through the buddy service, while any channel is
                // left through SendBird, and LeaveGroupListener handles the result.
                if (item.isBotItem) {
                    unFriendBuddy(item)
                } else {
                    SendBirdServiceFactory.getSendBirdService()
                        .leaveGroup(item.baseChannel, LeaveGroupListener(item))
                }
            }.show(activity.supportFragmentManager, null)
    }

    @JvmStatic
    fun handleUnblockUser(item: BuddyItem, analyticsLabel: String, callBack: (Boolean, String?) -> Unit) {
        Analytics.sendEventToAnalytics(mContext, analyticsLabel)
        // Only direct-message channels are handled; for any other item the callback is not
        // invoked.
        if (item.isChannelItem && SendBirdHelper.getInstance().isDirectMessageChatChannel(item.baseChannel)) {
            launch(Dispatchers.IO) {
                try {
                    // The lookup and unblock run on the IO dispatcher, and both callback paths
                    // switch back to Main before calling out.
                    val blockUserHandler = GlobalContext.get().get<BlockUserHandler>()
                    var blockMember: Member? = null
                    for (member in (item.baseChannel as GroupChannel).members) {
                        if (member.isBlockedByMe) {
                            blockMember = member
                            break
                        }
                    }
                    // Only the first member blocked by me is unblocked. If none is found, the
                    // callback still reports true with an empty nickname.
                    blockMember?.let {
                        blockUserHandler.unblockUser(it)
                    }
                    withContext(Dispatchers.Main) {
                        callBack(true, blockMember?.nickname ?: "")
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        callBack(false, null)
                    }
                }
            }
        }
    }

    @JvmStatic
    fun handleUpdatePushConfigItem(item: BuddyItem, analyticsLabel: String) {
        var newValue: Boolean
        if (item.isGroupChannelItem) {
            val gc = item.baseChannel as GroupChannel
            // Notifications currently enabled means this call mutes the chat
            val oldValue: Boolean = gc.myPushTriggerOption != GroupChannel.PushTriggerOption.OFF
            newValue = oldValue.not()
            SendBirdServiceFactory.getSendBirdService().updatePushConfig(gc, oldValue.not(),
                object : SendBirdTaskListener {
                    override fun onSuccess(result: Any?) {
                        val chatName = SendBirdHelper.getInstance().nameOfChannel(gc)
                        val message = if (oldValue) {
                            String.format(
                                mContext.getString(R.string.chat_muted_message), chatName)
                        } else {
                            String.format(
                                mContext.getString(R.string.chat_unmuted_message),
                                chatName
                            )
                        }
                        ToastUtils.getToastInstance(mContext, message, Toast.LENGTH_SHORT).show()
                    }
                    override fun onFailure(e: Exception) {
                        showErrorToast()
                    }
                })
        } else {
            // A non-group item is not changed, but it is logged with the "-unmute" suffix after
            // the not-supported toast.
            newValue = true
            val message = mContext.getString(R.string.mute_not_supported)
            ToastUtils.getToastInstance(mContext, message, Toast.LENGTH_SHORT).show()
        }
        Analytics.sendEventToAnalytics(mContext, if (newValue) "$analyticsLabel-unmute" else "$analyticsLabel-mute")
    }

    @JvmStatic
    fun toggleMenuItemVisibility(item: BuddyItem) {
        // Relies on the inflated buddy_menu order: 0 unfriend, 1 invite, 2 push settings, 3
        // unblock. getItem throws if the menu has fewer items, and requiredPopupMenu throws if no
        // menu is held.
        val menu = requiredPopupMenu.menu
        menu.getItem(0).isVisible = canUnfriend(item)
        menu.getItem(1).isVisible = canInviteBuddies(item)
        menu.getItem(3).isVisible = canUnblockUser(item)
    }

    @JvmStatic
    fun togglePushConfigItem(item: BuddyItem) {
        val menuItemUpdatePush = requiredPopupMenu.menu.getItem(2)
        // Only a group channel whose trigger option is not OFF is offered "mute"; every other
        // configurable item, open channels included, is titled "unmute".
        if (!canConfigurePush(item)) {
            menuItemUpdatePush.isVisible = false
        } else if (item.isGroupChannelItem &&
            (item.baseChannel as GroupChannel).myPushTriggerOption != GroupChannel.PushTriggerOption.OFF) {
            menuItemUpdatePush.title =
                mContext.resources.getString(R.string.mute_menu_title)
        } else {
            menuItemUpdatePush.title =
                mContext.resources.getString(R.string.unmute_menu_title)
        }
    }

    @JvmStatic
    fun shouldShowMenu(item: BuddyItem): Boolean {
        // The unblock item does not count here, so a direct-message channel still shows the menu
        // because canUnfriend and canConfigurePush are true for it.
        return canUnfriend(item) || canInviteBuddies(item) || canConfigurePush(item)
    }

    private fun canUnfriend(item: BuddyItem): Boolean {
        return if (item.isBotItem) {
            item.customBuddyBotBuddy.canUnfriend()
        } else item.isChannelItem
    }

    private val requiredPopupMenu: BuddyPopupMenu
        get() = popupMenu ?: throw IllegalArgumentException("Required value was null.")

    @JvmStatic
    fun getBuddyMenu(context: Context, view: View): BuddyPopupMenu {
        // The new popup and context replace any earlier ones, so the handlers and listeners always
        // act on the most recent menu.
        popupMenu = BuddyPopupMenu(context, view)
        mContext = context
        requiredPopupMenu.inflate(R.menu.buddy_menu)
        dismissPopupMenu()
        return requiredPopupMenu
    }

    @JvmStatic
    fun dismissPopupMenu() {
        // The reference is cleared only when the popup is showing; a popup that is not showing
        // stays held.
        if (popupMenu != null && popupMenu!!.isShowing) {
            popupMenu!!.dismiss()
            popupMenu = null
        }
    }

    private fun unFriendBuddy(item: BuddyItem) {
        // Runs on Main through this object's coroutineContext, so the progress dialog can be shown
        // directly. The network call switches to IO inside unfriendBot, and finally dismisses the
        // loader on both success and failure.
        launch {
            val loader = ProgressDialogHelper(mContext)
            loader.show()
            Analytics.sendEventToAnalytics(mContext, "buddies-click-unfriend")
            try {
                val success = unfriendBot(item)
                // A false result ends silently. On success, the broadcast carries the item so
                // receivers can drop it, and a CustomBuddyActivity context is finished first.
                if (success) {
                    if (mContext is CustomBuddyActivity) {
                        (mContext as CustomBuddyActivity).finish()
                    }
                    val intent = Intent("com.garbenor.migraineapp.delete_buddy")
                    intent.putExtra("buddy_item", item)
                    val broadcastMgr: BroadcastManagers.BroadcastManager =
                        BroadcastManagers.getLocalBroadcastManager()
                    broadcastMgr.sendBroadcast(mContext, intent)
                }
            } catch (e: Exception) {
                MainApplication.logException(MainApplication.applicationContext(), e)
                showErrorToast()
            } finally {
                loader.dismiss()
            }
        }
    }

    private suspend fun unfriendBot(item: BuddyItem): Boolean {
        // Returns the service's own success flag; exceptions propagate to unFriendBuddy's catch.
        return withContext(Dispatchers.IO) {
            val buddyServiceV2 = BuddyServiceProvider.getBuddyService()
            buddyServiceV2.unfriendBot(
                item.customBuddyBotBuddy.id
            )
        }
    }

    private fun showErrorToast() {
        ToastUtils.getToastInstance(mContext, R.string.generic_error_message,
            Toast.LENGTH_SHORT).show()
    }

    private fun canInviteBuddies(item: BuddyItem): Boolean {
        return if (item.isBotItem) {
            item.customBuddyBotBuddy.canInviteBuddies()
        } else if (item.isChannelItem) {
            // Group and open channels can invite, but one-to-one direct-message channels cannot.
            !SendBirdHelper.getInstance().isDirectMessageChatChannel(item.baseChannel)
        } else false
    }

    private fun canUnblockUser(item: BuddyItem): Boolean {
        // Reads baseChannel for every item, bot items included.
        return isUserBlockedByMe(item.baseChannel)
    }

    private fun canConfigurePush(item: BuddyItem): Boolean {
        return !item.isBotItem && item.isChannelItem
    }

    @JvmStatic
    fun isUserBlockedByMe(channel: BaseChannel) : Boolean {
        // Only direct-message channels can report a block; true as soon as any member is blocked
        // by me.
        if (SendBirdHelper.getInstance().isDirectMessageChatChannel(channel)) {
            val list = (channel as GroupChannel).members
            if (list.isEmpty()) {
                return false
            }
            for(member in list) {
                if (member.isBlockedByMe) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Keeps the item so the success path can broadcast it for removal.
     */
    private class LeaveGroupListener(private val item: BuddyItem) : SendBirdTaskListener {
        override fun onSuccess(result: Any?) {
            // Only open-channel items are broadcast for removal from the list. Separately, a
            // BuddyChatActivity context is finished after any successful leave.
            if (item.isOpenChannelItem) {
                val intent = Intent("com.garbenor.migraineapp.delete_buddy")
                intent.putExtra("buddy_item", item)
                val broadcastMgr = BroadcastManagers.getLocalBroadcastManager()
                broadcastMgr.sendBroadcast(mContext, intent)
            }
            if (mContext is BuddyChatActivity) {
                (mContext as BuddyChatActivity).finish()
            }
        }

        override fun onFailure(e: Exception) {
            showErrorToast()
        }
    }

    /**
     * Main is the default for every launch here, and there is no Job, so launched work is not
     * cancelled with any screen.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
}
