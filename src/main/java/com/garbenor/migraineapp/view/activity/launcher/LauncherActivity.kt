/*
 * Shows a two-line launch screen, reports to analytics how the app was opened, and then hands off
 * to whichever screen the view model picks. Each onResume refreshes the token if needed and then
 * calls viewModel.initData, whose posted LauncherEvent values arrive in handleEvent. For an
 * OpenActivity event, openActivity starts the target, forwards launch extras and links to the main
 * screen, and finishes this activity. Any chained next event is handled after that. Branch
 * sessions start in onStart and are restarted from onNewIntent when a forced new session is asked
 * for.
 */
package com.garbenor.migraineapp.view.activity.launcher

import analytics.Analytics
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import app.resources.R
import app.ui.binding.RelativeTwoTextBinding
import com.garbenor.migraineapp.auth.AuthRootActivity
import com.garbenor.migraineapp.util.DeepLinkHandler
import com.garbenor.migraineapp.util.PoppinsFont
import com.garbenor.migraineapp.util.deeplink.BranchIOHelper
import com.garbenor.migraineapp.util.extensions.observeEvent
import com.garbenor.migraineapp.util.token.TokenRefresher
import com.garbenor.migraineapp.view.activity.BaseFragmentActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import toast.ToastUtils

class LauncherActivity : BaseFragmentActivity() {

    /**
     * Nullable so that onDestroy can drop the view reference while the activity object lingers.
     */
    private var binding: RelativeTwoTextBinding? = null

