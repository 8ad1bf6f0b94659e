/*
 * Backs a dropdown of name suggestions. Filtering asks the migraine service for matches to the
 * typed text. publishResults then swaps the returned list into results, which getCount, getItem,
 * getView and findByName all read. Each result pairs a NameFrequency with a flag, and when
 * highlightMatches is on that flag switches the row to the highlight text color.
 */
package app.ui2;

import app.resources.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import services.common.Tuple;
import services.migraine.NameFrequency;

/**
 * Combines Filterable with the BaseAdapter; suggestions are looked up through the migraine service.
 */
public class NameSuggestionAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final Class filterType;
    private boolean highlightMatches = true;
    /**
     * publishResults replaces this list as a whole. It starts empty, so nothing is listed before
     * the first filter run.
     */
    private List<Tuple<NameFrequency, Boolean>> results = new ArrayList<>();

    public NameSuggestionAdapter(Context context, Class filterType) {
        super();

        this.context = context;
        this.filterType = filterType;
    }

    public NameSuggestionAdapter(Context context, Class filterType, boolean hightlightMatches) {
        super();

        this.context = context;
        this.filterType = filterType;
        this.highlightMatches = hightlightMatches;
    }

    /**
     * Applies the same resolved color resource to all three text views of the row.
     */
    private void applyTextColor(NameViewHolder holder, int colorRes) {
        holder.nameView.setTextColor(context.getResources().getColor(colorRes));
        holder.frequencyView.setTextColor(context.getResources().getColor(colorRes));
        holder.extraView.setTextColor(context.getResources().getColor(colorRes));
    }

    @Override
    public Tuple<NameFrequency, Boolean> getItem(int position) {
        return results.get(position);
    }

    /**
     * Case-insensitive linear search over the last published suggestions only. Returns the first
     * match, or null when none matches.
     */
    public NameFrequency findByName(String name) {
        for (Tuple<NameFrequency, Boolean> item : results) {
            if (item.getKey().getName().equalsIgnoreCase(name)) {
                return item.getKey();
            }
        }

        return null;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Android runs performFiltering on a worker thread and
        // publishResults on the UI thread, and only publishResults writes the results field.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence searchText) {
                FilterResults result = new FilterResults();

                // A null search text or an empty answer from the service leaves count at 0, which
                // publishResults treats as no results.
                if (searchText != null) {

                    List<Tuple<NameFrequency, Boolean>> searchResults =
                            MigraineServiceFactory.getMigraineService().findNameSuggestions(searchText.toString(), filterType, 10);

                    if (!searchResults.isEmpty()) {
                        result.values = searchResults;
                        result.count = searchResults.size();
                    }
                }

                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // When there are no results, the previous list stays in place and the view is only
                // invalidated, so getCount still reports the old size.
                if (results.count > 0) {
                    NameSuggestionAdapter.this.results = (List<Tuple<NameFrequency, Boolean>>) results.values;
                    notifyDataSetChanged();

                    DialogUtils.updateLeftIconForCategory(context);
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        NameViewHolder holder;

        // Holder pattern: the holder is stored as the view tag on first inflate and read back when
        // the row view is recycled.
        if (view == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.nameSuggestionItemLayout, parent, false);

            holder = new NameViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.nameText);
            holder.frequencyView = (TextView) view.findViewById(R.id.frequencyText);
            holder.extraView = (TextView) view.findViewById(R.id.extraText);

            view.setTag(holder);

        } else {
            holder = (NameViewHolder) view.getTag();
        }

        Tuple<NameFrequency, Boolean> result = getItem(position);

        holder.nameView.setText(result.getKey().getName());

        // The frequency is printed with locale grouping, for example 12345 becomes "12,345" in an
        // English locale.
        holder.frequencyView.setText(String.format(Locale.getDefault(), "%,d", result.getKey().getFrequency()));

        // extraView only has its color set here; this method never sets its text.
        if (result.getValue() && highlightMatches) {
            applyTextColor(holder, R.color.HIGHLIGHT_TEXT);
        } else {
            applyTextColor(holder, R.color.DEFAULT_TEXT);
        }

        return view;
    }

    private static class NameViewHolder {
        public TextView nameView;
        public TextView frequencyView;
        public TextView extraView;
    }
}
