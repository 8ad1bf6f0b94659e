/*
 * Shows ObjectiveItem entries in a dropdown control and reads them from its own list instead of
 * ArrayAdapter's storage. The closed view and the dropdown rows both go through bindObjectiveView
 * for shared text styling. getView then forces one right-aligned line with the number hidden.
 * getDropDownView shows the number and colours the row by the item's selected flag, which
 * setSelectedIndex maintains.
 */
package app.ui2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.view.model.ObjectiveItem;

import java.util.List;

import app.resources.R;

/**
 * Adapter for the objective selection dropdown.
 */
public class ObjectiveAdapter extends ArrayAdapter {
    /**
     * Held by reference. The super constructor receives no objects, so getCount and getItem are
     * overridden to read this list.
     */
    private final List<ObjectiveItem> objectives;

    public ObjectiveAdapter(Context context, int resource, List<ObjectiveItem> objectives) {
        super(context, resource);
        this.objectives = objectives;
    }

    /**
     * Inflates item_objective only when no view is given for reuse, then applies the shared text
     * colour, font and multi-line text and hides the icon.
     */
    public View bindObjectiveView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.item_objective, null);
        }

        TextView objectiveTextView = view.findViewById(R.id.objective_text);
        objectiveTextView.setTextColor(getContext().getResources().getColor(R.color.objective_text));
        objectiveTextView.setTypeface(AsapFont.REGULAR.getTypeFace());
        objectiveTextView.setSingleLine(false);
        ((ImageView) view.findViewById(R.id.objective_icon)).setVisibility(View.GONE);
        objectiveTextView.setText(this.objectives.get(position).getObjective());
        return view;
    }

    @Override
    public ObjectiveItem getItem(int position) {
        return this.objectives.get(position);
    }

    /**
     * Clears every flag before setting the one at index, so afterwards at most one item is
     * selected, and passing false leaves none. It does not notify, so the views change on their
     * next redraw.
     */
    public void setSelectedIndex(int index, boolean isSelected) {
        for(ObjectiveItem item: this.objectives) {
            item.setSelected(false);
        }
        this.objectives.get(index).setSelected(isSelected);
    }

    @Override
    public int getCount() {
        return this.objectives.size();
    }

    @Override
    public View getDropDownView(int position, View view, @NonNull ViewGroup parent) {
        View rootView = bindObjectiveView(position, view, parent);
        TextView numberView = rootView.findViewById(R.id.objective_number);
        numberView.setVisibility(View.VISIBLE);
        numberView.setBackgroundColor(getContext().getResources().getColor(R.color.objective_number_background));
        // The background follows the selected flag, so after setSelectedIndex the dropdown marks
        // the chosen row.
        if(this.objectives.get(position).isSelected()) {
            rootView.setBackgroundColor(getContext().getResources().getColor(R.color.objective_selected_background));
        } else {
            rootView.setBackgroundColor(getContext().getResources().getColor(R.color.objective_unselected_background));
        }
        return rootView;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        View rootView = bindObjectiveView(position, view, parent);
        TextView objectiveTextView = rootView.findViewById(R.id.objective_text);
        objectiveTextView.setGravity(Gravity.RIGHT);
        // Applied after bindObjectiveView, so the closed view stays on one line even though the
        // shared binding allowed several.
        objectiveTextView.setLines(1);
        objectiveTextView.setSingleLine(true);
        // The variable is reused for the number view, which the closed view hides.
        objectiveTextView = rootView.findViewById(R.id.objective_number);
        objectiveTextView.setVisibility(View.GONE);
        return rootView;
    }
}
