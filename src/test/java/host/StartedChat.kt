package host

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.garbenor.migraineapp.view.activity.BuddyChatActivity
import org.robolectric.Shadows.shadowOf

/** The channel url of the next chat screen [activity] or its app started, passing over other screens; null: none yet. */
fun startedChat(activity: Activity): String? =
    generateSequence { shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity }
        .firstOrNull { it.component?.className == BuddyChatActivity::class.java.name }
        ?.getStringExtra("BUDDY_CHANNEL_URL")

/** The fragments under [fm], each followed by its own children, depth first. */
fun fragments(fm: FragmentManager): Sequence<Fragment> =
    fm.fragments.asSequence().flatMap { sequenceOf(it) + fragments(it.childFragmentManager) }
