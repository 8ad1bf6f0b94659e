/*
 * Lists the kinds of doctor and supplies a display name for each one per locale, read from a
 * resource bundle and cached in a table keyed by locale and type.
 */
package services.medication;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This enumeration represents the possible types of doctors
 */
public enum DoctorType {

    NEUROLOGIST, GENERAL_PHYSICIAN, HEADACHE_SPECIALIST, ER, OTHER;

    private static final String DOCTOR_TYPE_BUNDLE = "services.medication.DoctorType";
    private static final Table< Locale, DoctorType, String > cache = HashBasedTable.create ( );

    public static Map< DoctorType, String > getLocalizedNames ( final Locale locale ) {
        ResourceBundle bundle = ResourceBundle.getBundle ( DOCTOR_TYPE_BUNDLE, locale );
        Locale resourceLocale = bundle.getLocale ( );
        // An empty language means the base bundle was used because no locale-specific one matched,
        // so those names are cached under ENGLISH.
        if ( resourceLocale.getLanguage ( ).isEmpty ( ) ) {
            resourceLocale = Locale.ENGLISH;
        }
        if ( !cache.containsRow ( resourceLocale ) ) {
            cache.row ( resourceLocale ).putAll ( getLocalizedNamesFromBundle ( bundle ) );
        }
        // Returns the cached row itself, a view backed by the table, not a copy.
        return cache.row ( resourceLocale );
    }

    private static Map< DoctorType, String > getLocalizedNamesFromBundle ( final ResourceBundle bundle ) {
        Map< DoctorType, String > localizedNames = new EnumMap<> ( DoctorType.class );
        for ( DoctorType type : values ( ) ) {
            // A type with no key in the bundle falls back to its constant name, so every type
            // always gets an entry.
            if ( bundle.containsKey ( type.name ( ) ) ) {
                localizedNames.put ( type, bundle.getString ( type.name ( ) ) );
            } else {
                localizedNames.put ( type, type.name ( ) );
            }
        }
        return localizedNames;
    }
}
