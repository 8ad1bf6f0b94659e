package inappmessage

import com.braze.models.inappmessage.IInAppMessage

/**
 * Implemented by a screen that must step aside while an in-app message is shown (and come back
 * once it is closed), and that can be told which message is current.
 */
interface InAppMessageListener {
    fun beforeInAppMessageDisplayed()

    fun afterInAppMessageClosed()

    fun onMessageChanged(messageState: InAppMessageState?)

    fun getCurrentMessage(): InAppMessageState?

    /** The message a screen is told about. */
    class InAppMessageState(val message: IInAppMessage)
}