    private val viewModel: LauncherViewModel by viewModels()
    private val tokenRefresher: TokenRefresher by lazy {
        TokenRefresher(this)
    }
    /**
     * Holds this activity until onDestroy calls clearActivity.
     */
    private val branchIOHelper: BranchIOHelper by lazy { BranchIOHelper(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = RelativeTwoTextBinding.inflate(layoutInflater, null, false)
        setContentView(binding?.root)

        binding?.subtitleView?.typeface = PoppinsFont.EXTRA_LIGHT.typeFace
        binding?.titleView?.typeface = PoppinsFont.MEDIUM.typeFace

        val uri = intent.data
        // The flag is written into the activity's own intent here, in onCreate, so that onStart
        // reads it as true and asks initBranchIOSession for a new session.
        if (uri != null && uri.toString().contains("migraine-buddy")) {
            intent.putExtra("branch_force_new_session", true)
            val param = HashMap<String, String>()
            param["url"] = intent.data.toString()
            Analytics.sendEventToAnalytics(
                this,
                "application-opened-using-deep-link",
                param
            )
        }

        if (intent.hasExtra(FROM_MIGRAINE_NOT_HAPPENING_NOTIFICATION)) {
            Analytics.sendEventToAnalytics(
                LauncherActivity::class.java.toString(),
                "NOTIFICATION",
                "MAIN_SCREEN_FROM_NOTIFICATION",
                "MAIN_SCREEN"
            )
        }

        if (intent.hasExtra(PUSH_NOTIFICATION_CLICK)) {
            // Because hasExtra was checked first, -1 is reported only when the stored value is not
            // a long.
            val notificationId = intent.getLongExtra(PUSH_NOTIFICATION_CLICK, -1)
            Analytics.sendEventToAnalytics(
                LauncherActivity::class.java.toString(),
                "NOTIFICATION",
                "MAIN_SCREEN_FROM_PUSH_NOTIFICATION",
                "MAIN_SCREEN",
                mapOf("notification_id" to notificationId.toString())
            )
        }

        if (intent.hasExtra(BUNDLE_BUDDY_REQUEST)) {
            Analytics.sendEventToAnalytics(
                LauncherActivity::class.java.toString(),
                "NOTIFICATION",
                "MAIN_SCREEN_FROM_BUDDY_REQUEST_ACCEPT",
                "MAIN_SCREEN"
            )
        }

        if (intent.hasExtra(BUNDLE_BUDDY_REQUEST_ACCEPTED)) {
            ToastUtils.getToastInstance(this.applicationContext, R.string.buddyRequestAcceptedMessage, Toast.LENGTH_SHORT).show()
        }

        // Registered in onCreate, so it is in place before onResume triggers initData and the
        // first event is posted.
        viewModel.events.observeEvent(this, this::handleEvent)
    }

    override fun onDestroy() {
        binding = null
        branchIOHelper.clearActivity()

        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls, in onStart and openActivity, then see this newest intent rather
        // than the original launch intent.
        setIntent(intent)
        if (intent.hasExtra("branch_force_new_session") && intent.getBooleanExtra("branch_force_new_session", false)) {
            branchIOHelper.initBranchIOSession(getIntent(), true)
        }
    }

    /**
     * Runs chained events recursively. For example, OpenActivity(HomeScreen, next = CheckBranchIO)
     * starts the main screen, finishes this activity, and then calls branchIOHelper.handleParams.
     */
    fun handleEvent(event: LauncherEvent) {
        when (event) {
            is LauncherEvent.Finish -> finish()
            is LauncherEvent.CheckBranchIO -> branchIOHelper.handleParams()
            is LauncherEvent.OpenActivity -> {
                val intent = when (event.activity) {
                    // The when covers every AvailableActivities value, so adding a value needs a
                    // matching branch here.
                    LauncherEvent.AvailableActivities.SingIn -> AuthRootActivity.createStartIntent(this@LauncherActivity)
                    LauncherEvent.AvailableActivities.HomeScreen -> MainScreenActivity.createStartIntent(this@LauncherActivity)
                }

                event.intent?.let {
                    intent.putExtras(it)
                    // Replaces the start intent's flags, for example with NEW_TASK or CLEAR_TASK
                    // for the home screen route.
                    intent.flags = it.flags
                }

                openActivity(intent)

                // Runs after finish() has already been called inside openActivity.
                event.next?.let { handleEvent(it) }
            }
            is LauncherEvent.ShowToast -> {
                ToastUtils.getToastInstance(this@LauncherActivity, event.messageRes, event.duration).show()
                event.next?.let { handleEvent(it) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // initData is passed as the callback, so routing starts only once the refresh step has
        // finished. This happens on every resume.
        tokenRefresher.refreshTokenIfNeeded(viewModel::initData)
    }

    override fun openActivity(intent: Intent) {
        val component = intent.component
        // Only main-screen targets get the launch extras, so notification extras such as
        // PUSH_NOTIFICATION_CLICK reach that screen.
        if (MainScreenHelper.matchingIntent(component)) {
            val launchIntent = getIntent()
            // Extras are not forwarded when the task was relaunched from recents
            if ((launchIntent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                intent.putExtras(launchIntent)
            }
        }
        startActivity(intent)
        // A link from outside (garbenor://migraineapp?screen=...) opens its screen over the main
        // screen, as the app's own links do.
        if (MainScreenHelper.matchingIntent(component)) {
            getIntent().data?.let { DeepLinkHandler.getInstance().handleDeepLink(this, it) }
        }
        // The custom transition is set right after finish so that it applies to this exit.
        finish()
        overridePendingTransition(
            R.anim.enterAnim,
            R.anim.exitAnim
        )
    }

    override fun onStart() {
        super.onStart()
        // Reads the force flag from whichever intent is current, including one replaced in
        // onNewIntent.
        branchIOHelper.initBranchIOSession(intent, intent.getBooleanExtra("branch_force_new_session", false))
    }

    companion object {
        /**
         * These extra keys are set by whatever builds the launch intent. onCreate only reads them,
         * for analytics or a toast.
         */
        const val FROM_MIGRAINE_NOT_HAPPENING_NOTIFICATION =
            "FROM_MIGRAINE_NOT_HAPPENING_NOTIFICATION"

        const val PUSH_NOTIFICATION_CLICK = "PUSH_NOTIFICATION_CLICK"

        const val BUNDLE_BUDDY_REQUEST = "BUNDLE_BUDDY_REQUEST"
        const val BUNDLE_BUDDY_REQUEST_ACCEPTED = "BUNDLE_BUDDY_REQUEST_ACCEPTED"
    }
}
