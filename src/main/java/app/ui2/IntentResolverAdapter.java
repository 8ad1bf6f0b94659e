/*
 * Lists the activities that can handle a given intent in an AdapterView, with preferred packages
 * moved to the front when any are given. The constructor queries the package manager once, so the
 * list matches what was installed at that moment. getView shows each entry's label and icon.
 * createIntentForItem turns a chosen row into a copy of the base intent addressed to that
 * activity.
 */
package app.ui2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.resources.R;

public final class IntentResolverAdapter extends BaseAdapter {
    private final int layoutResId;
    private final Context context;
    private final Intent baseIntent;
    private final LayoutInflater inflater;
    private final List resolveInfos;

    /**
     * Uses the default item_resolve_info layout for rows.
     */
    public IntentResolverAdapter(Context context, Intent base, List prefer) {
        this(context, base, prefer, R.layout.item_resolve_info);
    }

    public IntentResolverAdapter(Context context, Intent base, final List prefer, int itemViewResourceId) {
        this.context = context;
        this.layoutResId = itemViewResourceId;
        // The base intent is copied and its component cleared, so each intent built per row starts
        // without a target and gets only the one that createIntentForItem sets.
        this.baseIntent = new Intent(base);
        this.baseIntent.setComponent(null);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resolveInfos = context.getPackageManager().queryIntentActivities(base, PackageManager.MATCH_DEFAULT_ONLY);
        if(prefer != null && !prefer.isEmpty()){
            // Preferred packages first, in the given order; the rest keep their relative order
            Collections.sort(resolveInfos, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                    return indexOfPackage(lhs.activityInfo.packageName) - indexOfPackage(rhs.activityInfo.packageName);
                }

                int indexOfPackage(String packageName){
                    if(prefer.contains(packageName)){
                        return prefer.indexOf(packageName);
                    }
                    return Integer.MAX_VALUE;
                }
            });
        }
    }

    private void bindView(View view, ResolveInfo info) {
        TextView text = (TextView) view.findViewById(R.id.resolve_info_label);
        ImageView icon = (ImageView) view.findViewById(R.id.resolve_info_icon);

        PackageManager pm = context.getPackageManager();
        CharSequence label = info.loadLabel(pm);
        // Falls back to the activity's class name when no label loads.
        text.setText(label != null ? label : info.activityInfo.name);
        icon.setImageDrawable(info.loadIcon(pm));
    }

    @Override
    public ResolveInfo getItem(int position) {
        return (ResolveInfo) resolveInfos.get(position);
    }

    public Intent createIntentForItem(int position) {
        Intent intent = new Intent(baseIntent);
        ActivityInfo info = ((ResolveInfo) resolveInfos.get(position)).activityInfo;
        // The package comes from the activity's applicationInfo and the class from info.name,
        // which together form an explicit target.
        intent.setComponent(new ComponentName(info.applicationInfo.packageName, info.name));
        return intent;
    }

    @Override
    public int getCount() {
        return resolveInfos.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = this.inflater.inflate(layoutResId, parent, false);
        }

        bindView(itemView, (ResolveInfo) resolveInfos.get(position));
        return itemView;
    }
}
