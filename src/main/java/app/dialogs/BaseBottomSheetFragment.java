/*
 * Gives every bottom sheet built on it a shared look and an opening height. onCreate applies the
 * normal style with the app's bottom sheet theme, and onCreateDialog dims the background to 0.3
 * and sets the window animation. onStart sets the peek height to the full display height, using
 * the view that the subclass returns from getContentView.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.resources.R;

public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = BottomSheetDialogFragment.STYLE_NORMAL;
        int theme = R.style.bottomSheetDialogTheme;
        setStyle(style, theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setDimAmount(0.3f);
            dialog.getWindow().setWindowAnimations(R.style.bottomSheetAnimation);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, after the content view exists. The parent of the content view is the
        // view that holds the sheet behavior, and setting its peek height to the screen height
        // makes the collapsed sheet as tall as the display.
        View view = getContentView();
        if (view != null) {
            View parent = (View) view.getParent();
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(parent);
            if (behavior != null) {
                behavior.setPeekHeight(getContext().getResources().getDisplayMetrics().heightPixels);
            }
        }
    }

    public abstract View getContentView();

}
