/*
 * Builds window layout info the same way as DefaultWindowLayoutProvider: the selected provider's
 * bounds plus the density from the given helper.
 */
package app.window

import android.content.Context

internal object FallbackWindowLayoutProvider : WindowLayoutFactory {
    override fun getWindowLayoutInfo(context: Context, densityCompatHelper: DensityHelper): androidx.window.layout.a_2 {
        return androidx.window.layout.a_2(w2.a_2(WindowBoundsProvider.factory.select().getWindowBounds(context)),
            densityCompatHelper.getDensity(context))
    }
}
