/*
 * Supplies the pages and tab header views of a tabbed screen. Every lookup goes through TabHelper
 * keyed by tag, so the page count, titles, icons and fragment classes all come from the same
 * TabHelper entry. A position TabHelper does not resolve raises IndexOutOfBoundsException. getItem
 * builds a new fragment on each call, and when tabArguments has an entry for that tab, it adds
 * that entry to the fragment's arguments.
 */
package app.ui2;

import app.resources.R;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garbenor.migraineapp.util.TabHelper;
import com.garbenor.migraineapp.view.activity.WeatherForecastActivity;
import com.garbenor.migraineapp.view.adapter.TabType;

import app.base.BaseFragment;

import java.io.Serializable;
import java.util.Map;

import services.common.Tuple;

public class TabPagerAdapter2 extends FragmentStatePagerAdapter {

    /**
     * Key passed to every TabHelper call: the weather forecast screen's simple class name.
     */
    private static final String tag = WeatherForecastActivity.class.getSimpleName();

    private final Context context;
    private Map<TabType, Tuple<String, ? extends Serializable>> tabArguments;

    public TabPagerAdapter2(FragmentManager fm, Context context) {
        super(fm);

        this.context = context;
    }

    private View createTabView(int position) {
        // Inflated without a parent, so layout parameters declared on the layout's root are not
        // applied.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.tabItemLayout, null);

        TextView textView = (TextView) view.findViewById(R.id.tabTitle);
        ImageView imageView = (ImageView) view.findViewById(R.id.tabIcon);

        TabType tab = TabHelper.getTabByIndex(tag, position);
        if (tab == null) throw new IndexOutOfBoundsException("Tab index not valid");

        // The pressure sensitivity tab is drawn at half opacity; every other tab keeps full
        // opacity.
        if (tab.equals(TabType.PRESSURE_SENSITIVITY)) {
            textView.setAlpha(0.5f);
            imageView.setAlpha(0.5f);
        }

        textView.setText(context.getString(tab.getTabTitleResource()));
        imageView.setImageResource(tab.getIconResource());

        return view;
    }

    @Override
    public int getCount() {
        return TabHelper.getPageCount(tag);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TabType tab = TabHelper.getTabByIndex(tag, position);

        if (tab == null) throw new IndexOutOfBoundsException("Tab index not valid");

        return context.getString(tab.getTabTitleResource());
    }

    @Override
    public Fragment getItem(int position) {
        TabType tab = TabHelper.getTabByIndex(tag, position);

        if (tab == null) throw new IndexOutOfBoundsException("Tab index not valid");

        // The fragment receives TabHelper's real index for the tab rather than the pager position.
        Fragment fragment = BaseFragment.instantiate(
                context,
                tab.getFragmentClassFullName(),
                TabHelper.getRealIndexForTab(tab)
        );

        if (tabArguments != null) {
            Tuple<String, ? extends Serializable> argumentPair = tabArguments.get(tab);
            Bundle fragmentArguments = fragment.getArguments();
            // The value is cast to Parcelable, so tabArguments values must be Parcelable. Nothing
            // is added when the fragment has no arguments bundle or the tab has no entry.
            if (fragmentArguments != null && argumentPair != null) {
                fragmentArguments.putParcelable(argumentPair.getKey(), (Parcelable) argumentPair.getValue());
            }
        }

        return fragment;

    }

    public View getTabView(int position) {
        return createTabView(position);
    }

}
