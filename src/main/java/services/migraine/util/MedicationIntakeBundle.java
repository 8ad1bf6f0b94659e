/*
 * Reads strings from one resource bundle that is loaded once, when the class initializes.
 */
package services.migraine.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MedicationIntakeBundle {
    private static final String BUNDLE_NAME = "services.migraine.MedicationIntake";

    /**
     * If the bundle cannot be found, class initialization fails here.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private MedicationIntakeBundle() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped in exclamation marks instead of throwing, so key
            // "x" gives "!x!".
            return '!' + key + '!';
        }
    }
}
