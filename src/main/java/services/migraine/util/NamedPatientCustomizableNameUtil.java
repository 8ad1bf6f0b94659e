/*
 * Translates the names of patient-customizable items. When the class initializes, it loads each
 * language version of one resource bundle and indexes the entries by class name, language and key.
 * A lookup unwraps relations, takes the language from the default locale and falls back to the
 * item's stored name. Other helpers return every translation of a full bundle key, or one
 * language's translation, or the "none" names for an item type.
 */
package services.migraine.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import app.locale.LocaleUtils;

import services.migraine.AttackType;
import services.migraine.DailyPainTrigger;
import services.migraine.Medication;
import services.migraine.NamedPatientCustomizable;
import services.migraine.NamedPatientCustomizableType;
import services.migraine.PainReliefAction;
import services.migraine.PainTrigger;
import services.migraine.PatientActivity;
import services.migraine.PatientAura;
import services.migraine.PatientLocation;
import services.migraine.Symptom;
import services.migraine.migrainerel.BaseNPCRelation;

import utils.NameHelper;
import utils.StringUtils;

public class NamedPatientCustomizableNameUtil {

    /**
     * Each bundle is stored under the language of the locale it was actually loaded for, not the
     * locale that was requested.
     */
    private static Map<String, ResourceBundle> resBundleMap = new HashMap<String, ResourceBundle>();
    /**
     * Maps a class simple name to a language, then to a key without its class prefix, then to the
     * text: "Symptom.nausea" in a German bundle lands at NAME_MAP["Symptom"]["de"]["nausea"].
     */
    public static final Map<String, Map<String, Map<String, String>>> NAME_MAP = new HashMap<String, Map<String, Map<String, String>>>();

