/*
 * Backs a RecyclerView list of NamedPatientCustomizableItem rows, each showing an icon, a
 * localized name, a selection state and a timer badge. addItem, addItems, addItemAt, removeItem
 * and clearItems change the list without notifying the RecyclerView, so the caller has to notify
 * it; updateItems and moveItem notify on their own. onCreateViewHolder inflates a row and
 * onBindViewHolder hands it to bindItem. bindItem picks an icon source and wires the click, action
 * and long-click callbacks to three optional listeners, and onViewRecycled removes the click
 * wiring again. Subclasses override bindItem and add their own styling after the base binding.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.LatoFont;
import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.util.LetterIconFactory;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem;
import com.garbenor.migraineapp.view.model.ScaledNamedPatientCustomizable;
import com.garbenor.migraineapp.view.util.GlideLoadListener;
import com.garbenor.migraineapp.view.util.IconResolver;

import listeners.TreatmentClickListener;
import listeners.TreatmentLongClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import services.migraine.Medication;
import services.migraine.NamedPatientCustomizable;
import services.migraine.util.NamedPatientCustomizableNameUtil;

import app.resources.R;

public class NamedPatientCustomizableAdapter extends RecyclerView.Adapter {
    /**
     * Backing list in display order; positions from the RecyclerView index straight into it.
     */
    private final List<NamedPatientCustomizableItem> items;
    /**
     * Each listener may stay null, and the matching handler then does nothing.
     */
    private TreatmentClickListener<NamedPatientCustomizableItem> itemClickListener;
    private TreatmentClickListener<NamedPatientCustomizableItem> actionListener;
    private TreatmentLongClickListener itemLongClickListener;
    /**
     * Holds the last loaded click animation; it is reloaded on every click rather than reused.
     */
    private Animation clickAnimation;

    public NamedPatientCustomizableAdapter() {
        this.items = new ArrayList<>();
    }

    /**
     * Plays the click animation on the whole row and then reports the item captured at bind time.
     * With no item listener, neither happens.
     */
    private void onItemClick(NamedPatientCustomizableAdapter.ItemViewHolder holder,
                             NamedPatientCustomizableItem item, View v) {
        if (itemClickListener != null) {
            clickAnimation = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.item_click);
            holder.itemView.startAnimation(clickAnimation);
            itemClickListener.onItemClicked(item);
        }
    }

    /**
     * Reports taps on the row's action icon with the item captured at bind time.
     */
    private void onActionClick(NamedPatientCustomizableItem item, View v) {
        if (actionListener != null) {
            actionListener.onItemClicked(item);
        }
    }

    /**
     * Returns true only when a listener exists and consumes the event, so a missing listener or a
     * stale holder lets the long press fall through.
     */
    private boolean onItemLongClick(NamedPatientCustomizableAdapter.ItemViewHolder holder, View v) {
        if (itemLongClickListener == null) {
            return false;
        }

        // The position is read at press time, not bind time, so it reflects later moves.
        // NO_POSITION means the holder has no current adapter position.
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return false;

        return itemLongClickListener.onItemLongClicked(position);
    }

    /**
     * Inserts without notifying; index must lie in 0..size or List.add throws
     * IndexOutOfBoundsException.
     */
    public void addItemAt(int index, NamedPatientCustomizableItem item) {
        items.add(index, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(NamedPatientCustomizableItem item) {
        items.add(item);

    }

    public void addItems(Collection<? extends NamedPatientCustomizableItem> newItems) {
        items.addAll(newItems);
    }

    public void clearItems() {
        items.clear();
    }

    public NamedPatientCustomizableItem createItem(int resId, boolean selected, NamedPatientCustomizable namedPatientCustomizable) {
        return new NamedPatientCustomizableItem(resId, selected, namedPatientCustomizable);
    }

    public NamedPatientCustomizableItem getItemAt(int index) {
        return items.get(index);
    }

    /**
     * Ids equal positions, so an item's id changes when it moves, and getItemIdFor returns the
     * position of the matching row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Id of the row that shows the given item, itself or wrapped with a relief scale; NO_ID when
     * no row does.
     */
    public long getItemIdFor(NamedPatientCustomizable npc) {
        // Linear scan where the first match wins, so duplicates resolve to the lowest position.
        // npc must be non-null because equals is called on it.
        for (int i = 0; i < items.size(); i++) {
            NamedPatientCustomizable item = items.get(i).getItem();
            if (npc.equals(item instanceof ScaledNamedPatientCustomizable ? ((ScaledNamedPatientCustomizable) item).getItem() : item)) {
                return getItemId(i);
            }
        }
        return RecyclerView.NO_ID;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        ItemViewHolder scrollableIconViewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_named_patient_customizable, parent, false));
        scrollableIconViewHolder.titleView.setTypeface(LatoFont.REGULAR.getTypeFace());
        // The icon view is disabled once here, and bindItem never re-enables it.
        scrollableIconViewHolder.iconView.setEnabled(false);
        return scrollableIconViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        unbindItem((ItemViewHolder) holder);
    }

    /**
     * Example: moving from 1 to 3 swaps (1,2) then (2,3), so the item at 1 ends at 3, the others
     * shift up one, and positions 1, 2 and 3 are marked dirty. Moving from 3 to 1 uses the second
     * loop with (3,2) then (2,1). When both positions are equal no swap runs, yet notifyItemMoved
     * is still sent and true is returned.
     */
    public boolean moveItem(int fromPosition, int toPosition) {
        // Swap one step at a time so every passed item is marked dirty
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.items, i, i + 1);
                this.getItemAt(i).setDirty(true);
                this.getItemAt(i+1).setDirty(true);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.items, i, i - 1);
                this.getItemAt(i).setDirty(true);
                this.getItemAt(i-1).setDirty(true);
            }
        }
        // A single move notification covers the whole shift that the step swaps made.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Builds an unselected row from a Medication whose id is "-1" and whose name is the text
     * formatted into the placeholder string, with the placeholder icon. The row is returned but
     * not added to the list.
     */
    public NamedPatientCustomizableItem createPlaceholderItem(Context context, String text) {
        String placeholderTitle = String.format(context.getString(R.string.placeholder_format), text);
        Medication placeholderMedication = new Medication(
                "-1",
                placeholderTitle,
                null
        );

        return new NamedPatientCustomizableItem(R.drawable.placeholder_icon, false, placeholderMedication);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        List<NamedPatientCustomizableItem> items = this.items;
        NamedPatientCustomizableItem item = items.get(position);

        // The shimmer is hidden first because the holder may come from a row that was still
        // loading; the URL branches turn it back on.
        holder.shimmerView.hideShimmer();
        // Icon source order: an image URL, then a category that is a valid URL, then a drawable id
        // above 0, then a letter icon made from the item's name. Both URL loads are sized to 48dp
        // in pixels, cache on disk, and pass a callback that hides the shimmer.
        if(item.getImageUrl() != null) {
            holder.shimmerView.showShimmer(true);
            Glide.with(holder.itemView.getContext())
                    .load(item.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new GlideLoadListener(() -> holder.shimmerView.hideShimmer()))
                    .override(UiUtils.dpToPx(holder.itemView.getContext(), 48))
                    .into(holder.iconView);
        } else if(item.getCategory() != null && URLUtil.isValidUrl(item.getCategory())) {
            holder.shimmerView.showShimmer(true);
            Glide.with(holder.itemView.getContext())
                    .load(item.getCategory())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new GlideLoadListener(() -> holder.shimmerView.hideShimmer()))
                    .override(UiUtils.dpToPx(holder.itemView.getContext(), 48))
                    .into(holder.iconView);
        } else if(item.getImageId() > 0){
            // Clearing cancels any earlier Glide request on this view, so a late network image
            // cannot replace the drawable set next.
            Glide.with(holder.itemView.getContext()).clear(holder.iconView);
            holder.iconView.setImageResource(item.getImageId());
        } else {
            // Any pending image request is cleared first. If the letter icon fails, the icon view
            // keeps whatever it showed apart from such an image. A null
            // pointer is only printed, while any other exception is reported.
            Glide.with(holder.itemView.getContext()).clear(holder.iconView);
            try {
                holder.iconView.setImageBitmap(IconResolver
                        .drawableToBitmap(LetterIconFactory.getLetterIcon(holder.itemView.getContext(),
                                item.getItem().getName(), true, false)));
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                MainApplication.reportException("NPCItemAdapter", e);
            }
        }
        // Title, selection and timer badge are set on every bind, so a recycled row keeps nothing
        // from its previous item.
        holder.titleView.setText(NamedPatientCustomizableNameUtil.getLocaledNpcName(item.getItem()));
        holder.titleView.setSelected(item.isSelected());
        holder.containerView.setSelected(item.isSelected());
        holder.timerIconView.setVisibility(!item.isHasActiveTimer() ? View.GONE : View.VISIBLE);
        // The content description reuses the localized title set just above.
        holder.itemView.setContentDescription(holder.titleView.getText());
        // These lambdas capture this holder and item; the long-click handler instead reads the
        // position at press time.
        holder.itemView.setOnClickListener(v -> onItemClick(holder, item, v));
        holder.actionView.setOnClickListener(v -> onActionClick(item, v));
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(holder, v));
        // Mirrors the item's selection into the holder, where isSelected can read it without the
        // item.
        holder.setSelected(item.isSelected());
    }

    /**
     * Called for each recycled holder; it removes the row's click and long-click listeners so the
     * row no longer calls back for its old item.
     */
    public void unbindItem(ItemViewHolder holder) {
        holder.itemView.setOnClickListener(null);
        holder.itemView.setOnLongClickListener(null);
    }

    /**
     * Removes the first element equal to item, without notifying; an absent item leaves the list
     * unchanged.
     */
    public void removeItem(NamedPatientCustomizableItem item) {
        items.remove(item);
    }

    /**
     * Caches the row's child views, found once at creation; selected is a plain flag that bindItem
     * sets.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public FrameLayout containerView;
        public final ImageView iconView;
        public final ImageView actionView;
        public ShimmerFrameLayout shimmerView;
        public TextView summaryView;
        public final ImageView timerIconView;

        private boolean selected;
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title);
            this.containerView = itemView.findViewById(R.id.container);

            this.iconView = itemView.findViewById(R.id.icon);

            this.actionView = itemView.findViewById(R.id.action);
            this.shimmerView = itemView.findViewById(R.id.shimmer);
            this.summaryView = itemView.findViewById(R.id.summary);
            this.timerIconView = itemView.findViewById(R.id.timer_icon);
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public void setActionListener(TreatmentClickListener<NamedPatientCustomizableItem> listener) {
        this.actionListener = listener;
    }

    public void setItemClickListener(TreatmentClickListener<NamedPatientCustomizableItem> listener) {
        this.itemClickListener = listener;
    }

    public void setItemLongClickListener(TreatmentLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Compares by position and replaces only the rows whose item differs by equals, notifying each
     * one. The list never grows or shrinks: with 5 rows and 3 updated items only rows 0-2 are
     * checked, and with 3 rows and 5 updated items the last 2 are ignored.
     */
    public void updateItems(List<NamedPatientCustomizableItem> updatedItems) {
        for (int i = 0; i < items.size(); i++) {
            if(i < updatedItems.size() && !items.get(i).equals(updatedItems.get(i))) {
                items.set(i, updatedItems.get(i));
                notifyItemChanged(i);
            }
        }
    }
}
