/*
 * Shows and edits the signed-in patient's profile: name, email, gender, birthdate, opt-in toggles,
 * menstruation question and up to two objectives. On a fresh start it syncs server data in the
 * background and then fills the fields from the migraine service's patient. After recreation it
 * fills them from the saved instance state instead. saveProfile copies the fields into that same
 * patient object and sends it through a ProgressDialogTask. Server validation errors in the result
 * open follow-up dialogs, and those dialogs call saveProfile again with a current or new password.
 * Save and account deletion each schedule a one-second runnable that changes the progress dialog's
 * message if the task is still running.
 */
package com.garbenor.migraineapp.view.activity

import app.ui2.ObjectiveAdapter
import analytics.Analytics
import app.ui.binding.ProfileSyncBinding
import app.listener.DatePickListener
import app.dialog.ActionSheetFragment
import app.dialog.ActionDialogFragment
import app.dialog.passwordInputContent
import app.dialog.singleSelectionContent
import resources.R
import cache.retrofit.ActivityUtils
import toast.ToastUtils
import utils.DateUtils2
import utils.EmailValidator
import utils.StringUtils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat

import com.garbenor.javax.ws.rs.UnprocessableEntityException
import com.garbenor.migraineapp.reactnative.RNEventEmitter
import com.garbenor.migraineapp.util.AsapFont
import com.garbenor.migraineapp.util.DeepLinkHandler
import com.garbenor.migraineapp.util.DialogUtils
import com.garbenor.migraineapp.util.KeyboardVisibilityDetector
import com.garbenor.migraineapp.util.PatientChoiceTranslator
import com.garbenor.migraineapp.util.ServerConfigManager
import com.garbenor.migraineapp.util.UserDataCleaner
import com.garbenor.migraineapp.util.extensions.toAnalyticsUser
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import com.garbenor.migraineapp.view.model.ObjectiveItem
import com.garbenor.migraineapp.view.util.LoginType
import com.garbenor.migraineapp.view.util.ProgressDialogTask
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import com.garbenor.service.sleep.SleepTrackingManager
import com.garbenor.service.sync.SyncManager
import com.garbenor.android.common.PreferenceUtils

import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import services.common.DuplicateEntityException
import services.common.ValidatedEntity
import services.migraine.Patient

class ProfileActivity : BaseAppCompatActivity(), View.OnClickListener {

    /**
     * Each of these three toggle fields holds R.drawable.toggle_on or R.drawable.toggle_off, the
     * same id shown on its ImageView, so the drawable id doubles as the boolean. The value is 0
     * until populateFields runs. saveProfile and onSaveInstanceState compare against toggle_on to
     * turn it back into a flag.
     */
    private var researchOptInState: Int = 0
    private var marketingOptInState: Int = 0
    private var menstruationState: Int = 0
    private val migraineService = MigraineServiceFactory.migraineService

    private lateinit var binding: ProfileSyncBinding
    /**
     * Nullable, yet populateFields dereferences it with !!, so bindViews must run before any
     * population path, including the asynchronous one from syncServerData.
     */
    private var contentLayout: View? = null

    private lateinit var editEmail: EditText
    private lateinit var splitEmail: View
    private lateinit var editFirstName: EditText
    private lateinit var editSureName: EditText
    private lateinit var editGender: EditText
    private lateinit var textBirthdate: TextView
    private lateinit var myResearchOptInImageView: ImageView
    private lateinit var myMarketingOptInImageView: ImageView
    private lateinit var myResearchOptInHelp: TextView
    private lateinit var myMarketOptInHelp: TextView
    private lateinit var dividerMenstruation: View
    private lateinit var layoutMenstruation: LinearLayout
    private lateinit var shouldAskAboutMenstruationImageView: ImageView

    /**
     * Created on first use by getBirthdateCalendar and shared by the picker, setBirthdate and
     * saveProfile. It stays null until a date is shown, picked or restored, and
     * onSaveInstanceState writes its millis only when it is non-null.
     */
    private var birthdateCalendar: Calendar? = null
    /**
     * Kept as a field so saveTimeoutProgress, which runs later on the UI thread, can reach the
     * dialog of the save currently in flight. Each saveProfile call replaces it.
     */
    private var saveProfileTask: ProgressDialogTask<Patient, ValidatedEntity<Patient>>? = null
    /**
     * Future of the delayed "saving" message. onSuccess and onError cancel it without
     * interrupting, so a message change that has already started still finishes; the status check
     * in saveTimeoutProgress covers that case.
     */
    private var saveTimeoutFuture: ScheduledFuture<*>? = null
    /**
     * Read by deleteAccountProgress in the same way that saveProfileTask is read by
     * saveTimeoutProgress.
     */
    private var deleteAccountTask: ProgressDialogTask<Void, Void>? = null

    private lateinit var objectiveAdapter: ObjectiveAdapter
    private lateinit var secondaryObjectiveAdapter: ObjectiveAdapter

    private lateinit var spnObjective: Spinner
    private lateinit var spnSecondaryObjective: Spinner
    /**
     * These lists are the adapters' backing lists. populateFields clears and refills them in place
     * and then calls notifyDataSetChanged; assigning new list objects would leave the adapters
     * showing the old ones.
     */
    private lateinit var objectiveItems: MutableList<ObjectiveItem>
    private lateinit var secondaryObjectiveItems: MutableList<ObjectiveItem>

    /**
     * Formats the password requirement text into the requirement format, then places that result
     * into the "new password required" message. The positive button opens showNewPasswordDialog,
     * whose OK action calls saveProfile with only a new password.
     */
    private fun showMissingPasswordDialog() {
        val messageFormat = getString(R.string.new_password_required_message)
        val message = String.format(messageFormat,
                String.format(getString(R.string.password_requirement_format), getString(R.string.password_requirement)))
        ActionDialogFragment.twoButtonsDialog(getString(R.string.new_password_required_title), message,
                getString(R.string.cancel),
                getString(R.string.set_password)) {
            showNewPasswordDialog()
        }.show(supportFragmentManager, null)
    }

