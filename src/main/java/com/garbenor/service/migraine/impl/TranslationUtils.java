/*
 * Builds one user-facing text from the attribute errors of a validated event. Each public method
 * picks the message category for its event kind and hands the entity to a shared routine. That
 * routine translates every attribute name and message through getTranslation and joins the results
 * with ValidatedEntity.getAllErrors.
 */
package com.garbenor.service.migraine.impl;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.garbenor.android.common.Messages;

import java.util.Map;

import services.common.ValidatedEntity;
import services.medication.DoctorEvent;
import services.migraine.MigraineEvent;
import services.migraine.health.history.HealthEvent;
import services.sleep.SleepEvent;

public class TranslationUtils {

    public static final String HEALTH_TRANSLATION_PREFIX = "Migraineapp.event.health";

    public static final String MIGRAINE_TRANSLATION_PREFIX = "Migraineapp.event.migraine";

    public static final String SLEEP_TRANSLATION_PREFIX = "Migraineapp.event.sleep";

    private static final String PROPERTY_SEP = ".";

    private static final String COMMON_TRANSLATION_PREFIX = "Migraineapp.event.common";

    private static String getTranslatedTextForAllErrors(String category,
            ValidatedEntity<?> entity) {
        // Stays null when there is no entity or no error map, so callers receive null rather than
        // an empty text.
        String translatedText = null;
        if (entity != null && entity.getAttributeErrors() != null) {
            // LinkedHashMultimap keeps the errors in the order they were found and keeps only one
            // copy of each identical translated name and message pair.
            Multimap<String, String> errorMap = LinkedHashMultimap.create();
            for (Map.Entry<String, String> entry : ((Multimap<String, String>) entity.getAttributeErrors()).entries()) {
                errorMap.put(getTranslation(category, entry.getKey()),
                        getTranslation(category, entry.getValue()));
            }
            translatedText = ValidatedEntity.getAllErrors(errorMap.asMap());
        }
        return translatedText;
    }

    public static String getTranslatedTextForDoctorEvent(ValidatedEntity<DoctorEvent> entity) {
        // Doctor events use the common category directly, so the fallback in getTranslation looks
        // up the same key a second time.
        return getTranslatedTextForAllErrors(COMMON_TRANSLATION_PREFIX, entity);
    }

    public static String getTranslatedTextForHealthEvent(ValidatedEntity<HealthEvent> entity) {
        return getTranslatedTextForAllErrors(HEALTH_TRANSLATION_PREFIX, entity);
    }

    public static String getTranslatedTextForMigraine(ValidatedEntity<MigraineEvent> entity) {
        return getTranslatedTextForAllErrors(MIGRAINE_TRANSLATION_PREFIX, entity);
    }

    public static String getTranslatedTextForSleep(ValidatedEntity<SleepEvent> entity) {
        return getTranslatedTextForAllErrors(SLEEP_TRANSLATION_PREFIX, entity);
    }

    private static String getTranslation(String category, String messageKey) {
        if (messageKey != null && !messageKey.isEmpty()) {
            String fullMessageKey = category + PROPERTY_SEP + messageKey;
            // A returned value that contains the requested key is treated as a missing entry. For
            // example, a missing Migraineapp.event.migraine.startDate falls back to
            // Migraineapp.event.common.startDate, and that second result is returned even if it is
            // missing too.
            String value = Messages.getString(fullMessageKey);
            // No category-specific translation found: fall back to the common one
            if (value.contains(fullMessageKey)) {
                fullMessageKey = COMMON_TRANSLATION_PREFIX + PROPERTY_SEP + messageKey;
                value = Messages.getString(fullMessageKey);
            }
            return value;
        }
        // Null and empty keys are returned as they are, without any lookup.
        return messageKey;
    }
}
