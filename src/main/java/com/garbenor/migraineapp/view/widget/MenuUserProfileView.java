package com.garbenor.migraineapp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The user's row of the profile menu (profile_menu's menu_user_profile); its content comes from
 * the layout.
 */
public class MenuUserProfileView extends LinearLayout {

    public MenuUserProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
