/*
 * Converts between pixels and dp using the display density, truncating toward zero. Example: at
 * density 2.625, 100 px gives 38 dp, and 38 dp gives 99 px.
 */
package app.ui;

import android.content.Context;

public abstract class DensityUtils {
    public static int pixelsToDp(Context context, int pixels) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pixels / density);
    }

    public static int dpToPixels(Context context, int dps) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dps * density);
    }
}
