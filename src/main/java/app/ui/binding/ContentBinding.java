/*
 * Gives typed access to the six required children of the tab_content layout, whose root is a
 * FrameLayout. Inflation runs through the two inflate forms into bind. bind looks the children up
 * one at a time, and the first one it cannot find ends the lookup with a NullPointerException
 * naming that id. A layout edit that renames or drops any of them therefore fails as soon as the
 * screen binds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

/**
 * Binding for tab_content: the tab content included by TabPagerBinding, with its title, back area
 * and action bar icons.
 */
public final class ContentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout relative;

  @NonNull
  public final TextView text;

  @NonNull
  public final ImageView eventJournalActionBarAdvancedExportIcon;

  @NonNull
  public final ImageView eventJournalActionBarExportIcon;

  @NonNull
  public final ImageView imActionbarImageSleep;

  @NonNull
  public final ImageView imActionbarImageSleepInfo;

  private ContentBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout relative,
      @NonNull TextView text, @NonNull ImageView eventJournalActionBarAdvancedExportIcon,
      @NonNull ImageView eventJournalActionBarExportIcon, @NonNull ImageView imActionbarImageSleep,
      @NonNull ImageView imActionbarImageSleepInfo) {
    this.rootView = rootView;
    this.relative = relative;
    this.text = text;
    this.eventJournalActionBarAdvancedExportIcon = eventJournalActionBarAdvancedExportIcon;
    this.eventJournalActionBarExportIcon = eventJournalActionBarExportIcon;
    this.imActionbarImageSleep = imActionbarImageSleep;
    this.imActionbarImageSleepInfo = imActionbarImageSleepInfo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores the layout_ attributes on the layout's root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout's root rather than the parent;
    // when asked, it is attached by hand below.
    View root = inflater.inflate(R.layout.tab_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so when a break leaves this block, id still holds the view that
    // was not found. Example: if relative and text are found but the advanced export icon is not,
    // the message names event_journal_action_bar_advanced_export_icon, and the later icons are
    // never looked up.
    missingId: {
      id = R.id.relative;
      RelativeLayout relative = ViewBindings.findChildViewById(rootView, id);
      if (relative == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.event_journal_action_bar_advanced_export_icon;
      ImageView eventJournalActionBarAdvancedExportIcon = ViewBindings.findChildViewById(rootView, id);
      if (eventJournalActionBarAdvancedExportIcon == null) {
        break missingId;
      }

      id = R.id.event_journal_action_bar_export_icon;
      ImageView eventJournalActionBarExportIcon = ViewBindings.findChildViewById(rootView, id);
      if (eventJournalActionBarExportIcon == null) {
        break missingId;
      }

      id = R.id.im_actionbar_image_sleep;
      ImageView imActionbarImageSleep = ViewBindings.findChildViewById(rootView, id);
      if (imActionbarImageSleep == null) {
        break missingId;
      }

      id = R.id.im_actionbar_image_sleep_info;
      ImageView imActionbarImageSleepInfo = ViewBindings.findChildViewById(rootView, id);
      if (imActionbarImageSleepInfo == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; any other root throws
      // ClassCastException here.
      return new ContentBinding((FrameLayout) rootView, relative, text,
          eventJournalActionBarAdvancedExportIcon, eventJournalActionBarExportIcon,
          imActionbarImageSleep, imActionbarImageSleepInfo);
    }
    // getResourceName gives the full package:type/entry name of the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
