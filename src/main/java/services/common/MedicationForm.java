/*
 * Lists medication forms and builds per-locale maps from each form to its display name, read from
 * a resource bundle and cached under the locale the bundle actually resolved to.
 */
package services.common;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public enum MedicationForm {
    ORAL,
    INJECTION,
    INHALATION_SPRAY,
    SUPPOSITORY,
    CREAM_LOTION,
    PATCH,
    POWDER,
    OTHER;

    private final static String MEDICATION_FORM_BUNDLE = "services.common.MedicationForm";
    private final static Map<Locale, Map<MedicationForm, String>> cache = new ConcurrentHashMap<Locale, Map<MedicationForm, String>>();

    public static Map<MedicationForm, String> getLocalizedNames(Locale locale) {
        ResourceBundle resourceBundle;
        // A null locale falls back to the JVM default locale.
        if (locale != null) {
            resourceBundle = ResourceBundle.getBundle(MEDICATION_FORM_BUNDLE, locale);
        } else {
            resourceBundle = ResourceBundle.getBundle(MEDICATION_FORM_BUNDLE, Locale.getDefault());
        }
        // Keys the cache by the resolved bundle locale, so requests that fall back to the same
        // bundle share one entry; the root bundle, whose language is empty, is filed under
        // English.
        locale = resourceBundle.getLocale();
        if (locale.getLanguage().isEmpty()) {
            locale = Locale.ENGLISH;
        }
        if (!cache.containsKey(locale)) {
            cache.put(locale, getLocalizedNamesFromBundle(resourceBundle));
        }
        // Callers get the cached map itself, so changes to it show up in later calls for that
        // locale.
        return cache.get(locale);
    }

    private static Map<MedicationForm, String> getLocalizedNamesFromBundle(ResourceBundle resourceBundle) {
        Map<MedicationForm, String> result = new EnumMap<MedicationForm, String>(MedicationForm.class);
        for (MedicationForm form : values()) {
            if (resourceBundle.containsKey(form.name())) {
                result.put(form, resourceBundle.getString(form.name()));
            } else {
                result.put(form, form.name());
            }
        }
        return result;
    }
}
