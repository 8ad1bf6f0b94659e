/*
 * Drives the main menu screen. It keeps a UI model mirrored into a StateFlow and sends one-shot
 * navigation effects through LiveData events. loadUserProfile first shows the saved display name.
 * On an IO coroutine it then fetches the profile and resolves an image URL, and updateState writes
 * the result. uploadProfileImage feeds the uploader's progress and result callbacks into the same
 * photo state. Every state write copies uiState under a lock on the view model, so writes from
 * coroutines and callbacks do not drop each other's fields.
 */
package com.garbenor.migraineapp.view.activity.mainmenu

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.ConsumableEvent
import com.garbenor.migraineapp.util.extensions.postEvent
import com.garbenor.service.buddy.BuddyServiceProvider
import com.garbenor.service.buddy.ProfileImageUploader
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepository
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import java.io.File
import java.net.URL
import java.net.URLConnection
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import services.migraine.marketPlace.PlatformType
import services.migraine.marketPlace.ProductType

class MainMenuViewModel(app: Application) : AndroidViewModel(app) {

    companion object {
        private const val TAG = "MainMenuViewModel"
    }

    private val context: Context by lazy { app.applicationContext }
    private val migraineService: MigraineService by lazy { MigraineServiceFactory.migraineService }
    private val settingsRepository: SettingsRepository by lazy { SettingsRepositoryFactory.instance }

    /**
     * Mirrors stateFlow.value; only updateState changes either, so both always hold the same
     * model.
     */
    private var uiState: MainMenuUiModel = MainMenuUiModel()
    private val stateFlow: MutableStateFlow<MainMenuUiModel> = MutableStateFlow(uiState)
    private val events = MutableLiveData<ConsumableEvent<MainMenuEffect>>()

    fun getStateFlow(): StateFlow<MainMenuUiModel> = stateFlow.asStateFlow()
    fun getEvents(): LiveData<ConsumableEvent<MainMenuEffect>> = events

    private fun updateState(newState: MainMenuUiModel) {
        uiState = newState
        stateFlow.value = newState
    }

