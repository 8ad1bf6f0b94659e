/*
 * An in-app browser screen for a custom bot buddy, with a menu button for buddy actions.
 * createStartIntentWithUrl stores the buddy in a static field instead of the intent, and puts the
 * url, title and clearCache values in as extras. setupUI shows the menu button only when
 * BuddyMenuHelper allows a menu for that buddy. Each menu click rebuilds the menu and hands the
 * chosen action to BuddyMenuHelper with an analytics label.
 */
package com.garbenor.migraineapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.resources.R;
import toast.ToastUtils;

import com.garbenor.migraineapp.util.BuddyMenuHelper;
import com.garbenor.migraineapp.view.model.BuddyItem;
import com.garbenor.migraineapp.view.widget.BuddyPopupMenu;
import com.garbenor.service.buddy.CustomBuddyBotBuddy;

public class CustomBuddyActivity extends MBInAppBrowserActivity {

  /**
   * Static and shared by every instance; it holds whichever buddy was passed to the most recent
   * createStartIntentWithUrl call.
   */
  private static CustomBuddyBotBuddy buddy;

  private BuddyPopupMenu buddyMenu;
  private ImageView menuButton;

  public static Intent createStartIntentWithUrl(
      Context context, CustomBuddyBotBuddy buddy, String url, String title, boolean clearCache) {
    CustomBuddyActivity.buddy = buddy;
    Intent intent = new Intent(context, CustomBuddyActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("title", title);
    intent.putExtra("clearCache", clearCache);
    // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void setupUI() {
    super.setupUI();
    // updateMenuButton uses menuButton, so this lookup must come first.
    menuButton = findViewById(R.id.menuButtonId);
    menuButton.setImageResource(R.drawable.menuIcon);
    updateMenuButton();
  }

  private void updateMenuButton() {
    // A BuddyItem is rebuilt from the static buddy on each call.
    final BuddyItem item = new BuddyItem(buddy);
    if (!BuddyMenuHelper.shouldShowMenu(item)) {
      // INVISIBLE keeps the button's space in the layout, where GONE would free it.
      menuButton.setVisibility(View.INVISIBLE);
      return;
    }
    menuButton.setVisibility(View.VISIBLE);
    menuButton.setOnClickListener(v -> showBuddyMenu(item, v));
  }

  private void showBuddyMenu(final BuddyItem buddyItem, View anchorView) {
    // A new popup menu is built on every click, anchored to the tapped button.
    buddyMenu = BuddyMenuHelper.getBuddyMenu(this, anchorView);
    buddyMenu.setOnMenuItemClickListener(item -> onMenuItemSelected(buddyItem, item));
    // The visibility toggles run after the menu is built and before it is shown.
    BuddyMenuHelper.toggleMenuItemVisibility(buddyItem);
    BuddyMenuHelper.togglePushConfigItem(buddyItem);
    buddyMenu.show();
  }

  /**
   * Returns true for any item, including ids not matched below.
   */
  private boolean onMenuItemSelected(BuddyItem buddyItem, MenuItem item) {
    if (item.getItemId() == R.id.menu_unfriend) {
      BuddyMenuHelper.handleUnFriend(buddyItem, "custom-buddy-chat-click-menu-unfriend");
    } else if (item.getItemId() == R.id.menu_invite) {
      BuddyMenuHelper.handleInviteItem(buddyItem, "custom-buddy-chat-click-menu-invite");
    } else if (item.getItemId() == R.id.menu_push_config) {
      BuddyMenuHelper.handleUpdatePushConfigItem(buddyItem, "custom-buddy-chat-click-menu");
    } else if (item.getItemId() == R.id.menu_unblock) {
      // The callback shows a success toast with the returned message formatted in, or a failure
      // toast. It returns null to satisfy the callback's return type.
      BuddyMenuHelper.handleUnblockUser(
          buddyItem,
          "buddy-chat-click-menu-unblock",
          (success, message) -> {
            if (success) {
              ToastUtils.getToastInstance(
                      this,
                      getString(R.string.unblockSuccessMessage, message),
                      Toast.LENGTH_SHORT)
                  .show();
            } else {
              ToastUtils.getToastInstance(this, R.string.unblockFailedMessage, Toast.LENGTH_SHORT)
                  .show();
            }
            return null;
          });
    }
    return true;
  }
}
