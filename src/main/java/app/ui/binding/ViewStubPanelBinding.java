/*
 * Binds the view_stub_panel layout, which has a RelativeLayout root. bind finds panel_title and
 * then motion_top, which it wraps with MotionLayoutBinding.bind. It then finds progress_bar,
 * wrapping it with ProgressOverlayBinding.bind, and finally view_stub_template as a ViewStub. The
 * body field is the root itself. A missing child raises a NullPointerException that names its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class ViewStubPanelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Set to the same object as rootView, since bind passes the root for both.
   */
  @NonNull
  public final RelativeLayout body;

  @NonNull
  public final MotionLayoutBinding motionTop;

  @NonNull
  public final ProgressOverlayBinding progressBar;

  @NonNull
  public final TextView titleText;

  /**
   * Refers to the stub itself. When a ViewStub is inflated, it replaces itself in its parent, so
   * this reference does not point to the content the stub later inflates.
   */
  @NonNull
  public final ViewStub viewStubTemplate;

  private ViewStubPanelBinding(@NonNull RelativeLayout rootView, @NonNull TextView titleText,
      @NonNull MotionLayoutBinding motionTop, @NonNull ProgressOverlayBinding progressBar,
      @NonNull ViewStub viewStubTemplate, @NonNull RelativeLayout body) {
    this.rootView = rootView;
    this.body = body;
    this.motionTop = motionTop;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.viewStubTemplate = viewStubTemplate;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStubPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStubPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because the root is added to it by
    // hand after inflating with attachToRoot false.
    View root = inflater.inflate(R.layout.view_stub_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewStubPanelBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the error can name the missing view.
    int id;
    // Each lookup sets id first, so the throw after this block names the first missing view among
    // panel_title, motion_top, progress_bar and view_stub_template.
    missingId: {
      id = R.id.panel_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.motion_top;
      View motionTop = ViewBindings.findChildViewById(rootView, id);
      if (motionTop == null) {
        break missingId;
      }
      // The nested bind runs as soon as motion_top is found, so any exception from it leaves this
      // method before progress_bar is looked up.
      MotionLayoutBinding binding_motionTop = MotionLayoutBinding.bind(motionTop);

      id = R.id.progress_bar;
      View progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      ProgressOverlayBinding binding_progressBar = ProgressOverlayBinding.bind(progressBar);

      id = R.id.view_stub_template;
      ViewStub viewStubTemplate = ViewBindings.findChildViewById(rootView, id);
      if (viewStubTemplate == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; this cast fails with ClassCastException if
      // view_stub_panel has a different root type.
      RelativeLayout body = (RelativeLayout) rootView;

      return new ViewStubPanelBinding((RelativeLayout) rootView, titleText, binding_motionTop,
          binding_progressBar, viewStubTemplate, body);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