    fun loadUserProfile() {
        // Shows the saved name at once, or an empty name if none is stored, before the network
        // call returns.
        synchronized(this@MainMenuViewModel) {
            updateState(uiState.copy(
                displayName = settingsRepository.getString("PREF_PATIENT_DISPLAY_NAME", "") ?: ""
            ))
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val userProfile = migraineService.getUserProfile()

                // For first "Ana" and last null, the builder gives "Ana " and trim gives "Ana".
                // For first null and last "Lee", the builder is still empty, so no space is added
                // and the result is "Lee".
                val displayName = buildString {
                    append(userProfile?.firstName ?: "")
                    if (isNotEmpty()) append(" ")
                    append(userProfile?.lastName ?: "")
                }.trim()

                // An image lookup failure becomes "" so the name still updates. Cancellation is
                // rethrown so the coroutine can stop.
                val resolvedUrl = try { getProfileImageUrl() } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    ""
                }
                // A fresh URL is saved for later launches; a blank one falls back to the last
                // saved URL, which may itself be empty.
                val imageUrl = if (resolvedUrl.isNotBlank()) {
                    settingsRepository.edit(false) { putString("PREF_CACHED_USER_IMAGE_URL", resolvedUrl) }
                    resolvedUrl
                } else {
                    settingsRepository.getString("PREF_CACHED_USER_IMAGE_URL", "") ?: ""
                }

                // If the user started an upload or finished one while this ran, that photo state
                // is kept instead of the remote URL.
                synchronized(this@MainMenuViewModel) {
                    val current = uiState.profilePhotoState
                    updateState(uiState.copy(
                        displayName = displayName,
                        profilePhotoState = if (current is ProfilePhotoState.Uploading ||
                            current is ProfilePhotoState.ProfilePhotoWithUrl.ProfilePhotoLocalUrl) current
                        else ProfilePhotoState.ProfilePhotoWithUrl.ProfilePhotoRemoteUrl(imageUrl)
                    ))
                }
            } catch (e: Exception) {
                // Any other failure is only logged, so the screen keeps the saved name from the
                // first step.
                if (e is CancellationException) throw e
                MainApplication.logException(TAG, e)
            }
        }
    }

    /**
     * A null path is logged and ignored, and no upload starts.
     */
    fun uploadProfileImage(imageFilePath: String?) {
        if (imageFilePath == null) {
            MainApplication.logException(TAG, IllegalArgumentException("imageFilePath is NULL!"))
            return
        }
        val imageFile = File(imageFilePath)
        ProfileImageUploader.uploadProfileImage(
            imageFile,
            { progress ->
                synchronized(this@MainMenuViewModel) {
                    // Each progress callback replaces the photo state with a new Uploading value.
                    updateState(uiState.copy(profilePhotoState = ProfilePhotoState.Uploading(progress)))
                }
            },
            object : ProfileImageUploader.UploadingResultCallback { override fun onResult(result: ProfileImageUploader.UploadingResult) {
                // On success the uploaded URL is shown as a local URL (empty if none came back);
                // on failure an error string resource is shown.
                val newState = if (result.isSuccessful) {
                    ProfilePhotoState.ProfilePhotoWithUrl.ProfilePhotoLocalUrl(result.imageUrl ?: "")
                } else {
                    ProfilePhotoState.Error(R.string.image_uplaod_error_2)
                }
                synchronized(this@MainMenuViewModel) {
                    updateState(uiState.copy(profilePhotoState = newState))
                }
                // Runs after both outcomes, so the image file is removed even when the upload
                // fails.
                imageFile.delete()
            } }
        )
    }

    fun fetchSubscriptionStatus() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The active subscription's platform decides where the user is sent to manage it;
                // the effect is built and posted on Main.
                val sub = migraineService.getActiveSubscription(migraineService.getUserId())
                withContext(Dispatchers.Main) {
                    // A null subscription or an unlisted platform falls to the else branch and
                    // shows the no-subscription message.
                    val effect = when (sub?.platformType) {
                        PlatformType.ANDROID -> {
                            val productType = SettingsRepositoryFactory.instance.getEnum(
                                "PREMIUM_OWNED_PRODUCT_TYPE",
                                ProductType.DEFAULT
                            ) {
                                // A stored name that is not a ProductType constant turns into null
                                // here instead of throwing.
                                try {
                                    ProductType.valueOf(it)
                                } catch (e: Exception) {
                                    null
                                }
                            }
                            // A one-time purchase opens the Play order history; every other
                            // product type opens the subscription management URL.
                            val uri = if (productType == ProductType.ONETIME)
                                Uri.parse("https://play.google.com/store/account/orderhistory")
                            else
                                Uri.parse(context.getString(R.string.url_manage_subscription_google))
                            MainMenuEffect.StartActivityEffect(Intent(Intent.ACTION_VIEW, uri))
                        }
                        // For a Stripe subscription, a missing redirect URL shows the
                        // no-subscription message instead.
                        PlatformType.STRIPE ->
                            sub?.redirectUrl?.let { MainMenuEffect.StartActivityEffect(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
                                ?: MainMenuEffect.FinishWithResultEffect(R.string.no_active_sub_msg)
                        PlatformType.DASHBOARD -> MainMenuEffect.FinishWithResultEffect(R.string.manage_via_clinic)
                        else -> MainMenuEffect.FinishWithResultEffect(R.string.no_active_sub_msg)
                    }
                    events.postEvent(effect)
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                MainApplication.logException(TAG, e)
            }
        }
    }

    // ==================== Private ====================

    // Without a profile image, the chat profile image is downloaded and uploaded as the profile image.
    private suspend fun getProfileImageUrl(): String {
        // A stored profile image URL wins. Otherwise the chat profile picture is downloaded,
        // uploaded, and the new URL returned; any blank step gives "".
        val firestoreUrl = migraineService.getUserProfile().profileImageUrl ?: ""
        if (firestoreUrl.isNotBlank()) return firestoreUrl
        val sendbirdUrl = (BuddyServiceProvider.getBuddyService().getSendBirdInfo(migraineService.getUserId())["profile_url"] as? String) ?: ""
        if (sendbirdUrl.isBlank()) return ""
        val tempFile = downloadToTempFile(sendbirdUrl)
        val result = try {
            ProfileImageUploader.uploadProfileImageAwait(tempFile)
        } finally {
            // The finally block deletes the temporary file even when the upload throws.
            tempFile.delete()
        }
        return if (result.isSuccessful) result.imageUrl ?: "" else ""
    }

    private fun downloadToTempFile(url: String): File {
        // Blocking I/O that is wrapped for Firebase Performance monitoring. It is only called from
        // loadUserProfile's IO coroutine.
        val conn = FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as URLConnection
        conn.connect()
        // The caller owns this temporary file and must delete it, as getProfileImageUrl does.
        val tempFile = File.createTempFile("sendbird_profile_", ".jpg")
        conn.getInputStream().use { input ->
            tempFile.outputStream().use { output -> input.copyTo(output) }
        }
        return tempFile
    }

}
