package triggers;

import android.content.Context;
import android.os.Bundle;

import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.Date;
import java.util.List;

import services.migraine.DailyPainTrigger;

import utils.DateUtils2;

/**
 * Reads the daily triggers from the local database through the migraine service.
 */
public class LocalTriggerSource implements TriggerSource {

    @Override
    public List<DailyPainTrigger> findDailyTriggers(Date start, Date end) {
        return MigraineServiceFactory.getMigraineService().findDailyTriggers(start, end);
    }

    @Override
    public void loadForDay(Context context, final Date day, final Callback callback) {
        new ProgressDialogTask<Void, List<DailyPainTrigger>>(context) {
            @Override
            protected List<DailyPainTrigger> doInBackground2(Void... params) {
                return findDailyTriggers(DateUtils2.getTimestampDayHead(day), DateUtils2.getTimestampDayTail(day));
            }

            @Override
            protected void onSuccess(List<DailyPainTrigger> triggers) {
                callback.onLoaded(triggers);
            }
        }.execute();
    }

    // The database holds the triggers, so there is no state of its own to keep.
    @Override
    public void saveState(Bundle bundle) {
    }

    @Override
    public void restoreState(Bundle bundle) {
    }
}
