package cache.retrofit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import analytics.Analytics;

/** Window set-up the screens share. */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** The app's screens are portrait only. Android 8.0 refuses it for translucent activities. */
    public static void requestPortraitOrientation(Activity activity) {
        try {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException translucentOnOreo) {
            // the activity keeps the orientation of the one below it
        }
    }

    /** Keeps the view's content clear of the status and navigation bars (edge-to-edge windows). */
    public static void applyWindowInsets(View view) {
        if (view == null) {
            return;
        }
        final int left = view.getPaddingLeft();
        final int top = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    public static void applyWindowInsets(Activity activity, int viewId) {
        applyWindowInsets(activity.findViewById(viewId));
    }

    public static void startActivityWithTracking(Context context, String label, Intent intent) {
        Analytics.sendEventToAnalytics(context, label);
        context.startActivity(intent);
    }
}
