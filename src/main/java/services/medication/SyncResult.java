/*
 * Plain data holder for a flag and two lists, medications and doctor events, each starting empty.
 */
package services.medication;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SyncResult {
    
    public boolean isFullSync;
    public List<Medication> medications = new ArrayList<Medication>();
    public List<DoctorEvent> doctorEvents = new ArrayList<DoctorEvent>();

}
