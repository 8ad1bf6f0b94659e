/*
 * Builds the screen in code: photo and name, with the menu attached below them in the same
 * vertical layout. Changing the photo passes through onActivityResult twice: the pick result
 * starts a circle crop, and the crop result hands the output path to uploadProfileImage. One-time
 * effects arrive as LiveData events, each handled once, while the name and photo follow a
 * StateFlow collected on lifecycleScope. loadUserProfile is called after both observers are
 * attached.
 */
package com.garbenor.migraineapp.view.activity.mainmenu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.util.ProfileImageCropper
import com.garbenor.migraineapp.view.activity.ThemedMigraineActivity
import com.garbenor.migraineapp.view.activity.mainmenu.MainMenuFactory.createMainMenu
import com.yalantis.ucrop.UCrop
import kotlinx.coroutines.launch

/**
 * The main menu screen ("MainMenuScreen"): the menu MainMenuFactory builds, under the user's photo
 * and name. Tapping the photo picks an image, crops it to a circle and uploads it as the profile
 * image. The view model's effects start a screen, or finish with the given result code.
 */
class MainMenuActivity : ThemedMigraineActivity() {

    companion object {
        /**
         * Tells the pick result apart in onActivityResult; it must differ from UCrop.REQUEST_CROP,
         * because the first matching branch would win.
         */
        private const val REQUEST_PICK_PHOTO = 7001

        @JvmStatic
        fun createStartIntent(context: Context): Intent = Intent(context, MainMenuActivity::class.java)
    }

    private val viewModel: MainMenuViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val photoView = ImageView(this).apply {
            setImageResource(R.drawable.avatar_placeholder)
            setOnClickListener {
                // Any image provider may answer; its content Uri comes back in onActivityResult.
                this@MainMenuActivity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO)
            }
        }
        content.addView(photoView)
        val nameView = TextView(this)
        content.addView(nameView)
        setContentView(ScrollView(this).apply { addView(content) })

        val menu = createMainMenu(
            MainMenuFactory.MainMenuActions(onFetchSubscriptionStatus = { viewModel.fetchSubscriptionStatus() })
        )
        // The menu adds itself to the layout that holds the photo and name; the entrance animation
        // starts once it is attached.
        menu.attachToContainer(content)
        menu.playEntranceAnimation()

        viewModel.getEvents().observe(this) { event ->
            event.handleOnce { effect ->
                when (effect) {
                    is MainMenuEffect.StartActivityEffect -> startActivity2(effect.intent)
                    is MainMenuEffect.FinishWithResultEffect -> {
                        setResult(effect.resultCode)
                        finish()
                    }
                }
            }
        }
        lifecycleScope.launch {
            viewModel.getStateFlow().collect {
                nameView.text = it.displayName
                (it.profilePhotoState as? ProfilePhotoState.ProfilePhotoWithUrl)?.url?.takeIf(String::isNotBlank)?.let { url ->
                    Glide.with(photoView).load(url).circleCrop().placeholder(R.drawable.avatar_placeholder).into(photoView)
                }
            }
        }
        viewModel.loadUserProfile()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or crop, or one returning no data, ends here for both request codes.
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_PICK_PHOTO -> data.data?.let {
                ProfileImageCropper.startCircleCropFromActivity(it, ProfileImageCropper.profileImageUri, this)
            }
            // A crop without output sends a null path to uploadProfileImage.
            UCrop.REQUEST_CROP -> viewModel.uploadProfileImage(UCrop.getOutput(data)?.path)
        }
    }
}
