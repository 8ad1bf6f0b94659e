/*
 * Builds window layout info from the bounds of the provider chosen for the running API level plus
 * the helper's density.
 */
package app.window

import android.content.Context

internal object DefaultWindowLayoutProvider : WindowLayoutFactory {

    override fun getWindowLayoutInfo(context: Context, densityCompatHelper: DensityHelper): androidx.window.layout.a_2 {

        return androidx.window.layout.a_2(w2.a_2(WindowBoundsProvider.factory.select().getWindowBounds(context)),
        densityCompatHelper.getDensity(context))
    }
}
