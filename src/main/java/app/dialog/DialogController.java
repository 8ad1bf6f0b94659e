package app.dialog;

import androidx.fragment.app.FragmentManager;

/**
 * What a dialog's content items may ask of the dialog that holds them: the FragmentManager for
 * fragments they add, and closing the dialog. ActionDialogFragment names these getChildManager and
 * dismissDialog, ActionSheetFragment getSheetFragmentManager and dismissSheet; each pair is one
 * call under two names, so an implementation overrides one name of each pair.
 */
public interface DialogController {

    default FragmentManager getChildManager() {
        return getSheetFragmentManager();
    }

    default FragmentManager getSheetFragmentManager() {
        return getChildManager();
    }

    default void dismissDialog() {
        dismissSheet();
    }

    default void dismissSheet() {
        dismissDialog();
    }
}
