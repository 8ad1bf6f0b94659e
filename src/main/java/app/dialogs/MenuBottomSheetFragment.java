package app.dialogs;

import app.ui.binding.ListPanelBinding;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.util.LatoFont;
import com.garbenor.migraineapp.view.adapter.MenuType;
import com.garbenor.migraineapp.view.model.BottomSheetMenuItem;
import com.garbenor.migraineapp.view.widget.TooltipBuilder;
import com.skydoves.balloon.ArrowOrientation;

import java.io.Serializable;
import java.util.List;

import analytics.Analytics;
import listeners.HomeCardMenuListener;
import app.resources.R;
import app.ui2.MenuItemAdapter;

/**
 * Bottom sheet showing a list of menu items,
 * use the method {@link #newInstance(String, List, boolean, MenuType)} as factory.
 * <p>
 * In order for this to be functional, the host Activity
 * must implement {@link HomeCardMenuListener}.
 */
public class MenuBottomSheetFragment extends BaseBottomSheetFragment {

    public static final String TAG = "g1";

    private static final String KEY_MENU_ITEMS = "KEY_MENU_ITEMS";
    private static final String KEY_ANALYTICS_LABEL = "KEY_ANALYTICS_LABEL";
    private static final String KEY_HIGHLIGHTED_OPTION = "KEY_HIGHLIGHTED_OPTION";

    @SuppressWarnings({"UnusedDeclaration"}) // this class is instantiated by the system
    public MenuBottomSheetFragment() {
    }

    /**
     * Only the fields set here exist at first. After recreation, the items, label and highlighted
     * option come back from saved state; coachMarkPending does not.
     */
    public MenuBottomSheetFragment(String analyticsLabel, List menuItems, boolean isCoachMarkAvailable, MenuType highlightedItem) {
        this.menuItems = menuItems;
        this.analyticsLabel = analyticsLabel;
        this.coachMarkPending = isCoachMarkAvailable;
        this.highlightedOption = highlightedItem;
    }

    private ListPanelBinding binding;
    private HomeCardMenuListener listener;
    private List<BottomSheetMenuItem> menuItems;
    private String analyticsLabel;
    private boolean coachMarkPending;
    private MenuType highlightedOption;

    /**
     * Static, so it is shared by every instance. While one menu is showing, show on any instance
     * does nothing until onDismiss clears the flag.
     */
    private static boolean sShowing = false;

    @Override
    public View getContentView() {
        return binding.getRoot();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() != null) {
            // With the label "home", the event is "home-close-menu".
            Analytics.sendEventToAnalytics(getActivity(),String.format("%s-close-menu", analyticsLabel));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Assign a listener to show a tooltip (coach mark) once the sheet is shown.
        dialog.setOnShowListener(listener -> scheduleCoachMark(listener));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before the adapter is built, since the adapter and the click handler read
        // menuItems.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        binding = ListPanelBinding.inflate(inflater, container, false);

        // Without an activity, the bare layout is returned with no adapter, listeners or view
        // event.
        if (getActivity() == null) {
            return binding.getRoot();
        }
        binding.title.setTypeface(LatoFont.REGULAR.getTypeFace());

        // initialize the list and the listeners
        MenuItemAdapter adapter = new MenuItemAdapter(getActivity(), menuItems);
        binding.list.setAdapter(adapter);
        binding.list.setOnItemClickListener((parent, view, position, id) -> onMenuItemClick(parent, view, position, id));
        binding.icon.setOnClickListener(view -> onCloseClick(view));

        try {
            // Fails at view creation if the host cannot receive selections, instead of on the
            // first click.
            listener = (HomeCardMenuListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling activity must implement HomeCardMenuOptionsListener");
        }

        Analytics.sendEventToAnalytics(getActivity(), String.format("%s-view-menu", analyticsLabel));

        return binding.getRoot();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared on every dismissal, including cancel and back, so the next show call goes
        // through.
        sShowing = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires the list implementation itself to be Serializable, or saving throws
        // ClassCastException.
        outState.putSerializable(KEY_MENU_ITEMS, (Serializable) menuItems);
        outState.putString(KEY_ANALYTICS_LABEL, analyticsLabel);
        outState.putSerializable(KEY_HIGHLIGHTED_OPTION, highlightedOption);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!sShowing) {
            super.show(manager, tag);
            // Set only after super.show returns.
            sShowing = true;
        }
    }

    // listeners + helper methods

