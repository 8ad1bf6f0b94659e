/*
 * Holds the name, icon, colors and action callback for one drawer row; the constructors differ
 * only in which color defaults they apply.
 */
package com.garbenor.migraineapp.view.model;

import resources.R;

/**
 * This is the data class for individual item in the drawer in the app.
 */
public class DrawerItem {
    private String itemName;
    private int imageId;
    /**
     * Color resource id, not a resolved color value.
     */
    private int textColor;
    /**
     * Nullable color resource id for the icon.
     */
    private Integer drawableTint;
    private OnActionListener onActionListener;

    /**
     * Leaves name, listener and tint null and the text color 0, so every field is filled through
     * setters.
     */
    public DrawerItem() {
        super();
        this.itemName = null;
        this.imageId = 0;
        this.textColor = 0;
        this.drawableTint = null;
    }

    /**
     * Text and tint both default to R.color.JetBlack.
     */
    public DrawerItem(String name, int imageId, OnActionListener onActionListener) {
        super();
        this.itemName = name;
        this.imageId = imageId;
        this.onActionListener = onActionListener;
        this.textColor = R.color.JetBlack;
        this.drawableTint = R.color.JetBlack;
    }

    /**
     * The caller sets the tint, which may be null; text stays R.color.JetBlack.
     */
    public DrawerItem(String name, int imageId, OnActionListener onActionListener, Integer drawableTint) {
        super();
        this.itemName = name;
        this.imageId = imageId;
        this.onActionListener = onActionListener;
        this.textColor = R.color.JetBlack;
        this.drawableTint = drawableTint;
    }

    public Integer getDrawableTint() {
        return drawableTint;
    }

    public int getImageId() {
        return imageId;
    }

    public String getItemName() {
        return itemName;
    }

    public OnActionListener getOnActionListener() {
        return onActionListener;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setDrawableTint(Integer drawableTint) {
        this.drawableTint = drawableTint;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Called with the item itself, so one listener can serve several rows.
     */
    public interface OnActionListener {
        public void onSelect(DrawerItem drawerItem);
    }
}
