/*
 * Lists upcoming reminder alerts as one text row per item, numbered from 1, each showing the
 * weekday, time and short date of the reminder's next occurrence computed from the reference date.
 * setItems replaces the list by reference, and neither setter notifies the RecyclerView, so
 * callers must do that.
 */
package app.ui2;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garbenor.migraineapp.util.ReminderTextFormatter;
import com.garbenor.migraineapp.util.DateTimeUtils;
import com.garbenor.migraineapp.view.model.TreatmentReminderItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import services.medication.MedicationReminder;
import services.medication.Reminder;

import app.resources.R;

public class TreatmentReminderAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by reference in setItems, so later changes to the caller's list show through here.
     */
    private ArrayList items = new ArrayList();

    private Context context;

    private Date referenceDate;

    public TreatmentReminderAdapter(Context context) {
        this.context = context;
    }

    public TreatmentReminderItem getReminderAt(int i) {
        return (TreatmentReminderItem) items.get(i);
    }

    public void bindRow(ReminderViewHolder holder, int position) {

        TreatmentReminderItem reminderItem = getReminderAt(position);
        MedicationReminder medicationReminder    = reminderItem.getMedicationReminder();
        Reminder           reminder = medicationReminder.getReminder();
        Calendar upcoming = Calendar.getInstance();
        // The next occurrence is computed from the adapter's reference date and then shadows that
        // field's name in this method.
        Date referenceDate= reminder.getNextReminderDate(this.referenceDate);
        upcoming.setTime(referenceDate);

        // Short date style in the default locale, using the calendar set just below.
        DateFormat formatter = DateFormat.getDateInstance(SimpleDateFormat.SHORT, Locale.getDefault());
        formatter.setCalendar(upcoming);
        String upcomingDateText = formatter.format(upcoming.getTime());
        String upcomingTimeText = DateTimeUtils.formatTime(upcoming);
        // EEE gives the abbreviated weekday name in the default locale, such as Mon for English.
        String upcomingDayText = new SimpleDateFormat("EEE").format(upcoming.getTime());

        // position+1 makes the first row show number 1.
        Spannable text = ReminderTextFormatter.formatReminderAlertRowText(context, position+1, upcomingDayText, upcomingTimeText, upcomingDateText);

        holder.text.setText(text);

    }
    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.reminderAlertRowLayout, parent, false);

        return new ReminderViewHolder(itemView);
    }
    public void setItems(ArrayList items) {
        this.items = items;
    }
    public void setReferenceDate(Date referenceDate) {
        this.referenceDate = referenceDate;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever items are reordered or replaced.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((ReminderViewHolder) holder, position);
    }

    /**
     * Static because it only holds the one text view and needs nothing from the adapter.
     */
    static class ReminderViewHolder extends RecyclerView.ViewHolder {

        final TextView text;

        public ReminderViewHolder(View itemView) {
            super(itemView);
            text    = (TextView) itemView.findViewById(R.id.reminderTextId);

        }

    }

}
