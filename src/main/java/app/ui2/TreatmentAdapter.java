/*
 * Lists treatment items in a RecyclerView and reports taps and long presses to optional listeners.
 * addItems fills the adapter's own list and clearItems empties it. Neither one notifies the
 * RecyclerView, so the caller must call a notify method afterwards. Each holder's handlers read
 * the current listeners and items when tapped, so replacing a listener takes effect without
 * rebinding.
 */
package app.ui2;

import app.resources.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garbenor.migraineapp.view.model.TreatmentItem;
import com.garbenor.migraineapp.view.util.IconResolver;

import listeners.TreatmentClickListener;
import listeners.TreatmentLongClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TreatmentAdapter extends RecyclerView.Adapter<TreatmentAdapter.TreatmentViewHolder> {

    private final List<TreatmentItem> items = new ArrayList<>();
    private TreatmentClickListener<TreatmentItem> clickListener;
    /**
     * Read only during bind, so a change reaches each row when that row is next bound.
     */
    private boolean readOnly = false;
    private TreatmentLongClickListener longClickListener;

    public TreatmentAdapter() {
    }

    /**
     * Appends after the existing items, in the collection's iteration order.
     */
    public void addItems(Collection<TreatmentItem> items) {
        this.items.addAll(items);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void bindItem(TreatmentViewHolder holder, int index) {
        TreatmentItem item = items.get(index);

        holder.icon.setImageDrawable(IconResolver.getIconDrawable(item.getTreatment(), false));
        holder.title.setText(item.getTreatmentTitle());
        holder.description.setText(item.getShortDescription());

        // GONE removes the reminder icon from the layout entirely for items without a reminder.
        holder.reminderIcon.setVisibility(item.hasReminder() ? View.VISIBLE : View.GONE);
        holder.actionIcon.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public TreatmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.treatmentItemLayout, parent, false);

        return new TreatmentViewHolder(view);
    }

    public void clearItems() {
        items.clear();
    }

    public void setClickListener(TreatmentClickListener<TreatmentItem> clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(TreatmentLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onBindViewHolder(TreatmentAdapter.TreatmentViewHolder holder, int position) {
        bindItem(holder, position);
    }

    class TreatmentViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView title;
        final TextView description;
        final ImageView reminderIcon;
        final ImageView actionIcon;

        public TreatmentViewHolder(View itemView) {
            super(itemView);

            // Handlers are attached once per holder, not on each bind. They look up the holder's
            // position at the moment of the click.
            itemView.setOnClickListener(view -> onItemClick(this, view));
            itemView.setOnLongClickListener(view -> onItemLongClick(this, view));

            icon = itemView.findViewById(R.id.treatmentIcon);
            title = itemView.findViewById(R.id.treatmentTitle);
            description = itemView.findViewById(R.id.treatmentDescription);

            reminderIcon = itemView.findViewById(R.id.treatmentReminderIcon);
            actionIcon = itemView.findViewById(R.id.treatmentActionIcon);
        }

        private void onItemClick(TreatmentViewHolder holder, View view) {
            if (clickListener == null) return;

            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder has no
            // valid position, for example during removal. Such clicks are ignored.
            int position = holder.getAdapterPosition();
            if (position == -1) return;

            TreatmentItem item = items.get(position);
            clickListener.onItemClicked(item);
        }

        private boolean onItemLongClick(TreatmentViewHolder holder, View view) {
            // Returning false leaves the long press unconsumed when no listener is set or the
            // position is invalid.
            if (longClickListener == null) return false;

            int position = holder.getAdapterPosition();
            if (position == -1) return false;

            // The long-click listener receives the position, while the click listener receives the
            // item.
            return longClickListener.onItemLongClicked(position);
        }
    }
}
