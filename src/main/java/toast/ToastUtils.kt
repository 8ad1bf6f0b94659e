package toast

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** The app's toast: a new one replaces the one still showing, so toasts do not queue up. */
object ToastUtils {
    private var current: Toast? = null

    @JvmStatic
    fun getToastInstance(context: Context, text: CharSequence?, duration: Int): Toast {
        current?.cancel()
        return Toast.makeText(context, text ?: "", duration).also { current = it }
    }

    @JvmStatic
    fun getToastInstance(context: Context, @StringRes textId: Int, duration: Int): Toast =
        getToastInstance(context, context.getText(textId), duration)

    @JvmStatic
    fun makeText(context: Context, text: CharSequence?, duration: Int): Toast = getToastInstance(context, text, duration)
}
