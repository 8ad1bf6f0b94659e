/*
 * Checks how PainIntensityReportBuilder handles migraines whose intensity is null, and an empty
 * list.
 */
package services.migraine.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import services.migraine.MigraineEvent;

/** The pain intensity report of recorded migraines: highest, lowest and average intensity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PainIntensityReportBuilderTest {

    private static MigraineEvent migraine(Integer intensity) {
        MigraineEvent event = new MigraineEvent();
        event.setPainIntensity(intensity);
        return event;
    }

    @Test
    public void migrainesWithoutIntensityAreLeftOutOfTheReport() {
        // Intensities 3, null and 7: the null is skipped, so max is 7, min is 3 and the average is
        // (3+7)/2 = 5.0. Counting the null as 0 would give 10/3, about 3.33.
        PainIntensityReport report = new PainIntensityReportBuilder().build(
                Arrays.asList(migraine(3), migraine(null), migraine(7)), 0L, 0L, 0, 0);

        assertEquals(7, report.getMax());
        assertEquals(3, report.getMin());
        assertEquals(5.0f, report.getAvg(), 0.0001f);
    }

    @Test
    public void noMigrainesGiveNoReport() {
        // An empty list yields null rather than a report of zeros.
        assertNull(new PainIntensityReportBuilder().build(Collections.<MigraineEvent>emptyList(), 0L, 0L, 0, 0));
    }
}
