/*
 * Shows bottom-sheet menu items as list rows, each with a label in the regular Lato face and an
 * icon from the item's resource id.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.migraineapp.util.LatoFont;
import com.garbenor.migraineapp.view.model.BottomSheetMenuItem;

import java.util.List;

import app.resources.R;

public class MenuItemAdapter extends ArrayAdapter<BottomSheetMenuItem> {

    public MenuItemAdapter(Context context, List<BottomSheetMenuItem> objects) {
        super(context, R.layout.menuItemLayout, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only a missing one is inflated; the label, face and icon
        // are set on every call, so no old values remain.
        View view = convertView;
        BottomSheetMenuItem menuItem = this.getItem(position);
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with no parent, so the root's layout parameters from the layout file are
            // not applied.
            view = inflater.inflate(R.layout.menuItemLayout, null);
        }
        TextView labelText = (TextView) view.findViewById(R.id.labelTextId);
        labelText.setTypeface(LatoFont.REGULAR.getTypeFace());
        labelText.setText(menuItem.getLabel());
        ImageView icon = (ImageView) view.findViewById(R.id.iconId);
        icon.setImageResource(menuItem.getIconResId());
        return view;
    }

}
