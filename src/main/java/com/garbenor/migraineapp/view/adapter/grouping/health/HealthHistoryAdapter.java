/*
 * Fits HealthEvent items into GroupingAdapter, which owns the list, loading row and grouping and
 * calls back here for group keys, holder creation and binding. Each event's month key comes from
 * EventDateFormatter using its start time. Item rows use the platform two-line layout and group
 * and header rows the one-line layout, all held by TextRowViewHolder.
 */
package com.garbenor.migraineapp.view.adapter.grouping.health;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.view.adapter.grouping.BaseViewHolder;
import com.garbenor.migraineapp.view.adapter.grouping.GroupKey;
import com.garbenor.migraineapp.view.adapter.grouping.GroupingAdapter;
import com.garbenor.migraineapp.view.adapter.grouping.SectionKey;
import com.garbenor.migraineapp.view.adapter.grouping.events.EventDateFormatter;

import java.text.DateFormat;
import java.util.List;

import services.migraine.health.history.HealthEvent;

/**
 * Health history list: a header row, then the events grouped by the month of their start time,
 * newest month first.
 */
public class HealthHistoryAdapter extends GroupingAdapter {

    public HealthHistoryAdapter(Activity activity) {
        super(activity, true);
    }

    public void setLoading(boolean loading) {
        setShowLoading(loading);
    }

    /**
     * The list is expected to hold HealthEvent objects only, since getGroupKey and bindItem cast
     * to it.
     */
    public void addItems(List<HealthEvent> healthEvents) {
        appendItems(healthEvents);
    }

    @Override
    protected GroupKey getGroupKey(Object item) {
        // Groups by start-time month; bindGroup later casts this key to SectionKey, so the keys
        // returned must be SectionKey objects.
        return EventDateFormatter.getMonthGroupForDate(((HealthEvent) item).getStartTime());
    }

    @Override
    protected BaseViewHolder createItemViewHolder(ViewGroup parent, LayoutInflater li, int viewType) {
        // The view type is ignored; every item row is two-line.
        return new TextRowViewHolder(li.inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    protected BaseViewHolder createGroupViewHolder(ViewGroup parent, LayoutInflater li) {
        // One-line layout, so this holder's subtitle is null and only its title is bound.
        return new TextRowViewHolder(li.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    protected BaseViewHolder createHeaderViewHolder(ViewGroup parent, LayoutInflater li) {
        return new TextRowViewHolder(li.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    /**
     * The title, or the event type when the event has none, above its start date.
     */
    @Override
    protected void bindItem(BaseViewHolder holder, int position) {
        HealthEvent event = (HealthEvent) getItem(position);
        TextRowViewHolder row = (TextRowViewHolder) holder;
        String title = event.getTitle();
        // A null or empty title falls back to the type's enum constant name.
        row.title.setText(title != null && !title.isEmpty() ? title : event.getHealthEventType().name());
        // Without a start time the date line is left empty instead of formatted.
        row.subtitle.setText(event.getStartTime() == null ? ""
                : DateFormat.getDateInstance(DateFormat.MEDIUM).format(event.getStartTime()));
    }

    @Override
    protected void bindGroup(BaseViewHolder holder, int position) {
        ((TextRowViewHolder) holder).title.setText(
                EventDateFormatter.getMonthGroupDisplayName(activity, (SectionKey) getGroupAt(position)));
    }

    @Override
    protected void bindHeader(BaseViewHolder holder) {
        ((TextRowViewHolder) holder).title.setText(R.string.title_health_history_activity);
    }

    static class TextRowViewHolder extends BaseViewHolder {
        final TextView title;
        final TextView subtitle;

        TextRowViewHolder(View view) {
            super(view);
            // simple_list_item_1 has no text2, so subtitle is null for group and header rows;
            // bindItem sets it only on item rows.
            title = view.findViewById(android.R.id.text1);
            subtitle = view.findViewById(android.R.id.text2);
        }
    }
}
