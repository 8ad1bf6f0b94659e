package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import utils.DateUtils2;

/** The onboarding day strip: picking a day refreshes the rows around the old and the new selection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DayCalendarAdapterTest {

    @Test
    public void selectingADayRefreshesTheRowsAroundBothSelectionsOnly() {
        Date today = DateUtils2.getCurrentDayHeadWithTimezoneOffset();
        DayCalendarAdapter adapter = new DayCalendarAdapter(today);
        List<int[]> refreshed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                refreshed.add(new int[] {positionStart, itemCount});
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                onItemRangeChanged(positionStart, itemCount);
            }
        });

        Date picked = DateUtils2.getDateOffsettedByDays(today, -17);
        // A change of month relabels every row, so the first selection is a day of the picked
        // day's month: today, or the last day of the month before.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(today);
        Date first = DateUtils2.isSameMonth(today, picked) ? today
                : DateUtils2.getDateOffsettedByDays(today, -calendar.get(Calendar.DAY_OF_MONTH));
        adapter.setSelectedDate(first);
        refreshed.clear();
        int oldOffset = (int) adapter.getDayOffset(first);
        int newOffset = (int) adapter.getDayOffset(picked);
        adapter.setSelectedDate(picked);

        assertEquals(2, refreshed.size());
        assertRange(oldOffset, refreshed.get(0), adapter.getItemCount());
        assertRange(newOffset, refreshed.get(1), adapter.getItemCount());
    }

    /** The rows from 7 before to 7 after the offset, both included, cut to the list's length. */
    private static void assertRange(int offset, int[] range, int itemCount) {
        int start = Math.max(offset - 7, 0);
        int end = Math.min(offset + 8, itemCount);
        assertEquals(start, range[0]);
        assertEquals(end - start, range[1]);
        assertTrue(range[0] + range[1] <= itemCount);
    }
}
