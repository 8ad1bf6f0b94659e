/*
 * Pairs a report date with a map from each AdvancedReportType to a URL string; both are set
 * through plain accessors and stay null until set.
 */
package services.migraine.advancedReport;

import java.util.Date;
import java.util.Map;

public class AdvancedReport
{
    private Date                        date;
    private Map<AdvancedReportType, String> urls;


    public Date getDate() {
        return date;
    }

    public void setDate( final Date date ) {
        this.date = date;
    }

    public Map<AdvancedReportType, String> getUrls() {
        return urls;
    }

    public void setUrls( final Map<AdvancedReportType, String> urls ) {
        this.urls = urls;
    }
}
