/*
 * Window layout factory that forwards each request unchanged to DefaultWindowLayoutProvider.
 */
package app.window

import android.content.Context

internal object WindowLayoutProvider : WindowLayoutFactory {
    override fun getWindowLayoutInfo(context: Context, densityCompatHelper: DensityHelper): androidx.window.layout.a_2 {
        return DefaultWindowLayoutProvider.getWindowLayoutInfo(context, densityCompatHelper)

    }
}