    /**
     * Needs the spinners assigned by bindViews and must run before populateFields, which fills
     * objectiveItems and secondaryObjectiveItems and indexes into them.
     */
    private fun setupObjectiveSpinners() {
        objectiveItems = ArrayList()
        secondaryObjectiveItems = ArrayList()
        objectiveAdapter = ObjectiveAdapter(this, android.R.layout.simple_spinner_item, objectiveItems)
        objectiveAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spnObjective.adapter = objectiveAdapter

        secondaryObjectiveAdapter = ObjectiveAdapter(this, android.R.layout.simple_spinner_item, secondaryObjectiveItems)
        secondaryObjectiveAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spnSecondaryObjective.adapter = secondaryObjectiveAdapter
    }

    /**
     * A single-thread scheduler runs the message update after 1000 ms. shutdown() here still lets
     * that already-scheduled delayed task run, because a ScheduledThreadPoolExecutor keeps
     * existing delayed tasks after shutdown by default. The executor thread then ends by itself.
     */
    private fun deleteAccount() {
        val executorService = Executors.newSingleThreadScheduledExecutor()
        val showProgressRunnable = Runnable { runOnUiThread { deleteAccountProgress() } }
        val showProgressRunnableFuture = executorService.schedule(showProgressRunnable, 1000, TimeUnit.MILLISECONDS)
        executorService.shutdown()
        // The background step deletes the account for the service's current userId. Everything
        // after that runs only in onSuccess, so a failed delete leaves local data and
        // notifications untouched.
        deleteAccountTask = object : ProgressDialogTask<Void, Void>(this) {
            override fun doInBackground2(vararg params: Void): Void? {
                migraineService.deleteAccount(migraineService.userId)
                return null
            }

            override fun onSuccess(result: Void?) {
                NotificationManagerCompat.from(this@ProfileActivity).cancelAll()
                // The pending message update is cancelled before local data is cleared. If it
                // already ran, deleteAccountProgress only changed the dialog text.
                showProgressRunnableFuture.cancel(false)

                UserDataCleaner.removeUserDataLocally(this@ProfileActivity)
                RNEventEmitter.emitMenuLogout()
                SleepTrackingManager.stopSleepTracking()
                val intent = Intent(this@ProfileActivity, LauncherActivity::class.java)
                // NEW_TASK with CLEAR_TASK makes the launcher the only activity in the task, so
                // Back cannot return into screens of the deleted account.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }

            override fun onError(error: Exception) {
                showProgressRunnableFuture.cancel(false)
                super.onError(error)
                ToastUtils.getToastInstance(this@ProfileActivity, getString(R.string.delete_account_failed), Toast.LENGTH_SHORT).show()
            }
        }
        // The progress dialog flag must be set before executeOnExecutor, because the task is
        // configured once it starts.
        deleteAccountTask!!.setShowProgressDialog(true)
        deleteAccountTask?.executeOnExecutor(MigraineService.EXECUTOR)
    }

    /**
     * Runs on the UI thread through runOnUiThread. It changes the text only while a task and its
     * dialog exist and the task is not FINISHED, because the delayed runnable can fire after the
     * task has already ended.
     */
    private fun deleteAccountProgress() {
        val task = deleteAccountTask

        if (task != null && task.progressDialog != null) {
            val show = task.status != AsyncTask.Status.FINISHED
            if (show) {
                task.progressDialog.setMessage(resources.getString(R.string.deleting_account))
            }
        }
    }

    /**
     * Used only on a fresh start. populateFields(null) runs after the sync succeeds, so the form
     * shows the freshly synced patient and not the cached one. On failure the base class onError
     * handles the error and the fields are not filled.
     */
    private fun syncServerData() {
        val task = object : ProgressDialogTask<Void, Void>(this) {
            override fun doInBackground2(vararg params: Void): Void? {
                migraineService.syncServerData()
                return null
            }

            override fun onSuccess(result: Void?) {
                populateFields(null)
            }
        }
        task.setShowProgressDialog(true)
        task.executeOnExecutor(MigraineService.EXECUTOR)
    }

    /**
     * Lazily creates a calendar in the GMT+0000 zone, so the picked day and the day shown by
     * setBirthdate do not depend on the device's time zone. Every caller shares this one instance,
     * so a date set anywhere is what saveProfile later reads.
     */
    private fun getBirthdateCalendar(): Calendar {
        if (birthdateCalendar == null) {
            birthdateCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"))
        }
        return birthdateCalendar!!
    }

    /**
     * Applies the resize-and-show-keyboard mode only when a focus factory in the companion set the
     * static flag, then clears the flag so that only the next creation uses it. The flag lives in
     * the companion, so it is shared by every instance.
     */
    private fun restoreSoftInputMode() {
        if (!showKeyboardOnStart) {
            return
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        showKeyboardOnStart = false
    }

    /**
     * Replaces the action bar with a custom layout, hides the menu button and styles the title.
     * The only click listener added here is on the cancel container, which onClick turns into back
     * navigation.
     */
    private fun setupActionBar() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_gradient_layout)
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            actionBar.setBackgroundDrawable(ResourcesCompat.getDrawable(resources, R.color.action_bar_background, null))
        }

        val buttonMenu = findViewById<ImageView>(R.id.btnMenu)
        val titleLabel = findViewById<TextView>(R.id.txtActionBarTitle)
        buttonMenu.alpha = 0.82f
        titleLabel.alpha = 0.82f
        buttonMenu.visibility = View.GONE

        val buttonBack = findViewById<ImageView>(R.id.btnBack)
        buttonBack.scaleType = ImageView.ScaleType.CENTER

        val txtTitle = findViewById<TextView>(R.id.txtActionBarTitle)
        txtTitle.typeface = AsapFont.BOLD.typeFace
        txtTitle.setText(R.string.my_profile)

