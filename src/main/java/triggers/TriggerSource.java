package triggers;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;
import java.util.List;

import services.migraine.DailyPainTrigger;

/**
 * Where TriggerShadingController and DailyTriggersActivity read the daily triggers from.
 */
public interface TriggerSource {

    List<DailyPainTrigger> findDailyTriggers(Date start, Date end);

    /** Loads the triggers of the given day off the main thread and hands them to the callback. */
    void loadForDay(Context context, Date day, Callback callback);

    void saveState(Bundle bundle);

    void restoreState(Bundle bundle);

    interface Callback {
        void onLoaded(List<DailyPainTrigger> triggers);
    }
}
