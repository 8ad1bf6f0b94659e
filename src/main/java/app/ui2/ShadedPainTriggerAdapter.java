/*
 * Extends the base list for pain-trigger rows. When shading is enabled at construction, each row's
 * background follows its state: default for none, special or selected rows, guilty or not-guilty
 * for rows with a catch status, and otherwise a shade picked from the item's shade index. It also
 * builds the fixed option rows (empty, unknown, other) and a placeholder row as PainTriggerItem
 * values, which callers add themselves. With dimCaught set, rows that have a catch status are
 * faded and stop taking clicks.
 */
package app.ui2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem;
import com.garbenor.migraineapp.view.model.PainTriggerItem;

import services.migraine.CatchStatus;
import services.migraine.NamedPatientCustomizable;
import services.migraine.PainTrigger;
import services.migraine.migrainerel.PainTriggerRelation;

public class ShadedPainTriggerAdapter extends NamedPatientCustomizableAdapter {
    /**
     * Fixed for the adapter's life; when false, bindItem leaves rows as the base class styled
     * them.
     */
    private final boolean shadeEnabled;
    private boolean dimCaught = false;

    public ShadedPainTriggerAdapter(boolean shadeEnabled) {
        this.shadeEnabled = shadeEnabled;
    }

    /**
     * Maps a shade index to a background: 1 to 4 share one drawable, 5, 6 and 7 each have their
     * own, and anything else falls back to the default. For example, index 3 gives bg_shade_1_4,
     * and 0 or 9 give bg_default.
     */
    protected int getShadeColor(int index) {
        switch (index) {
            case 1:
            case 2:
            case 3:
            case 4:
                return R.drawable.bg_shade_1_4;
            case 5:
                return R.drawable.bg_shade_5;
            case 6:
                return R.drawable.bg_shade_6;
            case 7:
                return R.drawable.bg_shade_7;
            default:
                return R.drawable.bg_default;
        }
    }

    @Override
    public PainTriggerItem createPlaceholderItem(Context context, String text) {
        String placeholderTitle = String.format(context.getString(R.string.placeholder_format), text);
        PainTriggerRelation placeholderTrigger = new PainTriggerRelation(new PainTrigger(
                "-1",
                placeholderTitle,
                null
        ));

        return new PainTriggerItem<PainTriggerRelation>(R.drawable.placeholder_icon, false, placeholderTrigger);
    }

    public PainTriggerItem createEmptyOptionItem(Context context) {
        String text = context.getString(R.string.empty_option);
        // The option rows share this shape: a PainTrigger with a fixed negative id, the localized
        // label and no third value, wrapped together with 0L, plus an unselected item with its own
        // icon.
        PainTriggerRelation emptyRelation = new PainTriggerRelation(
                new PainTrigger("-5", text, null),
                0L
        );
        return new PainTriggerItem<PainTriggerRelation>(R.drawable.ic_empty_option, false, emptyRelation);
    }

    public PainTriggerItem createUnknownOptionItem(Context context) {
        String text = context.getString(R.string.unknown_option);
        PainTriggerRelation unknownTrigger = new PainTriggerRelation(
                new PainTrigger("-4", text, null),
                0L
        );

        return new PainTriggerItem<PainTriggerRelation>(R.drawable.ic_unknown_option, false, unknownTrigger);
    }

    public PainTriggerItem createOtherOptionItem(Context context) {
        String text = context.getString(R.string.other_option);
        PainTriggerRelation otherTrigger = new PainTriggerRelation(
                new PainTrigger("-3", text, null),
                0L
        );

        return new PainTriggerItem<PainTriggerRelation>(R.drawable.ic_other_option, false, otherTrigger);
    }

    @Override
    public NamedPatientCustomizableItem createItem(int resId, boolean selected, NamedPatientCustomizable namedPatientCustomizable) {
        return createPainTriggerItem(resId, selected, (PainTriggerRelation) namedPatientCustomizable);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((NamedPatientCustomizableAdapter.ItemViewHolder) holder, position);
    }

    @Override
    public void bindItem(ItemViewHolder holder, int position) {
        super.bindItem(holder, position);
        if(!shadeEnabled) return;

        PainTriggerItem item = (PainTriggerItem) getItemAt(position);
        int backgroundResId;

        // Order matters: a selected row gets the default background even when it is guilty, and a
        // catch status wins over the shade index.
        if (item.isNoneItem() || item.isSpecialItem() || item.isSelected()) {
            backgroundResId = R.drawable.bg_default;
        } else if (((PainTriggerRelation) item.getItem()).getCatchStatus() != null) {
            backgroundResId = ((PainTriggerRelation) item.getItem()).getCatchStatus() == CatchStatus.GUILTY
                    ? R.drawable.bg_guilty : R.drawable.bg_not_guilty;
        } else {
            backgroundResId = getShadeColor(((PainTriggerItem) (getItemAt(position))).getShadeColorIndex());
        }

        holder.containerView.setBackgroundResource(backgroundResId);

        // Both branches set alpha and clickability, so a recycled holder never keeps the dimmed
        // state of its previous row.
        if (dimCaught && ((PainTriggerRelation) item.getItem()).getCatchStatus() != null) {
            // Turning off click and long-click also blocks the listeners that the base binding
            // wired.
            holder.itemView.setAlpha(0.5f);
            holder.itemView.setClickable(false);
            holder.itemView.setLongClickable(false);
        } else {
            holder.itemView.setAlpha(1f);
            holder.itemView.setClickable(true);
            holder.itemView.setLongClickable(true);
        }
    }

    /**
     * Same construction that createItem uses; the item is returned, not added to the list.
     */
    public PainTriggerItem createPainTriggerItem(int resId, boolean selected, PainTriggerRelation relation) {
        return new PainTriggerItem<>(resId, selected, relation);
    }
}
