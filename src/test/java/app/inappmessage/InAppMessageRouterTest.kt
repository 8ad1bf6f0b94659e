package app.inappmessage

import com.braze.enums.inappmessage.ImageStyle
import com.braze.models.inappmessage.InAppMessageModal
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.garbenor.migraineapp.view.braze.views.HLBrazeInAppMessageModalView
import host.AppBackend
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Braze in-app messages: the view factory the Application hands Braze gives a top-image modal the
 * app's own modal view, and any other modal Braze's default one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class InAppMessageRouterTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun topImageModalGetsTheAppsModalView() {
        val activity = AppBackend.activity()
        val manager = BrazeInAppMessageManager.getInstance()
        val top = InAppMessageModal().apply { imageStyle = ImageStyle.TOP }
        val graphic = InAppMessageModal().apply { imageStyle = ImageStyle.GRAPHIC }

        assertTrue(manager.getInAppMessageViewFactory(top)!!.createInAppMessageView(activity, top) is HLBrazeInAppMessageModalView)
        assertFalse(manager.getInAppMessageViewFactory(graphic)!!.createInAppMessageView(activity, graphic) is HLBrazeInAppMessageModalView)
    }
}
