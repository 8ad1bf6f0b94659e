/*
 * Drives MainMenuActivity under Robolectric, with a new account for each test. The first test
 * stores a first and last name through the service before the screen starts. It waits for a
 * TextView showing them joined by one space, then clicks two rows by their title text and reads
 * the class each click started. The second test follows the photo path end to end: the
 * ACTION_GET_CONTENT pick, a real PNG handed back as its result, and the UCrop screen run for its
 * result. It then polls another session's view of the patient for an image URL and fetches that
 * URL over HTTP.
 */
package com.garbenor.migraineapp.view.activity.mainmenu

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.resources.R
import com.garbenor.migraineapp.view.activity.MigraineRecordSettingsActivity
import com.garbenor.migraineapp.view.activity.settings.SettingsActivity
import com.yalantis.ucrop.UCropActivity
import host.AppBackend
import host.Views
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The main menu shows the user's name under its tinted rows, its rows open their screens, and a picked photo becomes the profile image it shows. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MainMenuActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun showsTheNameAndRowsOpenTheirScreens() {
        AppBackend.signUpAndLogIn("menu-${System.nanoTime()}@example.org", "secret1")
        val service = AppBackend.service
        // apply sets both names and returns the same profile object, and that object is what
        // updatePatient receives.
        service.updatePatient(service.userProfile.apply { firstName = "Ann"; lastName = "Lee" })

        val activity = Robolectric.buildActivity(MainMenuActivity::class.java).setup().get()
        val root = activity.findViewById<View>(android.R.id.content)
        // A function rather than a stored list, so each call walks the view tree again and sees
        // views added after loading.
        fun texts(): Sequence<TextView> = AppBackend.views(root).filterIsInstance<TextView>()
        assertTrue(AppBackend.await { texts().any { it.text.toString() == "Ann Lee" } })

        // Climbs from the title label through its parents to the nearest view with a click
        // listener, because the listener may sit above the label. If the climb reaches the root,
        // row is null and row!! throws. The result is the next started activity's class name, or
        // null when the click started nothing.
        fun click(title: Int): String? {
            var row: View? = texts().first { it.text.toString() == activity.getString(title) }
            while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
            Views.tap(row!!)
            // Idling runs the click's posted work, so the start is recorded before it is read.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            return shadowOf(activity).nextStartedActivity?.component?.className
        }
        assertEquals(SettingsActivity::class.java.name, click(R.string.mm_fr_settings))
        assertEquals(MigraineRecordSettingsActivity::class.java.name, click(R.string.mm_fr_record_settings))
    }

    @Test
    fun aPickedPhotoIsCroppedAndUploaded() {
        val email = "photo-${System.nanoTime()}@example.org"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        val activity = Robolectric.buildActivity(MainMenuActivity::class.java).setup().get()

        // The profile photo is the first ImageView in the content tree that has a click listener.
        val photo = AppBackend.views(activity.findViewById(android.R.id.content)).filterIsInstance<ImageView>()
            .first { it.hasOnClickListeners() }
        Views.tap(photo)
        // The for-result record keeps the intent and request code that receiveResult needs to
        // route the answer back.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picked = File(activity.cacheDir, "picked.png")
        // A 40 by 20 ARGB_8888 bitmap saved as PNG at quality 100 gives the pick a real image file
        // in the cache directory.
        picked.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        shadowOf(android.os.Looper.getMainLooper()).idle()

        // The crop screen is built from the intent the menu started, and only create() is run. Its
        // result code must already be RESULT_OK, and its result intent is passed back unchanged.
        val crop = shadowOf(activity).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).create().get()
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).resultIntent)

        var url: String? = null
        // Polls a second session of the same account until it sees profileImageUrl, which shows
        // the upload reached the server; the lambda leaves the last value read in url.
        assertTrue(AppBackend.await { url = AppBackend.secondDevice(email, "secret1").findPatient(patientId).profileImageUrl; url != null })
        // The URL must answer 200 with a non-empty body.
        val served = URL(url!!).openConnection() as HttpURLConnection
        assertEquals(200, served.responseCode)
        assertTrue(served.inputStream.use { it.readBytes() }.isNotEmpty())
        // The menu shows the uploaded photo in place of the placeholder.
        assertTrue(Views.await { photo.drawable is BitmapDrawable })
    }
}
