/*
 * Wraps a list of AdvancedReport entries that starts empty rather than null; the setter stores
 * whatever reference it is given.
 */
package services.migraine.advancedReport;

import java.util.ArrayList;
import java.util.List;

public class GetAdvancedReportsResponse
{
    private List<AdvancedReport> reports = new ArrayList<AdvancedReport>();

    public List<AdvancedReport> getReports() {
        return reports;
    }

    public void setReports( final List<AdvancedReport> reports ) {
        this.reports = reports;
    }
}
