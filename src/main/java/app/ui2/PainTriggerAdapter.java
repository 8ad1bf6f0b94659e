/*
 * Extends the base list for pain-trigger rows: it creates items as PainTriggerItem and gives each
 * bound row a background chosen by its relation's catch status.
 */
package app.ui2;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem;
import com.garbenor.migraineapp.view.model.PainTriggerItem;

import services.migraine.CatchStatus;
import services.migraine.NamedPatientCustomizable;
import services.migraine.migrainerel.PainTriggerRelation;

public class PainTriggerAdapter extends NamedPatientCustomizableAdapter {

    @Override
    public NamedPatientCustomizableItem createItem(int resId, boolean selected, NamedPatientCustomizable namedPatientCustomizable) {

        // Because of the cast, every item passed here must be a PainTriggerRelation, or a
        // ClassCastException is thrown.
        return createPainTriggerItem(resId, selected, (PainTriggerRelation) namedPatientCustomizable);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public void bindItem(ItemViewHolder holder, int position) {
        super.bindItem(holder, position);

        // Requires every row to hold a PainTriggerItem wrapping a PainTriggerRelation; a row added
        // in any other form makes this cast fail.
        PainTriggerRelation relation = (PainTriggerRelation) ((PainTriggerItem) getItemAt(position)).getItem();

        // Only GUILTY gets the guilty background; any other status, null included, gets the
        // not-guilty one.
        if (relation.getCatchStatus() == CatchStatus.GUILTY) {
            holder.containerView.setBackgroundResource(R.drawable.bg_guilty);
        } else {
            holder.containerView.setBackgroundResource(R.drawable.bg_not_guilty);
        }
    }

    public PainTriggerItem createPainTriggerItem(int resId, boolean selected, PainTriggerRelation relation) {

        return new PainTriggerItem<>(resId, selected, relation);
    }
}
