package services.migraine

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.util.HashMap
import java.util.Locale

import services.common.MedicationForm

import utils.SerializableSqlType

/**
 * A preventive medication.
 */
@DatabaseTable(tableName = PreventiveMedicationEntity.TABLE_NAME)
class PreventiveMedicationEntity : NamedPatientCustomizableImpl<PreventiveMedicationEntity>() {
    /**
     * These strings are the database column names, so renaming one changes the stored schema.
     */
    companion object {
        const val TABLE_NAME = "preventive_medication"
        const val FORM_ATTRIBUTE_NAME = "form"
        const val STRENGTH_ATTRIBUTE_NAME = "strength"
        const val UNIT_ATTRIBUTE_NAME = "unit"
        /**
         * getLocalizedName tries the full language tag, then the bare language, e.g. "pt-BR" then
         * "pt". With neither key present it falls back to name, and throws if name is also null.
         */
        const val LOCALIZED_NAMES_ATTRIBUTE_NAME = "localizedNames"
    }

    /* Database-persisted attributes */
    @DatabaseField(columnName = FORM_ATTRIBUTE_NAME)
    var form : MedicationForm? = null

    @DatabaseField(columnName = STRENGTH_ATTRIBUTE_NAME)
    var strength : Double? = null

    @DatabaseField(columnName = UNIT_ATTRIBUTE_NAME)
    var unit : String? = null

    /* DON'T USE THE FOLLOWING NAME IN THE FACTORY METHODS. Only:
     * (i) in getter/setter and constructor code
     * (ii) use getLocalizedName() instead of directly this attribute in the whole app code */
    @DatabaseField(columnName = LOCALIZED_NAMES_ATTRIBUTE_NAME, persisterClass = SerializableSqlType::class)
    var localizedNames : HashMap<String, String>? = null

    /* Methods */
    fun getLocalizedName(locale: Locale = Locale.getDefault()) =
        localizedNames?.get(locale.toLanguageTag())
            ?: localizedNames?.get(locale.language)
            ?: name!!
}
