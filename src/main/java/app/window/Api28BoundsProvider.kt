/*
 * Bounds provider for API 28, taking all behaviour from BaseBoundsProvider.
 */
package app.window

import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.P)
internal object Api28BoundsProvider : WindowBoundsProvider by BaseBoundsProvider
