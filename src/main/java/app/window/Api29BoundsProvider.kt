/*
 * Bounds provider for API 29, taking all behaviour from Api28BoundsProvider.
 */
package app.window

import android.os.Build
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.Q)
internal object Api29BoundsProvider : WindowBoundsProvider by Api28BoundsProvider
