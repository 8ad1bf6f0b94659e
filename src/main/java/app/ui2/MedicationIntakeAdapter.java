/*
 * Backs a ListView of medication intakes, showing each intake's localized name, its details text
 * and an icon. A null list is replaced by an empty one. Otherwise the list is kept by reference,
 * so changes the caller makes to it appear once the adapter is notified. Rows are recycled through
 * a ViewHolder stored in each view's tag.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.garbenor.migraineapp.view.util.IconResolver;

import services.migraine.MedicationIntake;
import services.migraine.util.NamedPatientCustomizableNameUtil;

import app.resources.R;

public class MedicationIntakeAdapter extends BaseAdapter {

    private final Context context;
    private final List<MedicationIntake> intakes;

    public MedicationIntakeAdapter(Context context, List<MedicationIntake> intakes) {
        this.context = context;
        if (null == intakes) {
            this.intakes = new ArrayList<MedicationIntake>();
        } else {
            this.intakes = intakes;
        }
    }

    @Override
    public int getCount() {
        return intakes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is empty. For a non-empty list, the position goes straight to
        // List.get.
        if (intakes.isEmpty()) {
            return null;
        }

        return intakes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row runs findViewById. The holder is stored in the view's tag, and
        // recycled rows read it back from there.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_medication_intake, parent, false);

            holder = new ViewHolder();
            ViewHolder.setNameView(holder, (TextView) view.findViewById(R.id.medication_name));
            ViewHolder.setIconView(holder, (ImageView) view.findViewById(R.id.medication_icon));
            ViewHolder.setDetailsView(holder, (TextView) view.findViewById(R.id.medication_details));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        MedicationIntake item = intakes.get(position);

        ViewHolder.getNameView(holder).setText(NamedPatientCustomizableNameUtil.getLocaledNpcName(item));
        // The details text is built for the default locale at bind time, so a locale change shows
        // on the next bind.
        ViewHolder.getDetailsView(holder).setText(item.getMedicationIntakeDetails(Locale.getDefault()));

        ImageView icon = ViewHolder.getIconView(holder);
        icon.setImageDrawable(IconResolver.getIconDrawable(item, true));

        return view;

    }

    /**
     * Caches a row's three views. The outer adapter reaches them only through these static
     * accessors.
     */
    private static class ViewHolder {

        private TextView nameView;
        private ImageView iconView;
        private TextView detailsView;

        static TextView getDetailsView(ViewHolder holder) {
            return holder.detailsView;
        }

        static ImageView getIconView(ViewHolder holder) {
            return holder.iconView;
        }

        static TextView getNameView(ViewHolder holder) {
            return holder.nameView;
        }

        static void setDetailsView(ViewHolder holder, TextView text) {
            holder.detailsView = text;
        }

        static void setIconView(ViewHolder holder, ImageView icon) {
            holder.iconView = icon;
        }

        static void setNameView(ViewHolder holder, TextView text) {
            holder.nameView = text;
        }
    }
}
