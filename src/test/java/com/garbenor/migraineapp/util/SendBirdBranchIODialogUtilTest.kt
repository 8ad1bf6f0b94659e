package com.garbenor.migraineapp.util

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.dialog.ActionSheetFragment
import app.dialogs.BuddiesListFragment
import app.resources.R
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import host.AppBackend
import host.fragments
import io.branch.referral.Branch
import io.branch.referral.PrefHelper
import io.branch.referral.network.BranchRemoteInterface
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The Branch SDK's calls to its API server, sent to the Branch stand-in (BranchLinks) instead. */
private class BranchStandInNetwork(private val api: String) : BranchRemoteInterface() {
    private val http = OkHttpClient()

    private fun call(url: String, body: RequestBody?): BranchRemoteInterface.BranchResponse {
        if (!url.startsWith(api)) return BranchRemoteInterface.BranchResponse("{}", 404)
        val request = Request.Builder().url(url.replace(api, AppBackend.URL + "branch/"))
            .method(if (body == null) "GET" else "POST", body).build()
        http.newCall(request).execute().use { return BranchRemoteInterface.BranchResponse(it.body!!.string(), it.code) }
    }

    override fun doRestfulGet(url: String) = call(url, null)

    override fun doRestfulPost(url: String, payload: JSONObject) =
        call(url, payload.toString().toRequestBody("application/json".toMediaType()))
}

/** Inviting buddies: the buddies list's invite button shares a Branch link that carries the user's buddy id. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SendBirdBranchIODialogUtilTest {
    @get:Rule
    val session = AppBackend.Session()

    private fun await(done: () -> Boolean) = AppBackend.await {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        done()
    }

    @Test
    fun inviteButtonSharesALinkCarryingTheUsersBuddyId() {
        val me = AppBackend.signUpAndLogIn("invite-${System.nanoTime()}@example.org", "secret1")
        val app = RuntimeEnvironment.getApplication()
        // granted at install, as the manifest asks; Branch checks it before it makes a link
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        Branch.getInstance().setBranchRemoteInterface(BranchStandInNetwork(PrefHelper.getInstance(app).apiBaseUrl))
        // the launcher starts the Branch session, which the link waits for
        Robolectric.buildActivity(LauncherActivity::class.java).setup()

        val activity = Robolectric.buildActivity(MainScreenActivity::class.java,
            MainScreenHelper.createStartIntentOpenBuddiesTab(app)).setup().get()
        var list: BuddiesListFragment? = null
        assertTrue(await {
            list = fragments(activity.supportFragmentManager).filterIsInstance<BuddiesListFragment>().firstOrNull()
            list?.view != null
        })
        list!!.requireView().findViewById<View>(R.id.invite_button).performClick()

        var link: String? = null
        assertTrue(await {
            link = fragments(activity.supportFragmentManager).filterIsInstance<ActionSheetFragment>()
                .mapNotNull { it.view }.flatMap { AppBackend.views(it) }.filterIsInstance<TextView>()
                .map { it.text.toString() }.firstOrNull { "/branch/" in it }
            link != null
        })
        val data = session.backend!!.links().data(link!!)!!
        assertEquals("$me", data["mb_b_id"].asText())
    }
}
