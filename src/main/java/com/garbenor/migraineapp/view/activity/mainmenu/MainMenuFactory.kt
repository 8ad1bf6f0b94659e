/*
 * Builds the navigation drawer for MainMenuActivity with the MenuView builder. The drawer has an
 * optional subscription group gated by remote config, a sharing row with three buttons, a record
 * settings and settings group, a group of share, feedback and external link rows, and a logout
 * plus version group. Most click handlers log an analytics event before they open a screen, URL,
 * email, Play Store page or dialog. Subscription status is read once while the menu is built, so
 * the label and the click behaviour show the state at build time. The only callback the caller
 * supplies, MainMenuActions.onFetchSubscriptionStatus, runs from either button of the manage
 * subscription dialog.
 */
package com.garbenor.migraineapp.view.activity.mainmenu

import analytics.Analytics
import android.app.Activity
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.garbenor.migraineapp.command.CommandFactory
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.ExportedReportType
import com.garbenor.migraineapp.util.LogoutManager
import com.garbenor.migraineapp.util.MigrainesExportHelper
import com.garbenor.migraineapp.util.PlayStoreUtils
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.migraineapp.util.SupportEmailHelper
import com.garbenor.migraineapp.util.UrlLauncher
import com.garbenor.migraineapp.view.activity.MigraineRecordSettingsActivity
import com.garbenor.migraineapp.view.activity.reactNative.RNMigraineReportActivity
import com.garbenor.migraineapp.view.activity.settings.SettingsActivity
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingActivity
import com.garbenor.migraineapp.view.util.MenuView
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import app.dialog.ActionDialogFragment
import app.resources.R

object MainMenuFactory {

  /**
   * Each call builds and returns a fresh MenuView; nothing here caches it or attaches it to a
   * layout.
   */
  fun MainMenuActivity.createMainMenu(
    actions: MainMenuActions
  ): MenuView {
    // Captured under a name so the click lambdas refer to the activity explicitly, not to whatever
    // receiver the builder blocks supply.
    val activity = this
    return MenuView.build {
      // When remote config turns subscriptions off, the whole subscription group is left out of
      // the menu.
      if (RemoteConfig.supportSubscription()) {
        // Read once here and captured by both the label choice and the click lambda, so the two
        // always agree. They stay stale if the status changes, until the menu is rebuilt.
        val hasActiveSubscription =
          SubscriptionHandlerProvider
            .subscriptionHandler
            .hasActiveSubscription()

        iconGroup(R.drawable.iconSubscription) {
          groupItem(
            R.drawable.iconSubscriptionItem,
            if (hasActiveSubscription) {
              R.string.mm_fr_subscription_manage
            } else {
              R.string.mm_fr_subscription_upgrade_now
            },
            R.color.subscriptionTint
          ) {
            if (hasActiveSubscription) {
              Analytics.sendEventToAnalytics(
                activity,
                "navigation-drawer-click-subscription-SUBSCRIBER"
              )
              // Subscribers get a dialog rather than a URL; both of its buttons end up calling
              // onFetchSubscriptionStatus.
              showManageSubscriptionDialog(
                activity = activity,
                actions.onFetchSubscriptionStatus
              )
            } else {
              Analytics.sendEventToAnalytics(
                activity,
                "navigation-drawer-click-subscription-NONSUBSCRIBER"
              )
              val url =
                Uri.parse(
                  activity.getString(R.string.mm_fr_subscription_upgrade_url)
                )

              // Non-subscribers go to the upgrade URL from resources. It is opened with empty
              // strings and false, unlike openWebPage, which passes nulls and true.
              UrlLauncher.openUrl(
                activity,
                url,
                "",
                "",
                false
              )
            }
          }
        }
      }

      pairItem(
        R.drawable.iconPair,
        R.string.mm_fr_sharing
      ) {
        setTopButton(R.string.mm_fr_sharing_docor_report) {
          activity.startActivity2(
            ReportSharingActivity
              .createStartIntent(activity)
          )
        }
        setLeftButton(R.string.mm_fr_export_data) {
          Analytics.sendEventToAnalytics(
            activity,
            "navigation-drawer-click-export"
          )
          MigrainesExportHelper.showExportMail(activity)
        }
        setRightButton(R.string.mm_fr_impact_report) {
          Analytics.sendEventToAnalytics(
            activity,
            "navigation-drawer-click-export-impact"
          )
          // Opens the impact report screen and requests the MIGRAINE_IMPACT_REPORT type.
          activity.startActivity2(
            RNMigraineReportActivity
              .createStartIntent(
                activity,
                "RN1",
                ExportedReportType.MIGRAINE_IMPACT_REPORT,
                null
              )
          )
        }
      }

      iconGroup(R.drawable.iconSubscription) {
        groupItem(
          R.drawable.iconRecordSettings,
          R.string.mm_fr_record_settings,
          extraIconRes = null,
          tintRes = R.drawable.iconTint
        ) {
          Analytics.sendEventToAnalytics(
            activity,
            "navigation-drawer-click-adjust-record-screens"
          )
          activity.startActivity2(
            MigraineRecordSettingsActivity
              .createStartIntent(activity)
          )
        }

        groupItem(
          R.drawable.iconSettings,
          R.string.mm_fr_settings,
          extraIconRes = null,
          tintRes = R.drawable.iconTint
        ) {
          Analytics.sendEventToAnalytics(
            activity,
            "navigation-drawer-click-settings"
          )
          activity.startActivity2(
            SettingsActivity
              .createStartIntent(activity)
          )
        }
      }

      group {
        addButton(
          R.drawable.iconShareApp,
          R.string.mm_fr_recommend_app
        ) {
          Analytics.sendEventToAnalytics(
            activity,
            "navigation-drawer-click-share-app"
          )
          // Delegates to shareApp, which runs the invite command right away.
          shareApp(activity)
        }

        // The link rows in this group set iconAlphaTint and 0.82 alpha on each item, not on the
        // group. A new link row needs the same arguments to match them.
        groupItem(
          R.drawable.iconSuggest,
          R.string.mm_fr_suggest_improvements,
          extraIconRes = null,
          tintRes = R.drawable.iconAlphaTint,
          alpha = 0.82f
        ) {
          Analytics.sendEventToAnalytics(
            activity,
            "navigation-drawer-click-suggest-improvements"
          )

          openWebPage(
            activity,
            activity.getString(
              R.string.mm_fr_suggest_improvement_url
            )
          )
        }

        addButton(
          R.drawable.iconEncourage,
          R.string.mm_fr_encourage_us
        ) {
          Analytics.sendEventToAnalytics(
            activity,
            "navigation-drawer-click-encourage-us"
          )

          PlayStoreUtils.openPlayStore(activity)
        }
        addButton(
          R.drawable.iconEmail,
          R.string.mm_fr_issues_email
        ) {
          Analytics.sendEventToAnalytics(
            activity,
            "navigation-drawer-issues-email-opened"
          )

          // The emailsubject resource is formatted with one argument, the app version, so its
          // placeholders must fit that.
          val subject = String.format(
            activity.getString(R.string.emailsubject),
            MainApplication.appVersion()
          )
          // The emailbody placeholders are filled in this order: brand, model, Android release,
          // user email, app version. Reordering these arguments means updating the resource to
          // match.
          val message = String.format(
            activity.getString(R.string.emailbody),
            android.os.Build.BRAND,
            android.os.Build.MODEL,
            android.os.Build.VERSION.RELEASE,
            SupportEmailHelper.userEmail(),
            MainApplication.appVersion()
          )

          // The formatted subject and body go to the support email helper, which composes the
          // message.
          SupportEmailHelper.sendSupportEmail(
            activity,
            subject,
            message
          )
        }

        groupItem(
          R.drawable.iconCareer,
          R.string.mm_data_fr_career,
          extraIconRes = null,
          tintRes = R.drawable.iconAlphaTint,
          alpha = 0.82f
        ) {
          Analytics.sendEventToAnalytics(
            activity,
            "navigation-drawer-click-career"
          )

          openWebPage(
            activity,
            activity.getString(
              R.string.mm_data_fr_career_url
            )
          )
        }

        groupItem(
          R.drawable.iconAdverse,
          R.string.mm_fr_adverse_event,
          extraIconRes = null,
          tintRes = R.drawable.iconAlphaTint,
          alpha = 0.82f
        ) {
          Analytics.sendEventToAnalytics(
            activity,
            "navigation-drawer-click-adverse-event"
          )

          openWebPage(
            activity,
            activity.getString(R.string.mm_data_adverse_event_url)
          )
        }
      }

      group {
        // Logs the event, then calls LogoutManager with true for its second argument.
        addButton(
          R.drawable.iconLogout,
          R.string.mm_fr_logout,
          action = {
            Analytics.sendEventToAnalytics(
              activity,
              "navigation-drawer-click-logout"
            )
            LogoutManager
              .logout(
                activity,
                true
              )
          }
        )

        // App version row, without icon and without click action
        addButton(
          null,
          R.string.app_version,
          action = {}
        )
      }
    }
  }

