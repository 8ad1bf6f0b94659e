package app.dialogs

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import host.AppBackend
import host.Views
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Features → Bots lists the bots of the backend; a tap opens the bot's page for this patient. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class CustomBuddyListFragmentTest {
    @get:Rule
    val session = AppBackend.Session()


    @Test
    fun botsListOpensTheBotPageWithThePatientId() {
        val me = AppBackend.signUpAndLogIn("bots-${System.nanoTime()}@example.org", "secret1")
        session.backend!!.chat().createBot(JsonNodeFactory.instance.objectNode()
            .put("name", "Sleep coach").put("type", "CUSTOM_BUDDY").put("allowOffline", true)
            .put("baseUrl", "https://bots.example.org/sleep").put("iconUrl", "").put("status", ""))

        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, MainScreenActivity::class.java).putExtra("screen", "FeaturesScreen")
        // The system keeps the last connectivity change sticky; the lists load when they register for it.
        app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val activity = Robolectric.buildActivity(MainScreenActivity::class.java, intent).setup().visible().get()
        val root = activity.window.decorView
        assertTrue(Views.await { "Sleep coach" in Views.texts(root) })

        // The row itself: the pager page holding the list matches too, and comes first.
        Views.tap(AppBackend.views(root).last { it.parent is RecyclerView && "Sleep coach" in Views.texts(it) })
        assertTrue(Views.await {
            (shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity)?.let {
                Uri.decode(it.toUri(0)).let { s -> "bots.example.org/sleep" in s && "uid=$me" in s }
            } ?: false
        })
    }
}
