/*
 * Binds a vertical layout rooted in a LinearLayout: two LinearLayout rows with a text view between
 * them, plus two more views that may be absent. bind requires only firstRow, middleText and
 * lastRow. The constructor then looks up linearMedicationDosages and tvRecordNotEntered itself, so
 * those two fields stay null when the layout lacks them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StackedRowsBinding implements ViewBinding {
    private final LinearLayout root;

    public final LinearLayout firstRow;

    public final TextView middleText;

    public final LinearLayout lastRow;

    public static StackedRowsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static StackedRowsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.stackedRows, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * May be null; unlike the three fields checked in bind, nothing throws when this view is
     * absent.
     */
    public final LinearLayout linearMedicationDosages;

    /**
     * May also be null, so callers must check it before use.
     */
    public final TextView tvRecordNotEntered;

    private StackedRowsBinding(LinearLayout root, LinearLayout firstRow,
            TextView middleText, LinearLayout lastRow) {
        this.root = root;
        this.firstRow = firstRow;
        this.middleText = middleText;
        this.lastRow = lastRow;
        // Searched from the root after the required fields are set, and casting a null result
        // yields null rather than failing.
        this.linearMedicationDosages = (LinearLayout) ViewBindings.findChildViewById(root, R.id.linear_medication_dosages);
        this.tvRecordNotEntered = (TextView) ViewBindings.findChildViewById(root, R.id.tv_record_not_entered);
    }

    public static StackedRowsBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.firstRow;
            LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
            if (firstRow == null) { break missingId; }

            id = R.id.middleText;
            TextView middleText = ViewBindings.findChildViewById(rootView, id);
            if (middleText == null) { break missingId; }

            id = R.id.lastRow;
            LinearLayout lastRow = ViewBindings.findChildViewById(rootView, id);
            if (lastRow == null) { break missingId; }

            // Reached only after all three required lookups succeed; the root must be a
            // LinearLayout for the cast.
            return new StackedRowsBinding((LinearLayout) rootView, firstRow, middleText, lastRow);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
