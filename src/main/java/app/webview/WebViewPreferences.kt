/*
 * Stores the browser's font size and zoom index in the "web_view_prefs" SharedPreferences file.
 * The defaults of 100 and 2 match the activity's starting values, and each setter writes through
 * an edit block.
 */
package app.webview

import android.content.Context
import androidx.core.content.edit
import com.garbenor.android.common.SharedPreferencesStore

class WebViewPreferences(context: Context) : SharedPreferencesStore(context) {
    // A getter, because the base class reads the name while it is constructed.
    override val preferencesName: String
        get() = "web_view_prefs"

    companion object {
        private const val FONT_SIZE_KEY = "web_view_font_size"
        private const val ZOOM_KEY = "web_view_zoom_index"
    }

    var fontSize: Int
        get() = preferences.getInt(FONT_SIZE_KEY, 100)
        set(value) = preferences.edit { putInt(FONT_SIZE_KEY, value) }

    var zoomIndex: Int
        get() = preferences.getInt(ZOOM_KEY, 2)
        set(value) = preferences.edit { putInt(ZOOM_KEY, value) }
}
