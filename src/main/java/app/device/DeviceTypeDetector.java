/*
 * Classifies the current device as TV, tablet, handset or unknown. getDeviceType checks for a TV
 * first, through a vendor TV system feature and then the UI mode. Otherwise it uses the smallest
 * screen width in dp, and falls back to the physical screen diagonal only when that width is
 * undefined. Nothing is cached, so each call queries the system again.
 */
package app.device;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.learnium.RNDeviceInfo.DeviceType;

public class DeviceTypeDetector {
    
    private final Context context;
    
    public DeviceTypeDetector(Context context) {
        this.context = context;
    }

    private DeviceType getDeviceTypeByScreenSize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return DeviceType.UNKNOWN;
        }

        // Get screen diagonal in inches
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);

        // Pixels divided by dots per inch give inches; for example 1080 by 2340 pixels at 420 dpi
        // is about 2.57 by 5.57 inches, a diagonal near 6.14 inches, which is classed as HANDSET.
        double widthInches = (double) metrics.widthPixels / metrics.xdpi;
        double heightInches = (double) metrics.heightPixels / metrics.ydpi;
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) +
                                          Math.pow(heightInches, 2));

        // Classify based on the screen size
        if (diagonalInches >= 3 && diagonalInches <= 6.9) {
            return DeviceType.HANDSET;
        }
        else if (diagonalInches > 6.9 && diagonalInches <= 18) {
            return DeviceType.TABLET;
        }

        return DeviceType.UNKNOWN;
    }

    private DeviceType getDeviceTypeBySmallestWidth() {
        Configuration configuration = context.getResources().getConfiguration();

        // Get the smallest screen width in dp
        int smallestScreenWidthDp = configuration.smallestScreenWidthDp;
        if (smallestScreenWidthDp == Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            return DeviceType.UNKNOWN;
        }

        // At 600 dp or more the device counts as a tablet; for example 411 dp gives HANDSET and
        // 800 dp gives TABLET.
        if (smallestScreenWidthDp >= 600) {
            return DeviceType.TABLET;
        }

        // No need for UNKNOWN, TV case, this is covered in general method
        return DeviceType.HANDSET;
    }

    public DeviceType getDeviceType() {
        // First, check if the device is a TV
        if (context.getPackageManager()
                .hasSystemFeature("amazon.hardware.fire_tv")) {
            return DeviceType.TV;
        }

        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if ((uiModeManager != null) && 
            (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)) {
            return DeviceType.TV;
        }

        DeviceType type = getDeviceTypeBySmallestWidth();
        // The width check returns UNKNOWN only when the width is undefined, so the diagonal
        // measure is reached only in that case.
        if (type != null && type != DeviceType.UNKNOWN) {
            return type;
        }

        return getDeviceTypeByScreenSize();
    }

    /**
     * Goes through the full detection, so a device found to be a TV never reports as a tablet.
     */
    public boolean isTablet() {
        return getDeviceType() == DeviceType.TABLET;
    }

}
