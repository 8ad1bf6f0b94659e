/*
 * Lists export format choices and offers a set of them without NONE.
 */
package services.migraine;

import java.util.EnumSet;

public enum ExportType {
    PDF_AND_HTML, HTML, CSV, ALL, NONE;

    /**
     * @return all export types except NONE
     */
    public static EnumSet<ExportType> getSupportedTypes() {
        // A new set is built on each call, so callers can change it without affecting others;
        // iteration follows declaration order.
        EnumSet<ExportType> exportTypes = EnumSet.allOf(ExportType.class);
        exportTypes.remove(ExportType.NONE);
        return exportTypes;
    }
}