    private void onMenuItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes menuItems directly, so the adapter must present the items in the
        // same order.
        onMenuItemSelected(menuItems.get(position));
    }

    private void onMenuItemSelected(BottomSheetMenuItem item) {
        listener.onMenuOptionSelected(item.getType());
        // The host is notified before the sheet is dismissed.
        dismiss();
    }

    private void scheduleCoachMark(DialogInterface listener) {
        // We have to show a tooltip (coach mark), but also we must use a delay because
        // the bottom sheet animation affects the position on the screen..
        Handler handler = new Handler();
        // When the delay ends, showCoachMark checks that the fragment still has an activity.
        handler.postDelayed(() -> showCoachMark(), 800);
    }

    private void showCoachMark() {
        final Context context = getActivity();

        if (context != null) {
            showCoachMarkTooltip(context);
        }
    }

    private void markCoachMarkShown() {
        coachMarkPending = false;
    }

    private void onCoachMarkTouch(View target, Context context, View tooltip, MotionEvent event) {
        // A tap outside the highlighted row counts as dismiss; a tap inside counts as click. With
        // the label "home", this gives "home-bottom-sheet-coach-mark-dismiss".
        boolean shouldInterceptTouch = UiUtils.tappedOutsideView(target, event);
        if (shouldInterceptTouch) {
            Analytics.sendEventToAnalytics(context, String.format("%s-coach-mark-dismiss", analyticsLabel + "-bottom-sheet"));
        } else {
            Analytics.sendEventToAnalytics(context, String.format("%s-coach-mark-click", analyticsLabel + "-bottom-sheet"));
        }
    }

    private void onCoachMarkClick(int itemPosition, Context context, View tooltip) {
        // "click" the menu item the tooltip points to
        final ListView list = binding.list;
        // Builds a fresh row for the position rather than using the on-screen row.
        // performItemClick routes through the list's click listener, so the host is notified and
        // the sheet is dismissed.
        View item = list.getAdapter().getView(itemPosition, null, null);
        long itemId = list.getAdapter().getItemId(itemPosition);
        list.performItemClick(item, itemPosition, itemId);
        Analytics.sendEventToAnalytics(context, String.format("%s-coach-mark-click", analyticsLabel + "-bottom-sheet"));
    }

    private void onCloseClick(View v) {
        Analytics.sendEventToAnalytics(getActivity(), String.format("%s-close-menu", analyticsLabel));
        dismiss();
    }

    private void restoreState(Bundle savedInstanceState) {
        menuItems = (List<BottomSheetMenuItem>) savedInstanceState.getSerializable(KEY_MENU_ITEMS);
        analyticsLabel = savedInstanceState.getString(KEY_ANALYTICS_LABEL);
        highlightedOption = (MenuType) savedInstanceState.getSerializable(KEY_HIGHLIGHTED_OPTION);
    }

    private void showCoachMarkTooltip(Context context) {
        if (!coachMarkPending) {
            // the coach mark state is not restored, so after a recreation nothing is shown
            return;
        }

        // find the matching option.
        int itemPosition = -1;
        // There is no break, so if several items share the type, the last one wins.
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).getType() == highlightedOption) {
                itemPosition = i;
            }
        }

        // -1 means no item has the highlighted type, and then nothing is shown or logged.
        if (itemPosition > -1) {

            // getChildAt indexes the rows currently laid out, so the adapter position is offset by
            // the first visible one. A row that is not laid out shows nothing.
            final View listItem = binding.list.getChildAt(itemPosition - binding.list.getFirstVisiblePosition());
            if (listItem == null) {
                return;
            }
            final TextView coachMarkTarget = listItem.findViewById(R.id.coachMarkTarget);

            final int index = itemPosition;
            TooltipBuilder.defaultTextTooltipBuilder(
                    context,
                    getString(R.string.menuCoachMark),
                    ArrowOrientation.BOTTOM
            ).setMarginVertical(8)
                    .setOnBalloonClickListener(c -> onCoachMarkClick(index, context, c))
                    .setOnBalloonOutsideTouchListener((v, event) -> onCoachMarkTouch(listItem, context, v, event))
                    .setOnBalloonDismissListener(() -> markCoachMarkShown())
                    .build().showAlignTop(coachMarkTarget);

            Analytics.sendEventToAnalytics(context, String.format("%s-coach-mark-shown", analyticsLabel + "-bottom-sheet"));
        }
    }

    /**
     * Factory method to create the fragment.
     * <p>
     *
     * @param analyticsLabel   label to show on reports
     * @param menuItems        list of menu items added to the panel
     * @param useCoachMark     whether the menu should display a highlight to one of the {@param menuItems}
     * @param highlightedItem  if coach mark is enabled, define which one of the menu items should be highlighted
     * @return the new instance
     */
    public static MenuBottomSheetFragment newInstance(
            String analyticsLabel,
            List<BottomSheetMenuItem> menuItems,
            boolean useCoachMark,
            MenuType highlightedItem
    ) {
        return new MenuBottomSheetFragment(analyticsLabel, menuItems, useCoachMark, highlightedItem);
    }

}
