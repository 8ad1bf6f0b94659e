package com.garbenor.migraineapp.view.widget;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * The menu of a buddy row or chat (R.menu.buddy_menu) that also tells whether it is showing, so
 * BuddyMenuHelper can dismiss an open one.
 */
public class BuddyPopupMenu extends PopupMenu {

    private boolean showing;

    public BuddyPopupMenu(Context context, View anchor) {
        super(context, anchor);
        setOnDismissListener(null);
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show() {
        super.show();
        showing = true;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(menu -> {
            showing = false;
            if (listener != null) {
                listener.onDismiss(menu);
            }
        });
    }
}
