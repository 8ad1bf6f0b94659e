package host

import android.app.Activity
import com.garbenor.migraineapp.view.activity.BuddyChatActivity
import org.robolectric.Shadows.shadowOf

/** The channel url of the next chat screen [activity] or its app started, passing over other screens; null: none yet. */
fun startedChat(activity: Activity): String? =
    generateSequence { shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity }
        .firstOrNull { it.component?.className == BuddyChatActivity::class.java.name }
        ?.getStringExtra("BUDDY_CHANNEL_URL")
