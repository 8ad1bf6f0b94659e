/*
 * Extends the base list so rows backed by a PainReliefActionRelation also show a summary and, when
 * selected, the action icon.
 */
package app.ui2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import services.migraine.migrainerel.PainReliefActionRelation;

public class PainReliefActionAdapter extends NamedPatientCustomizableAdapter {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public void bindItem(ItemViewHolder holder, int position) {
        super.bindItem(holder, position);

        // Rows holding any other item type keep only the base binding and return early.
        PainReliefActionRelation painReliefActionRelation = getItemAt(position).getItem() instanceof PainReliefActionRelation
                ? (PainReliefActionRelation) getItemAt(position).getItem() : null;
        if (painReliefActionRelation == null) return;

        holder.summaryView.setText(getItemAt(position).getSummarizedText());
        // The action icon shows only for a selected row that is not the none item. Both
        // visibilities are set, so recycled rows are reset.
        if (getItemAt(position).isSelected() && !getItemAt(position).isNoneItem()) {
            holder.actionView.setVisibility(View.VISIBLE);
        }
        else {
            holder.actionView.setVisibility(View.GONE);
        }
    }
}