    static {
        for (Locale locale : Locale.getAvailableLocales()) {
            ResourceBundle resBundle;
            try {
                // getBundle falls back to the nearest existing bundle and caches it, so many
                // locales yield the same instance; a locale with no bundle at all throws, and the
                // empty catch skips it.
                resBundle = ResourceBundle.getBundle("services.migraine.namedPatientCustomizable", locale);
                // ResourceBundle keeps identity equality, so this skips instances already stored;
                // if two distinct bundles share a language, the later one replaces the earlier
                // under that language.
                if (!resBundleMap.values().contains(resBundle)) {
                    resBundleMap.put(resBundle.getLocale().getLanguage(), resBundle);
                    addToNameMap(resBundle);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only keys with a dot are indexed, split at the first dot. keySet also returns keys inherited
     * from parent bundles, so each language's map also holds the base text for keys it doesn't
     * translate.
     */
    private static void addToNameMap( ResourceBundle resource ) {
        Set<String> keyset = resource.keySet();
        String className;
        String keyName;
        for (String key : keyset ) {
            int index = key.indexOf('.');
            if ( index >= 0 ) {
                Locale locale = resource.getLocale();
                className = key.substring(0,index);
                keyName = key.substring(index+1);
                Map<String, Map<String, String>> localeMap = new HashMap<String, Map<String, String>>();
                Map<String,String> stringMap = new HashMap<String,String>();
                // Existing inner maps are reused, so entries from earlier keys and bundles are
                // kept.
                if ( NAME_MAP.containsKey(className) ) {
                    localeMap = NAME_MAP.get(className);
                }
                if ( localeMap.containsKey(locale.getLanguage()) ) {
                    stringMap = localeMap.get(locale.getLanguage());
                }
                stringMap.put(keyName, resource.getString(key));
                localeMap.put(locale.getLanguage(), stringMap);
                NAME_MAP.put(className, localeMap);
            } else {
                continue;
            }
        }
    }

    /**
     * DailyPainTrigger items share the PainTrigger translations; every other item uses its own
     * runtime class.
     */
    private static Class getItemClass(NamedPatientCustomizable<?> item) {
        Class classType = item.getClass();
        if ( DailyPainTrigger.class.equals(classType) ) {
            classType = PainTrigger.class;
        }
        return classType;
    }

    /**
     * Any failure in the lookup, including a class or language absent from NAME_MAP, gives the
     * stored name instead.
     */
    public static String getLocaledNpcName(NamedPatientCustomizable<?> item) {
        try {
            return getSingleLocaledNpcName(item);
        } catch (Exception e) {
            return item.getName();

        }
    }

    /**
     * If one item fails, the whole list comes from NameHelper.getNames, not just that item's
     * entry.
     */
    public static List<String> getLocaledNpcNames( Collection<? extends NamedPatientCustomizable> npcs) {
        try {
            List<String> names = new ArrayList<String>();
            for (NamedPatientCustomizable<?> item : npcs) {
                names.add(getSingleLocaledNpcName(item));
            }
            return names;
        } catch (Exception e) {
            return NameHelper.getNames(npcs);
        }
    }

    /**
     * @param key
     * @return arrays of every locale names
     */
    public static String[] getLocalizedNamesByKey(String key) {
        if (StringUtils.isNullOrEmpty(key)) {
            return new String[0];
        }

        // The key must be the full bundle key with its class prefix; the set drops identical texts
        // across languages, so the order of the array is not fixed.
        Set<String> ret = new HashSet<String>();
        for (ResourceBundle res : resBundleMap.values()) {
            if (res.containsKey(key))
                ret.add(res.getString(key));
        }
        return ret.toArray(new String[ret.size()]);
    }

    /**
     * @param lang
     *            language code e.g. "de", "en", "tr"
     * @param key
     * @return localized name of given key
     */
    @Deprecated
    public static String getLocalizedNamesByLangAndKey(String lang, String key) {
        if (StringUtils.isNullOrEmpty(key)) {
            return "";
        }

        // lang must match a language under which the static block stored a bundle; an unknown lang
        // or key gives an empty string.
        if (resBundleMap.containsKey(lang)) {
            ResourceBundle res = resBundleMap.get(lang);
            if (res.containsKey(key)) {
                return res.getString(key);
            }
        }

        return "";
    }

    /**
     * Each listed type returns the NONE_NAMES array of its class; any other type gets a new empty
     * array.
     */
    public static String[] getLocalizedNamesOfNone(NamedPatientCustomizableType type) {
        switch (type) {
            case SYMPTOM:
                return Symptom.NONE_NAMES;
            case PAIN_TRIGGER:
                return PainTrigger.NONE_NAMES;
            case PAIN_RELIEF_ACTION:
                return PainReliefAction.NONE_NAMES;
            case MEDICATION:
                return Medication.NONE_NAMES;
            case ATTACK_TYPE:
                return AttackType.NONE_NAMES;
            case PATIENT_AURA:
                return PatientAura.NONE_NAMES;
            case PATIENT_ACTIVITY:
                return PatientActivity.NONE_NAMES;
            case PATIENT_LOCATION:
                return PatientLocation.NONE_NAMES;
            default:
                return new String[0];
        }
    }

    private static String getSingleLocaledNpcName(NamedPatientCustomizable<?> item) {
        // A relation is translated through the item it wraps.
        if ( item instanceof BaseNPCRelation ) {
            item = ((BaseNPCRelation)item).getBaseNPC();
        }
        // Only the language part of the default locale string is used, so "de-AT" becomes "de".
        String localeCode = LocaleUtils.getDefaultLocale().split("-")[0] ;
        String className = getItemClass(item).getSimpleName();
        String keyName = item.getKeyName();
        // Throws NullPointerException when the class or language has no map, and both public
        // callers catch it; a missing key alone returns null.
        String name = NAME_MAP.get(className).get(localeCode).get(keyName);
        if( name == null ) { // no translation for this key, fall back to the stored name
            return item.getName();
        }
        return name;
    }
}
