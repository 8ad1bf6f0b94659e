/*
 * Serializable bottom sheet menu entry holding a label string resource id, an icon resource id and
 * its MenuType.
 */
package com.garbenor.migraineapp.view.model;

import com.garbenor.migraineapp.view.adapter.MenuType;

import java.io.Serializable;

public class BottomSheetMenuItem implements Serializable {
    private int labelResId;
    private int iconResId;
    private MenuType type;

    public BottomSheetMenuItem(int labelResId, int iconResId, MenuType type) {
        this.labelResId = labelResId;
        this.iconResId = iconResId;
        this.type = type;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * Returns the string resource id, not resolved text; it needs a Context to become a label.
     */
    public int getLabel() {
        return labelResId;
    }

    public MenuType getType() {
        return type;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setLabel(int labelResId) {
        this.labelResId = labelResId;
    }

    public void setType(MenuType type) {
        this.type = type;
    }
}