        val btnCancel = findViewById<RelativeLayout>(R.id.btnCancelSetWarn)
        btnCancel.setOnClickListener(this)
    }

    /**
     * Wires every clickable view to onClick. Each spinner selection is mirrored into its adapter's
     * selected index, and that includes selections made by setSelection in populateFields.
     */
    private fun setupListeners() {
        editGender.setOnClickListener(this)
        textBirthdate.setOnClickListener(this)
        binding.btnConfirm.setOnClickListener(this)
        binding.btnDeleteAccount.setOnClickListener(this)
        myResearchOptInImageView.setOnClickListener(this)
        myMarketingOptInImageView.setOnClickListener(this)
        myResearchOptInHelp.setOnClickListener(this)
        myMarketOptInHelp.setOnClickListener(this)
        shouldAskAboutMenstruationImageView.setOnClickListener(this)
        spnObjective.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                objectiveAdapter.setSelectedIndex(position, true)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        spnSecondaryObjective.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                secondaryObjectiveAdapter.setSelectedIndex(position, true)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * The "is_edit_email_key" extra is set only by createStartIntentToFocusEmail. It defaults to
     * false, so every other intent puts focus on the first name.
     */
    private fun focusInitialField() {
        val bundle = intent
        val isEditEmail = bundle.getBooleanExtra("is_edit_email_key", false)
        if (isEditEmail) {
            editEmail.requestFocus()
        } else {
            editFirstName.requestFocus()
        }
    }

    /**
     * Assigns all lateinit views from the binding and sets their fonts. It must run before
     * setupObjectiveSpinners, populateFields and setupListeners, which all read these fields.
     */
    private fun bindViews() {
        contentLayout = binding.mainContent

        editEmail = binding.editTextEmail
        editEmail.typeface = AsapFont.REGULAR.typeFace
        splitEmail = binding.splitEmail
        editFirstName = binding.editTextFirstName
        editFirstName.typeface = AsapFont.REGULAR.typeFace
        editSureName = binding.editTextSureName
        editSureName.typeface = AsapFont.REGULAR.typeFace
        editGender = binding.editTextGender
        editGender.typeface = AsapFont.REGULAR.typeFace

        textBirthdate = binding.textViewBirthdate
        textBirthdate.typeface = AsapFont.REGULAR.typeFace

        binding.textViewFirstName.typeface = AsapFont.REGULAR.typeFace
        binding.textViewGender.typeface = AsapFont.REGULAR.typeFace
        binding.textViewSureName.typeface = AsapFont.REGULAR.typeFace
        binding.textViewMenstruation.typeface = AsapFont.REGULAR.typeFace
        binding.textViewTitle.typeface = AsapFont.REGULAR.typeFace
        binding.textViewEmail.typeface = AsapFont.REGULAR.typeFace
        binding.textViewOptInOfResearch.typeface = AsapFont.REGULAR.typeFace
        binding.textViewOptInOfMarketing.typeface = AsapFont.REGULAR.typeFace

        binding.btnDeleteAccount.typeface = AsapFont.REGULAR.typeFace
        binding.btnConfirm.typeface = AsapFont.BOLD.typeFace

        val labelChangePassword = binding.labelChangePassword
        // OR-ing in UNDERLINE_TEXT_FLAG adds the underline and keeps the paint flags that are
        // already set.
        labelChangePassword.paintFlags = binding.labelChangePassword.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        myResearchOptInImageView = binding.toggleButtonOptoutOfResearch
        myMarketingOptInImageView = binding.toggleButtonOptoutOfMarketing
        myResearchOptInHelp = binding.textViewOptInOfResearchHelp
        myResearchOptInHelp.typeface = AsapFont.REGULAR.typeFace
        myMarketOptInHelp = binding.textViewOptInOfMarketingHelp
        myMarketOptInHelp.typeface = AsapFont.REGULAR.typeFace

        dividerMenstruation = binding.dividerMenstruation
        layoutMenstruation = binding.layoutMenstruation
        shouldAskAboutMenstruationImageView = binding.toggleButtonHasMenstruation
        binding.lblGoal.typeface = AsapFont.REGULAR.typeFace
        binding.lblSecondaryGoal.typeface = AsapFont.REGULAR.typeFace

        spnObjective = binding.spnObjective
        spnSecondaryObjective = binding.spnSecondaryObjective

        val wearableSection = binding.wearables
        // The wearables row works only when the server config string "wearables" is non-empty.
        // Otherwise the whole section is hidden and no click listener is set.
        if (!ServerConfigManager.getString("wearables").isNullOrEmpty()) {
            binding.wearablesRow.setOnClickListener {
                DeepLinkHandler.getInstance().handleDeepLink(this@ProfileActivity,
                        Uri.parse("garbenor://migraineapp?screen=Wearables"))
            }
        } else {
            wearableSection.visibility = View.GONE
        }

        // Opens the password change screen with request code 4443, which onActivityResult checks.
        // It passes the email stored on the service's profile, not the one currently typed in the
        // form.
        binding.relativePassword.setOnClickListener {
            launchForResult(ChangePasswordActivity.createStartIntent(this,
                migraineService.userId,
                migraineService.userProfile.email),
                    4443)
            overridePendingTransition(R.anim.fade_in, R.anim.hold)
        }

        // The password row and its divider are shown only when the previous login type was EMAIL.
        val showLoginSection = isEmailLoginType
        binding.relativePassword.visibility = if (showLoginSection) View.VISIBLE else View.GONE
        binding.splitPassword.visibility = if (showLoginSection) View.VISIBLE else View.GONE

        focusInitialField()

        val syncManager = SyncManager.getInstance()
        // The listener updates the sync view on state changes. The two calls after it paint the
        // current state and the last successful sync time right away. A missing time defaults to
        // 0L. onDestroy removes this listener from the singleton.
        syncManager.getStateMonitor().setListener { currentState, previousState ->
            binding.profileSyncView.updateSyncState(currentState, previousState)
            binding.profileSyncView.setLastSyncDate(SettingsRepositoryFactory.instance.getLong("lastSuccessSyncTime", 0L))
        }
        binding.profileSyncView.updateSyncState(syncManager.getStateMonitor().getCurrentState(), syncManager.getStateMonitor().getPreviousState())
        binding.profileSyncView.setLastSyncDate(SettingsRepositoryFactory.instance.getLong("lastSuccessSyncTime", 0L))
    }

    /**
     * Opens the picker on the shared birthdate calendar. A positive click goes through
     * setBirthdate, which rejects future dates. A negative click leaves the text and the calendar
     * as they were.
     */
    private fun showBirthdatePicker() {
        DialogUtils.showDatePickerDialog(this, getString(R.string.cancel),
                getString(R.string.ok),
                true, getBirthdateCalendar(), object : DatePickListener {
            override fun onPositiveClick(calendar: Calendar) {
                setBirthdate(calendar.time)
            }

            override fun onNegativeClick(calendar: Calendar) {
                // Do nothing
            }
        })
    }

    private fun onConfirmClicked() {
        Analytics.sendEventToAnalytics(this, "my-profile-screen-click-confirm")
        KeyboardVisibilityDetector.hideKeyboard(this)
        // Passing two nulls saves the profile without any password change. Password-related server
        // errors can later lead to a retry that includes passwords.
        saveProfile(null, null)
    }

    private fun onDeleteAccountClicked() {
        Analytics.sendEventToAnalytics(this, "my-profile-screen-click-delete-account")
        KeyboardVisibilityDetector.hideKeyboard(this)

        showDeleteAccountConfirmDialog()
    }

    /**
     * The sheet preselects the current gender text, or nothing when the field is blank. On Done it
     * writes the choice and shows the menstruation section only for the localized female label,
     * compared without case.
     */
    private fun onGenderClicked() {
        val genderMale = getString(R.string.gender_male)
        val genderFemale = getString(R.string.gender_female)
        val genderText = editGender.text.toString().trim { it <= ' ' }

        ActionSheetFragment.build {
            setHeader(textHeader(this@ProfileActivity.getString(R.string.select_gender)))
            addContentItem(spaceItem(R.dimen.bottom_sheet_spacing))
            addContentItem(singleSelectionContent<String?>(listOf(genderMale, genderFemale),
                    if (genderText.length <= 0) null else genderText,
                    this@ProfileActivity.getString(R.string.done),
                    { it.orEmpty() }) { selectedGender ->
                editGender.setText(selectedGender)
                setMenstruationSectionVisible(selectedGender.equals(this@ProfileActivity.getString(R.string.gender_female), ignoreCase = true))
            })
        }.show(supportFragmentManager, null)
    }

    /**
     * Clears the field's error state first. A null date only empties the text and keeps the
     * calendar. A date after now sets the error state, shows a toast and changes nothing else.
     */
    private fun setBirthdate(date: Date?) {
        binding.relativeBirthdate.isSelected = false
        if (date == null) {
            textBirthdate.text = ""
            return
        }

        if (date.time > System.currentTimeMillis()) {
            binding.relativeBirthdate.isSelected = true
            ToastUtils.getToastInstance(this, R.string.birthdate_in_future, Toast.LENGTH_SHORT).show()
            return
        }

        val calendar = getBirthdateCalendar()
        calendar.time = date

        val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())
        // The formatter uses the GMT+0000 calendar, so a moment at 01:00 GMT on the 5th shows as
        // the 5th even on a device five hours behind GMT, where local time would still be the 4th.
        dateFormat.calendar = calendar

        val dateText = dateFormat.format(calendar.time)
        textBirthdate.text = dateText
    }

    /**
     * Fills the form from the service's patient when savedInstanceState is null, or from the saved
     * bundle otherwise. After that it rebuilds both objective lists and selects the stored
     * objectives.
     */
    private fun populateFields(savedInstanceState: Bundle?) {
        val objective: String?

        if (savedInstanceState == null) {
            val patient = migraineService.userProfile
            editEmail.setText(patient.email)
            editFirstName.setText(patient.firstName)
            editSureName.setText(patient.lastName)
            // The menstruation section is shown by default. It is hidden only when female is
            // explicitly false, so an unknown gender gives empty gender text with the section
            // visible.
            setMenstruationSectionVisible(true)
            if (null != patient.female) {
                val maleGender = getString(R.string.gender_male)
                val femaleGender = getString(R.string.gender_female)
                editGender.setText(if (patient.female) femaleGender else maleGender)
                if (!patient.female) {
                    setMenstruationSectionVisible(false)
                }
            } else {
                editGender.setText("")
            }
            setBirthdate(patient.birthDate)
            researchOptInState = if (!patient.isResearchOptOut) {
                myResearchOptInImageView.setImageResource(R.drawable.toggle_on)
                R.drawable.toggle_on
            } else {
                myResearchOptInImageView.setImageResource(R.drawable.toggle_off)
                R.drawable.toggle_off
            }
            marketingOptInState = if (!patient.isMarketingOptOut) {
                myMarketingOptInImageView.setImageResource(R.drawable.toggle_on)
                R.drawable.toggle_on
            } else {
                myMarketingOptInImageView.setImageResource(R.drawable.toggle_off)
                R.drawable.toggle_off
            }

            // A null hasMenstruation counts as on. Only an explicit false shows the off toggle.
            menstruationState = if (patient.hasMenstruation != false) R.drawable.toggle_on else R.drawable.toggle_off
            shouldAskAboutMenstruationImageView.setImageResource(menstruationState)
            objective = patient.objective
        } else {
            editEmail.setText(savedInstanceState.getString("email"))
            editFirstName.setText(savedInstanceState.getString("first_name"))
            editSureName.setText(savedInstanceState.getString("last_name"))
            editGender.setText(savedInstanceState.getString("gender"))
            textBirthdate.text = savedInstanceState.getString("birthdate")
            if (savedInstanceState.containsKey("profile_birthdate_time_millis")) {
                getBirthdateCalendar().timeInMillis = savedInstanceState.getLong("profile_birthdate_time_millis")
            }
            // On restore the section is hidden only when the gender text equals the male label, so
            // an empty gender keeps it visible.
            setMenstruationSectionVisible(!editGender.text.toString().trim { it <= ' ' }.equals(getString(R.string.gender_male), ignoreCase = true))
            menstruationState = if (savedInstanceState.getBoolean("menstruation", false)) R.drawable.toggle_on else R.drawable.toggle_off
            shouldAskAboutMenstruationImageView.setImageResource(menstruationState)
            // The saved booleans are true exactly when the toggle was toggle_on (see
            // onSaveInstanceState), so true maps back to toggle_on and the round trip keeps each
            // toggle as it was.
            researchOptInState = if (savedInstanceState.getBoolean("researchOptout", false)) R.drawable.toggle_on else R.drawable.toggle_off
            myResearchOptInImageView.setImageResource(researchOptInState)
            marketingOptInState = if (savedInstanceState.getBoolean("marketOptout", false)) R.drawable.toggle_on else R.drawable.toggle_off
            myMarketingOptInImageView.setImageResource(marketingOptInState)
            objective = savedInstanceState.getString("objective")
        }

        contentLayout!!.visibility = View.VISIBLE
        splitEmail.visibility = View.VISIBLE

        objectiveItems.clear()
        secondaryObjectiveItems.clear()
        // Both lists start with every entry of R.array.objectives, each unselected. The objective
        // names are indexed against R.array.objectives_english.
        val objectives = applicationContext.resources.getStringArray(R.array.objectives)
        for (o in objectives) {
            objectiveItems.add(ObjectiveItem(o, false))
            secondaryObjectiveItems.add(ObjectiveItem(o, false))
        }

        var selectedFirstIndex = 0
        var selectedSecondIndex = 0

        if (!StringUtils.isNullOrEmpty(objective)) {
            // The stored objective is one or two names joined by ", ", the same format that
            // saveProfile builds. Only the first two parts are used.
            val selectedStrs = objective!!.split(", ").toTypedArray()

            val firstObjective = selectedStrs[0]
            selectedFirstIndex = PatientChoiceTranslator.indexOfPatientChoiceInEnglish(firstObjective, applicationContext, R.array.objectives_english)

            // Any result other than 0 drops the list's first entry and moves the index down by
            // one. A found index of 3 becomes 2, which still points to the same name.
            if (selectedFirstIndex != 0) {
                objectiveItems.removeAt(0)
                selectedFirstIndex--
            }

            // An unknown name gives -1, which the block above has already turned into -2 after
            // removing the first entry. From a list of 5 that leaves 4 entries; the localized
            // legacy name is then appended and the index becomes 4, the new last entry.
            if (selectedFirstIndex < 0) {
                val localFirstObjective = PatientChoiceTranslator.findLocalizedLegacyObjective(selectedStrs[0], applicationContext)
                objectiveItems.add(ObjectiveItem(localFirstObjective, true))
                selectedFirstIndex = objectiveItems.size - 1
            }

            // The secondary list never loses its first entry. An unknown second name is appended
            // and selected in the same way, and a missing second part leaves index 0 selected.
            if (selectedStrs.size > 1) {
                val secondObjective = selectedStrs[1]
                selectedSecondIndex = PatientChoiceTranslator.indexOfPatientChoiceInEnglish(secondObjective, applicationContext, R.array.objectives_english)
                if (selectedSecondIndex < 0) {
                    val localSecondObjective = PatientChoiceTranslator.findLocalizedLegacyObjective(selectedStrs[1], applicationContext)
                    secondaryObjectiveItems.add(ObjectiveItem(localSecondObjective, true))
                    selectedSecondIndex = secondaryObjectiveItems.size - 1
                }
            }
        }

        // Marking the item, moving the spinner and notifying both adapters keeps the adapter's
        // selected flag, the spinner position and the drawn views in agreement.
        objectiveItems[selectedFirstIndex].isSelected = true
        spnObjective.setSelection(selectedFirstIndex)
        secondaryObjectiveItems[selectedSecondIndex].isSelected = true
        spnSecondaryObjective.setSelection(selectedSecondIndex)
        objectiveAdapter.notifyDataSetChanged()
        secondaryObjectiveAdapter.notifyDataSetChanged()
    }

    /**
     * The divider and the section are always shown or hidden together.
     */
    private fun setMenstruationSectionVisible(shouldShow: Boolean) {
        dividerMenstruation.visibility = if (shouldShow) View.VISIBLE else View.GONE
        layoutMenstruation.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * Reads the previous login type from the default shared preferences. A blank value gives
     * false. A name that is not a LoginType constant makes valueOf throw IllegalArgumentException,
     * which is caught and printed, and false is returned.
     */
    private val isEmailLoginType: Boolean
        get() {
            val previousLoginType =
                    PreferenceUtils.getDefaultSharedPreferences(this).getString("PREF_PREVIOUS_LOGIN_TYPE", "")
                            ?: ""
            var isEmail = false
            if (!previousLoginType.isBlank()) {
                try {
                    if (LoginType.valueOf(previousLoginType) == LoginType.EMAIL) {
                        isEmail = true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return isEmail
        }

    private fun showDeleteAccountConfirmDialog() {
        // Two steps confirmation
        // - Yes
        //   - Yes => delete account
        //   - No => canceled
        // - No => canceled
        val activity = this

        val no = activity.getString(R.string.delete_account_no)
        val yes = activity.getString(R.string.delete_account_yes)
        val title = activity.getString(R.string.delete_account_message)

        // The second dialog is built inside the first one's positive callback, so it can appear
        // only after the first "yes". Both dialogs reuse the same message and labels, and each
        // press sends its own analytics event.
        ActionDialogFragment.twoButtonsDialog(activity.getString(R.string.delete_account_title), title,
                        no, yes, {
                    Analytics.sendEventToAnalytics(activity, "delete-account-step-one-cancel-pressed")
                }, {
                    Analytics.sendEventToAnalytics(activity, "delete-account-step-one-yes-pressed")
                    ActionDialogFragment.twoButtonsDialog(activity.getString(R.string.delete_account_final_title), title,
                                    no, yes, {
                                Analytics.sendEventToAnalytics(activity, "delete-account-step-two-cancel-pressed")
                            }, {
                                Analytics.sendEventToAnalytics(activity, "delete-account-step-two-yes-pressed")
                                activity.deleteAccount()
                            })
                            .show(activity.supportFragmentManager, null)
                })
                .show(activity.supportFragmentManager, null)
    }

    /**
     * Shows the marketing opt-in help text in a one-button dialog. It is reached from the
     * marketing help label in onClick.
     */
    private fun showWarningDialog() {
        ActionDialogFragment.singleButtonDialog(text = getString(R.string.marketing_opt_in_help),
                        buttonText = getString(R.string.ok))
                .show(supportFragmentManager, null)
    }

    /**
     * Builds a plain Dialog for entering and confirming a new password. The transparent
     * InsetDrawable insets the window by the dialog margin while the layout still takes the full
     * width.
     */
    private fun showNewPasswordDialog(): Dialog {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(R.layout.dialog_new_password)

        dialog.window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT),
                dialog.context.resources.getDimensionPixelSize(R.dimen.dialog_inset_margin)))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val txtTitle = dialog.findViewById<TextView>(R.id.txtTitle)
        val newPasswordInput = dialog.findViewById<EditText>(R.id.newPasswordInput)
        val confirmPasswordInput = dialog.findViewById<EditText>(R.id.confirmPasswordInput)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)

        txtTitle.typeface = AsapFont.BOLD.typeFace
        newPasswordInput.typeface = AsapFont.REGULAR.typeFace
        confirmPasswordInput.typeface = AsapFont.REGULAR.typeFace
        btnCancel.typeface = AsapFont.REGULAR.typeFace
        btnOk.typeface = AsapFont.REGULAR.typeFace

        newPasswordInput.isFocusable = true
        // When either field gains focus, the soft keyboard is forced visible for this dialog's
        // window.
        newPasswordInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
        confirmPasswordInput.isFocusable = true
        confirmPasswordInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }

        val btnSecureSwitch = dialog.findViewById<View>(R.id.btnSecureSwitch)
        val secureSwitchImage = dialog.findViewById<ImageView>(R.id.secureSwitchImage)

        // The visibility state is read only from the new-password field and then applied to both
        // fields, so they always switch together. The selection of the focused field is saved and
        // set again, because replacing the transformation method can move the caret.
        btnSecureSwitch.setOnClickListener {
            val method = newPasswordInput.transformationMethod
            val input = if (newPasswordInput.isFocused) newPasswordInput else confirmPasswordInput
            val start = input.selectionStart
            val end = input.selectionEnd

            if (method is PasswordTransformationMethod) {
                newPasswordInput.transformationMethod = null
                confirmPasswordInput.transformationMethod = null
                secureSwitchImage.setBackgroundResource(R.drawable.ic_password_visible)
            } else {
                newPasswordInput.transformationMethod = PasswordTransformationMethod.getInstance()
                confirmPasswordInput.transformationMethod = PasswordTransformationMethod.getInstance()
                secureSwitchImage.setBackgroundResource(R.drawable.ic_password_hidden)
            }
            input.setSelection(start, end)
        }

        dialog.show()

        btnCancel.setOnClickListener {
            dialog.dismiss()
            KeyboardVisibilityDetector.hideKeyboard(this@ProfileActivity)
        }

        // Both entries are trimmed. An empty password does nothing. A mismatch shows a toast and
        // keeps the dialog open. Only a match dismisses it and calls saveProfile with the new
        // password and no current password.
        btnOk.setOnClickListener {
            val password = newPasswordInput.text.toString().trim { it <= ' ' }
            val confirmPassword = confirmPasswordInput.text.toString().trim { it <= ' ' }

            var shouldDismiss = false
            if (password.length > 0) {
                if (password == confirmPassword) {
                    shouldDismiss = true
                } else {
                    ToastUtils.getToastInstance(this@ProfileActivity,
                            getString(R.string.passwords_do_not_match),
                            Toast.LENGTH_SHORT).show()
                }
            }

            if (shouldDismiss) {
                dialog.dismiss()
                saveProfile(null, password)
            }
            KeyboardVisibilityDetector.hideKeyboard(this@ProfileActivity)
        }

        dialog.setOnDismissListener { KeyboardVisibilityDetector.hideKeyboard(this@ProfileActivity) }

        dialog.setOnCancelListener { KeyboardVisibilityDetector.hideKeyboard(this@ProfileActivity) }

        return dialog
    }

    /**
     * Shows the research opt-in help text in a one-button dialog. It is reached from the research
     * help label in onClick.
     */
    private fun showErrorDialog() {
        ActionDialogFragment.singleButtonDialog(text = getString(R.string.research_opt_in_help),
                        buttonText = getString(R.string.ok))
                .show(supportFragmentManager, null)
    }

    /**
     * Switches between the two drawable ids. Any other value, such as 0 before populateFields,
     * becomes toggle_on.
     */
    private fun toggleHasMenstruation() {
        val image = if (menstruationState == R.drawable.toggle_on) R.drawable.toggle_off else R.drawable.toggle_on
        menstruationState = image
        shouldAskAboutMenstruationImageView.setImageResource(menstruationState)
    }

    private fun toggleMarketingOptOut() {
        val image = if (marketingOptInState == R.drawable.toggle_on) R.drawable.toggle_off else R.drawable.toggle_on
        marketingOptInState = image
        myMarketingOptInImageView.setImageResource(marketingOptInState)
    }

    private fun toggleResearchOptOut() {
        val image = if (researchOptInState == R.drawable.toggle_on) R.drawable.toggle_off else R.drawable.toggle_on
        researchOptInState = image
        myResearchOptInImageView.setImageResource(researchOptInState)
    }

    /**
     * Checks the email first and stops with a dialog if it is invalid, before anything is copied.
     * After that it writes the form values straight into the service's patient object and sends
     * that object to the server.
     */
    private fun saveProfile(currentPassword: String?, newPassword: String?) {
        val email = editEmail.text.toString().trim { it <= ' ' }
        if (!EmailValidator.isValidEmail(email)) {
            ActionDialogFragment.singleButtonDialog(text = getString(R.string.invalid_email),
                            buttonText = getString(R.string.ok))
                    .show(supportFragmentManager, null)
            return
        }

        val gender = editGender.text.toString().trim { it <= ' ' }
        val firstName = editFirstName.text.toString().trim { it <= ' ' }
        val lastName = editSureName.text.toString().trim { it <= ' ' }

        val birthDateText = textBirthdate.text
        // The calendar is read only when the birthdate text is non-empty, so clearing the date
        // through setBirthdate(null) saves a null birthdate even though the calendar still holds
        // an old value.
        val birthdate = if (birthDateText.length > 0) DateUtils2.getDateInUTC(getBirthdateCalendar()) else null

        // Gender text that matches neither localized label, including empty text, becomes null,
        // which means unknown.
        var female: Boolean? = null
        if (gender.equals(getString(R.string.gender_male), ignoreCase = true)) {
            female = false
        } else if (gender.equals(getString(R.string.gender_female), ignoreCase = true)) {
            female = true
        }

        val userProfile = migraineService.userProfile!!
        // The email is compared without case, so changing only its case is not treated as an
        // update: the email is not assigned and no toast is shown.
        val isUpdatingEmail = !userProfile.email.equals(email, ignoreCase = true)
        if (isUpdatingEmail) {
            userProfile.email = email
        }

        // Empty names are stored as null, not as empty strings.
        userProfile.firstName = if (firstName.isEmpty()) null else firstName
        userProfile.lastName = if (lastName.isEmpty()) null else lastName
        userProfile.female = female
        userProfile.birthDate = birthdate

        // Builds the English form "primary, secondary", for example "A, B", or just "A" when the
        // secondary translation is empty. populateFields splits this same format.
        val objectiveBuilder = StringBuilder()
        val objectiveItem = spnObjective.selectedItem as ObjectiveItem?
        if (objectiveItem != null) {
            val selectedObjective = objectiveItem.objective
            val patientObjective: String? =
                    PatientChoiceTranslator.getPatientObjectiveInEnglish(selectedObjective, applicationContext)
            objectiveBuilder.append(patientObjective)
        }

        val secondaryObjectiveItem = spnSecondaryObjective.selectedItem as ObjectiveItem?
        if (secondaryObjectiveItem != null) {
            val secondSelectedObjective = secondaryObjectiveItem.objective
            val secondaryPatientObjective: String? =
                    PatientChoiceTranslator.getPatientObjectiveInEnglish(secondSelectedObjective, applicationContext)
            if (!TextUtils.isEmpty(secondaryPatientObjective)) {
                if (objectiveItem != null) {
                    objectiveBuilder.append(", ")
                }
                objectiveBuilder.append(secondaryPatientObjective)
            }
        }
        userProfile.objective = objectiveBuilder.toString()
        // Opt-out is true whenever the toggle id is not toggle_on, and that includes the initial
        // 0.
        userProfile.isResearchOptOut = researchOptInState != R.drawable.toggle_on
        userProfile.isMarketingOptOut = marketingOptInState != R.drawable.toggle_on

        // An explicit male gender always saves hasMenstruation as false. Otherwise, including
        // unknown gender, the toggle decides.
        if (female != null && !female) {
            userProfile.hasMenstruation = false
        } else {
            userProfile.hasMenstruation = menstruationState == R.drawable.toggle_on
        }

        // Same delayed-message pattern as in deleteAccount. After one second the progress text
        // changes to "saving" if the task is still running.
        val executorService = Executors.newSingleThreadScheduledExecutor()
        val showSavingProgressRunnable = Runnable { runOnUiThread { saveTimeoutProgress() } }
        saveTimeoutFuture = executorService.schedule(showSavingProgressRunnable, 1000, TimeUnit.MILLISECONDS)
        executorService.shutdown()

        saveProfileTask = object : ProgressDialogTask<Patient, ValidatedEntity<Patient>>(this) {
            override fun doInBackground2(vararg params: Patient): ValidatedEntity<Patient>? {
                try {
                    // When the update is valid, sleep tracking is started if needed using the
                    // stored sleep habit, still on the background thread.
                    val vEntity = migraineService.updatePatient(params[0], currentPassword, newPassword)
                    if (vEntity.isValid) {
                        val sleepHabit = migraineService.findSleepHabit()
                        SleepTrackingManager.startSleepTrackingIfNeeded(sleepHabit!!)
                    }
                    return vEntity
                } catch (uError: UnprocessableEntityException) {
                    if (uError.validatedEntity != null) {
                        return uError.validatedEntity as ValidatedEntity<Patient>
                    } else if (uError.causeSummary != null) {
                        throw uError.causeSummary.unwrapOriginalException() as Exception
                    }
                    throw uError
                }

            }

            override fun onSuccess(vEntity: ValidatedEntity<Patient>) {
                saveTimeoutFuture?.cancel(false)
                if (vEntity.isValid) {
                    // The display name is "first last" trimmed. First "Ann" with a null last name
                    // gives "Ann", and both null give "".
                    SettingsRepositoryFactory.instance.edit {
                        putString("PREF_PATIENT_DISPLAY_NAME", ((vEntity.entity.firstName
                                ?: "") + " " + (vEntity.entity.lastName
                                ?: "")).trim())
                    }

                    if (isUpdatingEmail) {
                        ToastUtils.getToastInstance(this@ProfileActivity,
                                String.format(getString(R.string.email_updated_format), vEntity.entity.email),
                                Toast.LENGTH_SHORT).show()
                    }

                    Analytics.updateUser(vEntity.entity.toAnalyticsUser())
                    finish()
                } else {
                    // Errors are handled in this order: current password, then new password, then
                    // first name. A missing or empty first-name list is treated as a generic
                    // failure, which shows a toast and closes the screen.
                    val passwordErrors = vEntity.getErrorMessages("currentPassword")
                    val newPasswordErrors = vEntity.getErrorMessages("newPassword")
                    val firstNameErrors = vEntity.getErrorMessages("firstName")
                    if (passwordErrors != null && !passwordErrors.isEmpty()) {
                        if (passwordErrors.contains("error.current_password_invalid")) {
                            ToastUtils.getToastInstance(this@ProfileActivity,
                                    getString(R.string.current_password_invalid),
                                    Toast.LENGTH_SHORT).show()
                        }

                        // The ActionSheetFragment is only shown while the activity is not
                        // finishing. The retry sends the trimmed current password with the same
                        // new password. An empty entry does not retry.
                        if (!isFinishing) {
                            ActionSheetFragment.build {
                                setHeader(titleHeader(R.string.enter_current_password))
                                addContentItem(passwordInputContent { password ->
                                    val trimmedPassword = password.trim { it <= ' ' }
                                    if (!StringUtils.isNullOrEmpty(trimmedPassword)) {
                                        saveProfile(trimmedPassword, newPassword)
                                    }
                                })
                            }.show(supportFragmentManager, null)
                        }
                    } else if (newPasswordErrors != null && !newPasswordErrors.isEmpty()) {
                        // A weak new password only shows a toast. A missing one opens the
                        // new-password prompt, whose OK action saves again without a current
                        // password.
                        if (newPasswordErrors.contains("error.new_password_weak")) {
                            ToastUtils.getToastInstance(this@ProfileActivity,
                                    getString(R.string.new_password_weak_format, 5),
                                    Toast.LENGTH_SHORT).show()
                        } else if (newPasswordErrors.contains("error.new_password_missing")) {
                            if (!isFinishing) {
                                showMissingPasswordDialog()
                            }
                        }
                    } else if (firstNameErrors == null || firstNameErrors.isEmpty()) {
                        ToastUtils.getToastInstance(this@ProfileActivity,
                                getString(R.string.profile_update_failed),
                                Toast.LENGTH_SHORT).show()
                        finish()
                    } else if (firstNameErrors.contains("error.first_name_reserve_word")) {
                        ToastUtils.getToastInstance(this@ProfileActivity,
                                getString(R.string.first_name_reserved_format, firstName),
                                Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onError(error: Exception) {
                saveTimeoutFuture?.cancel(false)
                // A duplicate email shows a toast and keeps the form open for correction. Every
                // other error goes to the base class handler.
                if (error is DuplicateEntityException) {
                    ToastUtils.getToastInstance(this@ProfileActivity, getString(R.string.email_already_in_use), Toast.LENGTH_SHORT).show()
                } else {
                    super.onError(error)
                }
            }
        }
        saveProfileTask!!.setShowProgressDialog(true)
        // The patient object becomes params[0] in doInBackground2.
        saveProfileTask?.executeOnExecutor(MigraineService.EXECUTOR, userProfile)
    }

    /**
     * Changes the save dialog's text only while the save task is not FINISHED, for the same reason
     * as deleteAccountProgress.
     */
    private fun saveTimeoutProgress() {
        val task = saveProfileTask

        if (task?.progressDialog != null) {
            val show = task.status != AsyncTask.Status.FINISHED
            if (show) {
                task.progressDialog.setMessage(resources.getString(R.string.saving_profile))
            }
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result for request code 4443 matters. It fades the "password changed"
        // label in over 1.5 s after a 1.5 s delay, and any exception from the animation is printed
        // and ignored.
        if (requestCode == 4443 && resultCode == Activity.RESULT_OK) {
            try {
                binding.labelPasswordChanged.alpha = 0f
                binding.labelPasswordChanged.animate().setStartDelay(1500).setDuration(1500).alpha(1f).start()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        }
    }

    /**
     * Sends clicks to handlers by view id. Every listener that setupListeners and setupActionBar
     * register with this activity arrives here.
     */
    override fun onClick(view: View) {
        val viewId = view.id
        if (viewId == R.id.btnMenu) {
            launchActivity(MainScreenHelper.createStartIntent(this))
        } else if (viewId == R.id.btnCancelSetWarn) {
            KeyboardVisibilityDetector.hideKeyboard(this)
            // Going through the dispatcher lets any registered back callbacks run before the
            // activity closes.
            onBackPressedDispatcher.onBackPressed()
        } else if (viewId == R.id.edit_text_gender) {
            onGenderClicked()
        } else if (viewId == R.id.text_view_birthdate) {
            showBirthdatePicker()
        } else if (viewId == R.id.btn_confirm) {
            onConfirmClicked()
        } else if (viewId == R.id.btn_delete_account) {
            onDeleteAccountClicked()
        } else if (viewId == R.id.toggle_button_optout_of_research) {
            toggleResearchOptOut()
        } else if (viewId == R.id.toggle_button_optout_of_marketing) {
            toggleMarketingOptOut()
        } else if (viewId == R.id.text_view_opt_in_of_research_help) {
            showErrorDialog()
        } else if (viewId == R.id.text_view_opt_in_of_marketing_help) {
            showWarningDialog()
        } else if (viewId == R.id.toggle_button_has_menstruation) {
            toggleHasMenstruation()
        } else if (viewId == R.id.refreshData) {
            SyncManager.getInstance().requestSync()
        }
    }

    /**
     * Order matters. The soft input mode is set before the views are bound, views are bound before
     * the adapters are built, and the adapters are built before population. A fresh start fills
     * the form asynchronously after the sync, while a restore fills it immediately from the
     * bundle.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.requestPortraitOrientation(this)

        binding = ProfileSyncBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ActivityUtils.applyWindowInsets(binding.root)

        restoreSoftInputMode()
        bindViews()
        setupObjectiveSpinners()
        if (savedInstanceState == null) {
            syncServerData()
        } else {
            populateFields(savedInstanceState)
        }
        setupListeners()
        setupActionBar()
    }

    override fun onDestroy() {
        // Clearing the listener on the SyncManager singleton keeps it from holding this activity
        // and updating its views after destroy.
        SyncManager.getInstance().getStateMonitor().setListener(null)
        super.onDestroy()
    }

    /**
     * The keys must match the ones read in populateFields. Each toggle is saved as true when it is
     * toggle_on. Only the primary objective's display text is saved, so after a restore the
     * secondary spinner falls back to index 0.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("email", editEmail.text.toString())
        outState.putString("first_name", editFirstName.text.toString())
        outState.putString("last_name", editSureName.text.toString())
        outState.putString("gender", editGender.text.toString())
        outState.putBoolean("menstruation", menstruationState == R.drawable.toggle_on)
        outState.putString("birthdate", textBirthdate.text.toString())
        outState.putBoolean("researchOptout", researchOptInState == R.drawable.toggle_on)
        outState.putBoolean("marketOptout", marketingOptInState == R.drawable.toggle_on)
        if (null != birthdateCalendar) {
            outState.putLong("profile_birthdate_time_millis", birthdateCalendar!!.timeInMillis)
        }
        val selectedObjectiveItem = spnObjective.selectedItem as ObjectiveItem?
        if (selectedObjectiveItem != null) {
            outState.putString("objective", selectedObjectiveItem.objective)
        }
    }

    companion object {
        /**
         * Set by the two focus factories and read and cleared by restoreSoftInputMode in the next
         * onCreate. It is shared by every instance.
         */
        private var showKeyboardOnStart: Boolean = false

        @JvmStatic
        fun createStartIntent(context: Context): Intent {
            return Intent(context, ProfileActivity::class.java)
        }

        @JvmStatic
        fun createStartIntentToFocusEmail(context: Context): Intent {
            showKeyboardOnStart = true

            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra("is_edit_email_key", true)
            return intent
        }

        @JvmStatic
        fun createStartIntentToFocusFirstName(context: Context): Intent {
            showKeyboardOnStart = true
            return Intent(context, ProfileActivity::class.java)
        }
    }

}
