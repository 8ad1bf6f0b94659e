/*
 * Holds the options for an export as a mutable bean: a locale, a start and an end timestamp each
 * with its own timezone offset, an attack-type filter name with a separate flag for the none
 * selection, and switches for notes and health history. The constructors set the fields together,
 * while the setters change one at a time; nothing here checks the values, so a start after its end
 * passes through unchanged. equals and hashCode both cover all nine fields, which keeps them
 * consistent in hashed collections.
 */
package services.migraine.parameters;

public class ExportParameters {
    private String locale;

    private long startTimeStamp;

    private long endTimeStamp;

    private int timezoneOffset;

    private int endTimeZoneOffset;

    /**
     * The no-argument constructor sets this to null; noneAttackTypeSelected is stored separately
     * and is not derived from it.
     */
    private String attackTypeFilterName;
    private boolean noneAttackTypeSelected;

    private boolean includeNotes;

    private boolean includeHealthHistory;

    /**
     * Defaults pick locale "en", a range from 0 up to Long.MAX_VALUE, the widest a long allows,
     * both offsets at 0, no attack-type filter, notes included and health history left out.
     */
    public ExportParameters() {
        this.locale = "en";
        this.startTimeStamp = 0;
        this.endTimeStamp = Long.MAX_VALUE;
        this.timezoneOffset = 0;
        this.endTimeZoneOffset = 0;
        this.attackTypeFilterName = null;
        this.noneAttackTypeSelected = false;
        this.includeNotes = true;
        this.includeHealthHistory = false;
    }


    /**
     * Leaves includeHealthHistory at the Java default of false, the same as the no-argument
     * constructor. Callers who want health history must use the nine-argument form or call
     * setIncludeHealthHistory.
     */
    public ExportParameters(String locale, long startTimeStamp, long endTimeStamp, int timezoneOffset, int endTimeZoneOffset, String attackTypeFilterName, boolean noneAttackTypeSelected, boolean includeNotes) {
        this.locale = locale;
        this.startTimeStamp = startTimeStamp;
        this.endTimeStamp = endTimeStamp;
        this.timezoneOffset = timezoneOffset;
        this.endTimeZoneOffset = endTimeZoneOffset;
        this.attackTypeFilterName = attackTypeFilterName;
        this.noneAttackTypeSelected = noneAttackTypeSelected;
        this.includeNotes = includeNotes;
    }

    public ExportParameters(String locale, long startTimeStamp, long endTimeStamp, int timezoneOffset, int endTimeZoneOffset, String attackTypeFilterName, boolean noneAttackTypeSelected, boolean includeNotes, boolean includeHealthHistory) {
        this.locale = locale;
        this.startTimeStamp = startTimeStamp;
        this.endTimeStamp = endTimeStamp;
        this.timezoneOffset = timezoneOffset;
        this.endTimeZoneOffset = endTimeZoneOffset;
        this.attackTypeFilterName = attackTypeFilterName;
        this.noneAttackTypeSelected = noneAttackTypeSelected;
        this.includeNotes = includeNotes;
        this.includeHealthHistory = includeHealthHistory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExportParameters that = (ExportParameters) o;

        if (startTimeStamp != that.startTimeStamp) return false;
        if (endTimeStamp != that.endTimeStamp) return false;
        if (timezoneOffset != that.timezoneOffset) return false;
        if (endTimeZoneOffset != that.endTimeZoneOffset) return false;
        if (noneAttackTypeSelected != that.noneAttackTypeSelected) return false;
        if (includeNotes != that.includeNotes) return false;
        if (includeHealthHistory != that.includeHealthHistory) return false;
        // A null locale or filter name equals only another null; otherwise String.equals decides,
        // so "en" and "EN" differ.
        if (locale != null ? !locale.equals(that.locale) : that.locale != null) return false;
        return attackTypeFilterName != null ?
                attackTypeFilterName.equals(that.attackTypeFilterName) : that.attackTypeFilterName == null;

    }

    public String getAttackTypeFilterName() {
        return attackTypeFilterName;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public int getEndTimeZoneOffset() {
        return endTimeZoneOffset;
    }

    public String getLocale() {
        return locale;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running total by 31 and adds the next field's hash, with int
        // overflow simply wrapping; a null string adds 0.
        int result = locale != null ? locale.hashCode() : 0;
        // Folds the 64-bit value into 32 bits by XORing its high half into its low half. For
        // Long.MAX_VALUE, 0x7FFFFFFFFFFFFFFF ^ 0x7FFFFFFF is 0x7FFFFFFF80000000, and its low 32
        // bits give -2147483648.
        result = 31 * result + (int) (startTimeStamp ^ (startTimeStamp >>> 32));
        result = 31 * result + (int) (endTimeStamp ^ (endTimeStamp >>> 32));
        result = 31 * result + timezoneOffset;
        result = 31 * result + endTimeZoneOffset;
        result = 31 * result + (attackTypeFilterName != null ? attackTypeFilterName.hashCode() : 0);
        // Each boolean adds 1 when true and 0 when false.
        result = 31 * result + (noneAttackTypeSelected ? 1 : 0);
        result = 31 * result + (includeNotes ? 1 : 0);
        result = 31 * result + (includeHealthHistory ? 1 : 0);
        return result;
    }

    public boolean isIncludeHealthHistory() {
        return includeHealthHistory;
    }

    public boolean isIncludeNotes() {
        return includeNotes;
    }

    public boolean isNoneAttackTypeSelected() {
        return noneAttackTypeSelected;
    }

    public void setAttackTypeFilterName(String attackTypeFilterName) {
        this.attackTypeFilterName = attackTypeFilterName;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public void setEndTimeZoneOffset(int endTimeZoneOffset) {
        this.endTimeZoneOffset = endTimeZoneOffset;
    }

    public void setIncludeHealthHistory(boolean includeHealthHistory) {
        this.includeHealthHistory = includeHealthHistory;
    }

    public void setIncludeNotes(boolean includeNotes) {
        this.includeNotes = includeNotes;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setNoneAttackTypeSelected(boolean noneAttackTypeSelected) {
        this.noneAttackTypeSelected = noneAttackTypeSelected;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }
}