  /**
   * Shared by the suggest improvements, career and adverse event rows. It parses the string to a
   * Uri and passes nulls and true to UrlLauncher.
   */
  private fun openWebPage(
    activity: Activity,
    url: String
  ) {
    val uri = Uri.parse(url)
    UrlLauncher.openUrl(
      activity,
      uri,
      null,
      null,
      true
    )
  }

  /**
   * Builds the invite command with false as its flag and executes it at once; no result is
   * returned to the menu.
   */
  private fun shareApp(activity: Activity) {
    CommandFactory.instance.createInviteBuddiesCommand(activity, false).execute()
  }

  private fun showManageSubscriptionDialog(
    activity: Activity,
    fetchSubscription: () -> Unit
  ) {
    // Returns without showing anything when the activity is not a FragmentActivity, because the
    // dialog needs a support fragment manager.
    val activityCompat = (activity as? FragmentActivity) ?: return
    // One listener serves both buttons, so "resolve later" and "manage" both log the same event
    // and both trigger the subscription fetch.
    val onButtonClicked = View.OnClickListener {
      Analytics.sendEventToAnalytics(
        activityCompat,
        "manage-subscription-dialog-cta-click"
      )
      fetchSubscription()
    }
    ActionDialogFragment
      .twoButtonsDialog(
        title = activityCompat.getString(R.string.mm_fr_subscription_manage_dialig_title),
        text = activityCompat.getString(R.string.som_manage_subscription_desc),
        leftButtonText = activityCompat.getString(R.string.common_resolve_later),
        rightButtonText = activityCompat.getString(R.string.som_manage_subscription),
        leftListener = onButtonClicked,
        rightListener = onButtonClicked
      ).show(activityCompat.getSupportFragmentManager(), null)
  }

  /**
   * Holds the callbacks the activity hands to the menu; the subscription fetch is invoked only
   * from the manage dialog.
   */
  class MainMenuActions(
    val onFetchSubscriptionStatus: () -> Unit
  )
}
