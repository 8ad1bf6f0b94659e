package host

import android.Manifest
import android.app.Application
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.dialog.ActionSheetFragment
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity
import io.branch.referral.Branch
import io.branch.referral.PrefHelper
import io.branch.referral.network.BranchRemoteInterface
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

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

/** Points Branch at its stand-in and starts its session through the launcher, as the program does before a link is made. */
fun startBranchSession(app: Application) {
    // granted at install, as the manifest asks; Branch checks it before it makes a link
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
    Branch.getInstance().setBranchRemoteInterface(BranchStandInNetwork(PrefHelper.getInstance(app).apiBaseUrl))
    Robolectric.buildActivity(LauncherActivity::class.java).setup()
}

/** The Branch link shown in a share sheet under [fm]; null: none yet. */
fun sharedLink(fm: FragmentManager): String? =
    fragments(fm).filterIsInstance<ActionSheetFragment>().mapNotNull { it.view }
        .flatMap { AppBackend.views(it) }.filterIsInstance<TextView>()
        .map { it.text.toString() }.firstOrNull { "/branch/" in it }
