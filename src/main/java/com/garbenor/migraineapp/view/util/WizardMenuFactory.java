/*
 * Builds the menu entries a wizard step can offer, each pairing a title string and an icon
 * drawable with the MenuType it is keyed by.
 */
package com.garbenor.migraineapp.view.util;

import app.resources.R;

import com.garbenor.migraineapp.view.adapter.MenuType;
import com.garbenor.migraineapp.view.model.BottomSheetMenuItem;

import java.util.EnumMap;
import java.util.Map;

/**
 * The entries a wizard step's menu can offer, one per MenuType; each step picks its own with
 * getMenuTypes.
 */
public final class WizardMenuFactory {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private WizardMenuFactory() {
    }

    public static Map<MenuType, BottomSheetMenuItem> getDefaultWizardOptions() {
        // An EnumMap iterates in MenuType declaration order, not in insertion order. Each call
        // builds a new map, so a caller can remove entries without affecting other callers.
        Map<MenuType, BottomSheetMenuItem> options = new EnumMap<>(MenuType.class);
        options.put(MenuType.HIDE, new BottomSheetMenuItem(R.string.resId_hidePanelIcon, R.drawable.menu_hide_icon, MenuType.HIDE));
        options.put(MenuType.UNHIDE, new BottomSheetMenuItem(R.string.resId_unhidePanelIcon, R.drawable.menu_unhide_icon, MenuType.UNHIDE));
        options.put(MenuType.ADD_ITEM, new BottomSheetMenuItem(R.string.add_item_dialog_title, R.drawable.icon_add, MenuType.ADD_ITEM));
        options.put(MenuType.ARRANGE_ITEMS, new BottomSheetMenuItem(R.string.arrange_mode_title, R.drawable.menu_icon, MenuType.ARRANGE_ITEMS));
        options.put(MenuType.REMOVE_ITEMS, new BottomSheetMenuItem(R.string.menu_remove_items, R.drawable.icon_remove, MenuType.REMOVE_ITEMS));
        options.put(MenuType.INFORMATION, new BottomSheetMenuItem(R.string.menu_information, R.drawable.menu_information_icon, MenuType.INFORMATION));
        return options;
    }
}
