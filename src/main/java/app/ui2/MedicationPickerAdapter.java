/*
 * Adapts NamedPatientCustomizableAdapter to picking medication intakes. Items wrap
 * MedicationIntake values, and free text becomes a custom medication placeholder. Each row shows
 * the name with strength, and shows the summary and action only when the row is selected and is
 * not the none item.
 */
package app.ui2;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.MedicationFormHelper;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem;

import services.common.MedicationForm;
import services.migraine.Medication;
import services.migraine.MedicationIntake;
import services.migraine.NamedPatientCustomizable;

import app.resources.R;

public class MedicationPickerAdapter extends NamedPatientCustomizableAdapter {


    public MedicationPickerAdapter() {
        super();
    }

    /**
     * Casts npc to MedicationIntake, so only intakes may be passed in.
     */
    @Override
    public NamedPatientCustomizableItem createItem(
            int position, boolean isSelected, NamedPatientCustomizable npc) {
        NamedPatientCustomizableItem item =  createMedicationItem(
                position,
                isSelected,
                (MedicationIntake)npc);
        return item;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        bindItem((ItemViewHolder)holder,position);
    }

    @Override
    public NamedPatientCustomizableItem createPlaceholderItem(Context c, String text) {
        // Example: the text "X" is placed into custom_medication_name_format. The placeholder uses
        // the id "-1", the custom medication icon and an unselected state.
        String name = String.format(c.getString(R.string.custom_medication_name_format), text);

        final MedicationIntake medInfo = new MedicationIntake(new Medication("-1", name, null));
        return new NamedPatientCustomizableItem<MedicationIntake>(R.drawable.custom_medication_icon, false, medInfo);
    }

    @Override
    public void bindItem(ItemViewHolder holder, int position) {
        // The super call runs first, and the title and summary set below replace whatever it put
        // there.
        super.bindItem(holder, position);

        final MedicationIntake item = (MedicationIntake) getItemAt(position).getItem();

        holder.titleView.setText(item.getNameWithStrength());
        holder.summaryView.setText(getItemAt(position).getSummarizedText());

        // The none item never shows its action or summary, even when selected.
        if (getItemAt(position).isSelected() && !getItemAt(position).isNoneItem()) {
            holder.actionView.setVisibility(View.VISIBLE);
            holder.summaryView.setVisibility(View.VISIBLE);
        } else {
            holder.actionView.setVisibility(View.GONE);
            holder.summaryView.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the intake with the given icon id. When the intake has a form other than OTHER, the id
     * is replaced by a drawable looked up by the resource name for that form.
     */
    public NamedPatientCustomizableItem createMedicationItem(int iconId, boolean selected,
                                                             MedicationIntake medicationIntake) {
        NamedPatientCustomizableItem<MedicationIntake> pi = new NamedPatientCustomizableItem<MedicationIntake>(
                iconId, selected, medicationIntake);

        // A null or OTHER form keeps iconId. getIdentifier returns 0 when no drawable has the
        // looked-up name.
        if (medicationIntake.getForm() != null && medicationIntake.getForm() != MedicationForm.OTHER) {
            Context context = MainApplication.getContext();
            String resourceName = MedicationFormHelper
                    .getMedicationFromResourceName(medicationIntake.getForm());
            pi.setImageId(context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName()));
        }
        return pi;
    }
}
