/*
 * Shows patient-customizable items in a three-column grid and handles taps on them, choosing
 * between plain selection and the add, remove and arrange modes. Taps reach onItemClick through
 * the adapter listeners, and setMode resets the previous mode before switching: ADD opens an input
 * dialog, EDIT installs a long-click remover, and ARRANGE snapshots the order and enables drag.
 * New items are checked through the controller on a background task, and reordered lists are
 * passed to controller.convert when a drag ends. Selection changes are reported to the listener.
 * setItemAdapter, setController and setListener must be called before any mode change or click,
 * because the mode code uses the adapter directly.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.NamedPatientCustomizableAdapter;

import analytics.Analytics;

import app.listener.CategoryInputListener;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.util.PatientParamsValidator;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.migraineapp.view.adapter.MenuType;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableCategory;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters;
import com.garbenor.service.migraine.MigraineService;

import java.util.ArrayList;
import java.util.List;

import resources.R;

import services.common.ValidatedEntity;
import services.migraine.NamedPatientCustomizable;

import toast.ToastUtils;

public class OptionsView<T extends NamedPatientCustomizable<T>> extends LinearLayout implements View.OnClickListener {

    /**
     * The current interaction mode. setMode changes it, and only NONE lets regular items be
     * selected.
     */
    private OptionsViewMode mode = OptionsViewMode.NONE;

    private NamedPatientCustomizableAdapter itemAdapter;

    private ItemTouchHelper itemTouchHelper;

    private PatientCustomizableListener listener;

    private PatientCustomizableRepository controller;

    /**
     * When false, selecting any item clears every other selection. When true, selecting a regular
     * item only clears "none" items.
     */
    private boolean allowMultiSelect;

    /**
     * The add-item dialog opened in ADD mode. It is dismissed whenever the state is reset or a new
     * item is saved.
     */
    private Dialog dialog;

    private RecyclerView recyclerView;
    /**
     * A snapshot of the non-special items' entities, taken in their order when ARRANGE mode
     * starts. clearArrangeBackup passes it to controller.convert.
     */
    private ArrayList arrangeBackup;

    public boolean isArrangeMode() {
        return mode == OptionsViewMode.ARRANGE;
    }

    protected void onItemLongClick(NamedPatientCustomizableItem item) {
    }

    protected void onItemAdded(NamedPatientCustomizableItem item) {
    }

    /**
     * Installed on the RecyclerView only while a drag is running. When the finger lifts or the
     * gesture is cancelled, the new order is saved. It returns false so the RecyclerView and
     * ItemTouchHelper still receive every event.
     */
    private boolean onArrangeTouch(View v, MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sendAnalytics("%s-item-rearranged");
                saveArrangement();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Called on a long click in ARRANGE mode. An item that does not support arrangement gets a
     * toast and true is returned without dragging. Otherwise the drag starts, the touch listener
     * waits for the release, and false is returned.
     */
    private boolean startArrangeDrag(int position) {
        NamedPatientCustomizableItem item = itemAdapter.getItemAt(position);
        if (!item.supportsArrangement()) {
            ToastUtils.getToastInstance(getContext(), R.string.arrange_not_supported, Toast.LENGTH_SHORT).show();
            return true;
        }
        itemTouchHelper.startDrag(this.recyclerView.findViewHolderForAdapterPosition(position));
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            return onArrangeTouch(view, motionEvent);
        });

        return false;
    }

    /**
     * Used as the ItemTouchHelper move callback. The swap happens only when both the dragged item
     * and the target support arrangement, so special items keep their slots and the drag stops
     * there.
     */
    private boolean moveItem(int fromPosition, int toPosition) {
        NamedPatientCustomizableItem fromItem = itemAdapter.getItemAt(fromPosition);
        NamedPatientCustomizableItem toItem = itemAdapter.getItemAt(toPosition);
        if (fromItem.supportsArrangement() && toItem.supportsArrangement()) {
            itemAdapter.moveItem(fromPosition, toPosition);
            return true;
        }
        return false;
    }

    /**
     * Detaches the drag touch listener first, so it fires once per drag. Nothing is saved unless
     * at least one item is dirty. On the first dirty item, the whole list of non-special entities
     * in adapter order is sent to controller.convert in one call, and every dirty flag is cleared.
     * The break stops that work from repeating for later dirty items.
     */
    private void saveArrangement() {
        recyclerView.setOnTouchListener(null);

        for (int i = 0; i < itemAdapter.getItemCount(); i++) {
            NamedPatientCustomizableItem item = itemAdapter.getItemAt(i);
            if (item.isDirty()) {
                List<NamedPatientCustomizableItem> customizableItems = new ArrayList<>();
                for (int j = 0; j < itemAdapter.getItemCount(); j++) {
                    NamedPatientCustomizableItem customizableItem =
                            itemAdapter.getItemAt(j);
                    if (!customizableItem.isSpecialItem()) {
                        customizableItems.add(customizableItem);
                    }
                }
                List<NamedPatientCustomizable> entities = new ArrayList<>(customizableItems.size());
                for (int k = 0; k < customizableItems.size(); k++) {
                    entities.add(customizableItems.get(k).getItem());
                }
                controller.convert(entities);
                for (int j = 0; j < itemAdapter.getItemCount(); j++) {
                    itemAdapter.getItemAt(j).setDirty(false);
                }
                itemAdapter.notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * Special items switch modes, and a second tap on the same one toggles back to NONE inside
     * setMode. Regular items respond only in NONE mode. Example with multi-select on: tapping
     * unselected item A selects it, deselects any selected "none" item and reports A via onEdited.
     * Tapping A again reports onDeleted instead.
     */
    protected void onItemClick(NamedPatientCustomizableItem item) {
        if (item.isAddItem()) {
            sendAnalytics("%s-click-add-item");
            setMode(OptionsViewMode.ADD);
        } else if (item.isRemoveItem()) {
            sendAnalytics("%s-click-remove-item");
            setMode(OptionsViewMode.EDIT);
            // isInEditMode is false here when the tap toggled EDIT off, so the remove item shows
            // as unselected.
            item.setSelected(isInEditMode());
            itemAdapter.notifyDataSetChanged();
        } else if (item.isArrangeItem()) {
            sendAnalytics("%s-click-arrange-item");
            setMode(OptionsViewMode.ARRANGE);
            item.setSelected(isArrangeMode());
            itemAdapter.notifyDataSetChanged();
        } else if (mode == OptionsViewMode.NONE) {
            boolean noneItem = item.isNoneItem();
            item.setSelected(!item.isSelected());
            if (item.isSelected()) {
                if (noneItem) {
                    sendAnalytics("%s-click-none-item");
                }

                if (!noneItem && allowMultiSelect) {
                    deselectNoneItems();
                } else {
                    item.setSelected(true);
                    deselectOthers(item);
                }
                getListener().onEdited(item.getItem());
            } else {
                getListener().onDeleted(item.getItem());
            }

            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses equals to skip the tapped item. Each other selected item is reported through onDeleted.
     */
    private void deselectOthers(NamedPatientCustomizableItem item) {
        for (int i = 0; i < itemAdapter.getItemCount(); i++) {
            NamedPatientCustomizableItem otherItem = itemAdapter.getItemAt(i);
            if (otherItem.isSelected() && !otherItem.equals(item)) {
                deselectItem(otherItem);
            }
        }
    }

    /**
     * Runs before every mode switch. It closes the dialog, removes the long-click and drag
     * listeners, clears the highlight on the remove and arrange items, and puts the wizard
     * activity back to NONE.
     */
    protected void resetState() {
        dismissCurrentDialog();
        clearRemoval();
        clearArrangement();
        resetWizardMode();
    }

    /**
     * Does nothing when no snapshot exists or the snapshot is empty. After handing the snapshot to
     * the controller it drops it, so a second call has no effect.
     */
    public void clearArrangeBackup() {
        if (arrangeBackup != null && !arrangeBackup.isEmpty()) {
            controller.convert(arrangeBackup);
            arrangeBackup.clear();
            arrangeBackup = null;
        }
    }

    /**
     * Only the selected flag is cleared here, with no listener call, because the arrange item is a
     * mode toggle rather than a real selection.
     */
    private void deselectArrangeItems() {
        for (int i = 0; i < itemAdapter.getItemCount(); i++) {
            NamedPatientCustomizableItem item = itemAdapter.getItemAt(i);
            if (item.isArrangeItem() && item.isSelected()) {
                item.setSelected(false);
            }
        }
        itemAdapter.notifyDataSetChanged();
    }

    private void deselectRemoveItems() {
        for (int i = 0; i < itemAdapter.getItemCount(); i++) {
            NamedPatientCustomizableItem item = itemAdapter.getItemAt(i);
            if (item.isRemoveItem() && item.isSelected()) {
                item.setSelected(false);
            }
        }
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the item selected again and reports it through onEdited. RemoveItemTask calls this
     * when removing an item that had been selected fails.
     */
    protected void restoreItem(NamedPatientCustomizableItem item) {
        item.setSelected(true);
        getListener().onEdited(item.getItem());
    }

    /**
     * The context must be a FragmentActivity. Closing the dialog returns the view to NONE. A name
     * equal to the reserved item name, compared without case, gets an error toast, and any other
     * name is saved and selected.
     */
    protected Dialog createAddDialog() {
        return DialogUtils.showCategoryInputDialog((FragmentActivity) getContext(),
                                                   controller.getEntityClass(),
                                                   getContext().getString(R.string.add_item_dialog_title),
                                                   getContext().getString(R.string.add_item_dialog_hint),
                                                   getContext().getString(R.string.add_item_dialog_button), true,
                                                   new CategoryInputListener() {

            @Override
            public void onCategoryEntered(String value, String category) {
                sendAnalytics("%s-add-item-dialog-click-ok");

                NamedPatientCustomizableParameters tag = new NamedPatientCustomizableParameters();
                tag.setName(value);
                tag.setCategory(category);

                if (value.equalsIgnoreCase(getContext().getString(R.string.reserved_item_name))) {

                    String message = getContext().getString(R.string.reserved_item_name_error, value);
                    ToastUtils.getToastInstance(MainApplication.getContext(), message, Toast.LENGTH_SHORT)
                            .show();

                } else {

                    saveNewItem(tag, true);

                }

            }

            @Override
            public void onDismiss() {
                setMode(OptionsViewMode.NONE);
            }

        });

    }

    protected void deselectAllItems() {
        for (int i = 0; i < itemAdapter.getItemCount(); i++) {
            NamedPatientCustomizableItem item = itemAdapter.getItemAt(i);
            if (item.isSelected()) {
                deselectItem(item);
            }
        }
    }

    /**
     * Unlike the arrange and remove helpers, this reports the change through onDeleted, so the
     * listener's selection stays in step with the flags.
     */
    protected void deselectItem(NamedPatientCustomizableItem item) {
        item.setSelected(false);
        getListener().onDeleted(item.getItem());
    }

    protected void deselectNoneItems() {
        for (int i = 0; i < itemAdapter.getItemCount(); i++) {
            NamedPatientCustomizableItem item = itemAdapter.getItemAt(i);
            if (item.isNoneItem() && item.isSelected()) {
                deselectItem(item);
            }
        }
    }

    /**
     * These getters fail fast with IllegalStateException when the matching setter has not been
     * called.
     */
    protected PatientCustomizableRepository getController() {
        if (controller == null) {
            throw new IllegalStateException("OptionsViewController is not set");
        }
        return controller;
    }

    /**
     * 0 is used as the image id when a new item has no category. Subclasses can supply a real
     * drawable.
     */
    protected int getDefaultImageIdForNewItem() {
        return 0;
    }

    public String getDeletionText() {
        return this.getContext().getResources().getString(R.string.item_deletion_text);
    }

    protected NamedPatientCustomizableAdapter getItemAdapter() {
        if (itemAdapter == null) {
            throw new IllegalStateException("NamedPatientCustomizableItemAdapter is not set");
        }
        return itemAdapter;
    }

    protected PatientCustomizableListener getListener() {
        if (listener == null) {
            throw new IllegalStateException("OptionsViewListener is not set");
        }
        return listener;
    }

    public OptionsViewMode getMode() {
        return mode;
    }

    /**
     * Overrides View.isInEditMode so that it reports whether the view is in EDIT (remove) mode.
     * RemoveItemClickListener uses it as well.
     */
    @Override
    public boolean isInEditMode() {
        return mode == OptionsViewMode.EDIT;
    }

    /**
     * The parameters are checked on the UI thread first, and nothing runs if the check fails. The
     * controller validates in the background while a progress dialog is shown. The result is
     * handled on success, and an exception goes to the listener's onError2 with the typed name.
     */
    protected void saveNewItem(final NamedPatientCustomizableParameters parameters, final boolean select) {
        if (PatientParamsValidator.validateNamedPatientCustomizableParams(getContext(), parameters)) {

            final String  name     = parameters.getName();
            final String  category = parameters.getCategory();
            final Activity activity = (Activity) getContext();
            ProgressDialogTask<Void, ValidatedEntity<NamedPatientCustomizable<T>>> task = new ProgressDialogTask<Void, ValidatedEntity<NamedPatientCustomizable<T>>>(activity) {

                @Override
                protected ValidatedEntity doInBackground2(Void... arg) {
                    return getController().validate(parameters);
                }

                protected void onEntitySaved(ValidatedEntity<NamedPatientCustomizable<T>> createdEntity) {
                    if (createdEntity.isValid()) {
                        int image = getDefaultImageIdForNewItem();
                        // A category overrides the default image with the category's resource.
                        // getValueOf must recognise the category string.
                        if (category != null) {
                            createdEntity.getEntity().setCategory(category);
                            image = NamedPatientCustomizableCategory.getValueOf(category).getResourceId();
                        }

                        NamedPatientCustomizableItem newItem = itemAdapter.createItem(image, false,
                                                                                      createdEntity.getEntity());
                        if (!allowMultiSelect) {
                            deselectAllItems();
                        } else {
                            deselectNoneItems();
                        }
                        // The new item is inserted before the first add or remove item, or
                        // appended when there is neither. Example: [A, B, Add, Remove] gives index
                        // 2, so the new item lands between B and Add.
                        int firstSpecialItemIndex = itemAdapter.getItemCount();
                        for (int i = 0; i < itemAdapter.getItemCount(); i++) {
                            NamedPatientCustomizableItem item = itemAdapter.getItemAt(i);
                            if (item.isAddItem() || item.isRemoveItem()) {
                                firstSpecialItemIndex = i;
                                break;
                            }
                        }
                        itemAdapter.addItemAt(firstSpecialItemIndex, newItem);
                        OptionsView.this.getListener().onSaved(createdEntity.getEntity());
                        itemAdapter.notifyDataSetChanged();

                        if (select) {
                            newItem.setSelected(true);
                            OptionsView.this.getListener().onEdited(createdEntity.getEntity());
                        }

                        OptionsView.dismissDialog(OptionsView.this.dialog);
                        onItemAdded(newItem);

                    } else {
                        // An invalid entity leaves the dialog open and shows all its error
                        // messages.
                        ToastUtils.getToastInstance(activity, createdEntity.getAllErrorMessages(), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                protected void onSuccess(ValidatedEntity<NamedPatientCustomizable<T>> createdEntity) {
                    onEntitySaved(createdEntity);
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    OptionsView.this.getListener().onError2(e, name);
                }

            };

            task.setShowProgressDialog(true);
            task.executeOnExecutor(MigraineService.EXECUTOR);
        }
    }

    /**
     * The message must contain one %s, which is filled with the wizard step name or the context's
     * simple class name. Example: "%s-click-add-item" on a step named "triggers" becomes
     * "triggers-click-add-item".
     */
    protected void sendAnalytics(String message) {
        String eventMessage;
        if (getContext() instanceof BaseWizardStepActivity) {
            eventMessage = String.format(message, ((BaseWizardStepActivity) getContext()).getStepName());
        } else {
            eventMessage = String.format(message, getContext().getClass().getSimpleName());
        }
        Analytics.sendEventToAnalytics(getContext(), eventMessage);
    }

    /**
     * Asking for the mode already active toggles back to NONE. For example, calling ARRANGE while
     * in ARRANGE resets and ends in NONE. The state is always reset before the new mode is stored,
     * so the old mode's listeners are gone. It returns false only for a mode with no case, such as
     * CATCH.
     */
    public boolean setMode(OptionsViewMode mode) {
        if (this.mode == mode) {
            mode = OptionsViewMode.NONE;
        }
        resetState();
        this.mode = mode;

        switch (this.mode) {
            case NONE:
                return true;
            case ADD:
                dialog = createAddDialog();
                return true;
            case EDIT:
                setRemoveListener();
                return true;
            case ARRANGE:
                // Any earlier snapshot is dropped before the current non-special items are
                // recorded in their displayed order.
                if(arrangeBackup != null) {
                    arrangeBackup.clear();
                    arrangeBackup = null;
                }
                arrangeBackup = new ArrayList<>();
                for(int i=0; i<itemAdapter.getItemCount(); i++) {
                    NamedPatientCustomizableItem item = itemAdapter.getItemAt(i);
                    if(!item.isSpecialItem()) {
                        arrangeBackup.add(item.getItem());
                    }
                }
                attachListeners();
                return true;
            default:
                return false;
        }
    }

    private static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Long clicks start drags, and the shared ItemTouchHelper is attached only now, so dragging is
     * possible only in ARRANGE mode.
     */
    private void attachListeners() {
        itemAdapter.setItemLongClickListener((position) -> {
            return startArrangeDrag(position);
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public void clearArrangement() {
        recyclerView.setOnTouchListener(null);
        itemAdapter.setItemLongClickListener(null);
        deselectArrangeItems();
    }

    /**
     * The helper is built once in initView and reused. moveItem decides whether each move is
     * allowed.
     */
    private void createItemTouchHelper() {
        itemTouchHelper = new ItemTouchHelper(new DragSwipeCallback(
                (fromPosition, toPosition) -> moveItem(fromPosition, toPosition)));
    }

    public void clearRemoval() {
        itemAdapter.setItemLongClickListener(null);
        deselectRemoveItems();
    }

    public void dismissCurrentDialog() {
        dismissDialog(dialog);
    }

    private void setRemoveListener() {
        itemAdapter.setItemLongClickListener(new RemoveItemClickListener(this));
    }

    /**
     * Returns the first add, arrange or remove item that matches the mode, or null for modes
     * without such an item, such as NONE.
     */
    private NamedPatientCustomizableItem findItemForMode(OptionsViewMode mode) {
        int count = getItemAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            NamedPatientCustomizableItem item = getItemAdapter().getItemAt(i);
            if ((item.isAddItem() && mode == OptionsViewMode.ADD) ||
                    (item.isArrangeItem() && mode == OptionsViewMode.ARRANGE) ||
                    (item.isRemoveItem() && mode == OptionsViewMode.EDIT)) {
                return item;
            }
        }
        return null;
    }

    String getStringWithArgs(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    /**
     * Enters the mode by simulating a tap on its special item. It does nothing if the adapter has
     * no such item.
     */
    private void handleMode(OptionsViewMode mode) {
        NamedPatientCustomizableItem item = findItemForMode(mode);
        if (item != null) {
            onItemClick(item);
        }
    }

    /**
     * Returns -1 for modes that have no title.
     */
    protected int getModeTitleResId(OptionsViewMode mode) {
        switch (mode) {
            case ARRANGE:
                return R.string.arrange_mode_title;
            case EDIT:
                return R.string.edit_mode_title;
            default:
                return -1;
        }
    }

    /**
     * The layout is inflated directly into this LinearLayout. All four item animations take 200
     * ms, and the grid has three columns.
     */
    private void initView(Context context) {
        View rootView = LayoutInflater.from(context)
                                      .inflate(R.layout.options_view, this, true);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setAddDuration(200);
            itemAnimator.setRemoveDuration(200);
            itemAnimator.setMoveDuration(200);
            itemAnimator.setChangeDuration(200);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        createItemTouchHelper();
    }

    public OptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Only OptionsWizardStepActivity hosts are updated. Other contexts are left alone.
     */
    private void resetWizardMode() {
        if (getContext() instanceof OptionsWizardStepActivity) {
            ((OptionsWizardStepActivity) getContext()).setViewMode(OptionsViewMode.NONE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void setAllowMultiSelect(boolean allowMultiSelect) {
        this.allowMultiSelect = allowMultiSelect;
    }

    public void setController(PatientCustomizableRepository controller) {
        this.controller = controller;
    }

    /**
     * Must be called before any mode change or click, since most methods use itemAdapter without a
     * null check.
     */
    public void setItemAdapter(NamedPatientCustomizableAdapter itemAdapter) {
        this.itemAdapter = itemAdapter;

        recyclerView.setAdapter(this.itemAdapter);
        attachAdapterListeners();
    }

    protected void attachAdapterListeners() {
        this.itemAdapter.setItemClickListener((item) -> {
            onItemClick((NamedPatientCustomizableItem) item);
        });
        this.itemAdapter.setActionListener((item) -> {
            onItemLongClick((NamedPatientCustomizableItem) item);
        });
    }

    public void setListener(PatientCustomizableListener listener) {
        this.listener = listener;
    }

    public void setRootLayout(ViewGroup rootView) {
    }

    /**
     * The add entry goes through handleMode and the add item's tap path. Arrange and remove call
     * setMode directly, so choosing the same entry twice toggles back to NONE.
     */
    protected void onMenuItemSelected(MenuType type) {
        OptionsViewMode mode = null;
        if (type == MenuType.ADD_ITEM) {
            sendAnalytics("%s-click-menu-add-item");
            mode = OptionsViewMode.ADD;
        } else if (type == MenuType.ARRANGE_ITEMS) {
            sendAnalytics("%s-click-menu-arrange-item");
            setMode(OptionsViewMode.ARRANGE);
            itemAdapter.notifyDataSetChanged();
        } else if (type == MenuType.REMOVE_ITEMS) {
            sendAnalytics("%s-click-menu-remove-item");
            setMode(OptionsViewMode.EDIT);
            itemAdapter.notifyDataSetChanged();
        }
        if (mode != null) {
            handleMode(mode);
        }
    }

}
