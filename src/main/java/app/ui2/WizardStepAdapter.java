/*
 * Shows wizard steps as icon rows and lets the user toggle whether a hideable step is hidden. The
 * item list is held by reference; setItems swaps it and rebinds every row. Tapping a row's
 * trailing icon flips the hidden flag of the step's setting, stores the setting back on the
 * holder, informs the StepToggleListener, and redraws only that row's icons.
 */
package app.ui2;

import app.resources.R;
import app.ui.binding.IconRowBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garbenor.migraineapp.util.WizardStepSettingHolder;

import java.util.List;

import services.migraine.wizard.WizardStepSetting;

public class WizardStepAdapter extends RecyclerView.Adapter<WizardStepAdapter.WizardStepViewHolder> {

    private List<WizardStepSettingHolder> items;
    /**
     * Must be non-null, because onToggleClicked calls it without a check.
     */
    private final StepToggleListener listener;

    public interface StepToggleListener {
        void onStepToggled(WizardStepSettingHolder holder);
    }

    public WizardStepAdapter(Context context, List<WizardStepSettingHolder> items, StepToggleListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void bindStep(WizardStepViewHolder holder, int index) {
        WizardStepSettingHolder item = items.get(index);
        holder.bind(item, index, listener);
    }

    @Override
    public WizardStepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        IconRowBinding binding = IconRowBinding.inflate(inflater, parent, false);

        return new WizardStepViewHolder(binding);
    }

    public void setItems(List<WizardStepSettingHolder> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(WizardStepAdapter.WizardStepViewHolder holder, int position) {
        bindStep(holder, position);
    }

    public static class WizardStepViewHolder extends RecyclerView.ViewHolder {

        private final IconRowBinding binding;

        public WizardStepViewHolder(IconRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(WizardStepSettingHolder item, int position, StepToggleListener listener) {
            binding.title.setText(item.getWizardStepName());

            updateVisibility(item);

            // The click handler is replaced on every bind, so a recycled row toggles the item it
            // currently shows.
            binding.trailingIcon.setOnClickListener(view -> onToggleClicked(item, listener, view));
        }

        private void updateVisibility(WizardStepSettingHolder item) {
            // Hideable steps show only the trailing toggle icon, with a drawable for the current
            // hidden state. Other steps show only the leading icon.
            if (item.getSetting().getType().isHideable()) {
                binding.trailingIcon.setVisibility(View.VISIBLE);
                binding.trailingIcon.setImageResource(item.getSetting().isHidden() ? R.drawable.HIDDEN_ICON : R.drawable.SHOWN_ICON);
                binding.icon.setVisibility(View.GONE);
            } else {
                binding.icon.setVisibility(View.VISIBLE);
                binding.trailingIcon.setVisibility(View.GONE);
            }
        }

        private void onToggleClicked(WizardStepSettingHolder item, StepToggleListener listener, View view) {
            WizardStepSetting setting = item.getSetting();
            // The setting is flipped and stored back before the listener is called, so the
            // listener sees the new state. The icon is then redrawn directly instead of through an
            // adapter notify.
            setting.setHidden(!setting.isHidden());
            item.setSetting(setting);
            listener.onStepToggled(item);
            updateVisibility(item);
        }
    }
}
