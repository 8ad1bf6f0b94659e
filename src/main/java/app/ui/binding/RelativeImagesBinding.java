/*
 * Binds the relative_images layout, whose root is a RelativeLayout. inflate creates it, and bind
 * resolves eight children by id (five images, a RelativeLayout container, a LinearLayout and a
 * caption text), stopping at the first one missing with a NullPointerException that names it. The
 * root is also exposed as imagesRoot, the same object as the private rootView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import resources.R;

public final class RelativeImagesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView frameImage;

  @NonNull
  public final ImageView previewImage;

  /**
   * Found by the preview_container id, whereas imagesRoot is the root itself.
   */
  @NonNull
  public final RelativeLayout previewContainer;

  @NonNull
  public final ImageView playImage;

  @NonNull
  public final ImageView pauseImage;

  @NonNull
  public final LinearLayout imagesLayout;

  @NonNull
  public final RelativeLayout imagesRoot;

  @NonNull
  public final TextView captionText;

  private RelativeImagesBinding(@NonNull final RelativeLayout rootView,
      @NonNull final ImageView coverImage, @NonNull final ImageView frameImage,
      @NonNull final ImageView previewImage,
      @NonNull final RelativeLayout previewContainer, @NonNull final ImageView playImage,
      @NonNull final ImageView pauseImage, @NonNull final LinearLayout imagesLayout,
      @NonNull final RelativeLayout imagesRoot, @NonNull final TextView captionText) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.frameImage = frameImage;
    this.previewImage = previewImage;
    this.previewContainer = previewContainer;
    this.playImage = playImage;
    this.pauseImage = pauseImage;
    this.imagesLayout = imagesLayout;
    this.imagesRoot = imagesRoot;
    this.captionText = captionText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeImagesBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeImagesBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Returns the layout root because false is passed; parent only contributes layout params, and
    // attachToParent true with a null parent fails at addView.
    final View root = inflater.inflate(R.layout.relative_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeImagesBinding bind(@NonNull final View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    // Each break leaves id at the lookup that failed; e.g. if cover_image and frame_image exist
    // but preview_image does not, the thrown message names preview_image.
    missingId: {
      id = R.id.cover_image;
      final ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.frame_image;
      final ImageView frameImage = ViewBindings.findChildViewById(rootView, id);
      if (frameImage == null) {
        break missingId;
      }

      id = R.id.preview_image;
      final ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.preview_container;
      // The generic lookup casts here, so a preview_container id on a view that is not a
      // RelativeLayout throws a ClassCastException.
      final RelativeLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.play_image;
      final ImageView playImage = ViewBindings.findChildViewById(rootView, id);
      if (playImage == null) {
        break missingId;
      }

      id = R.id.pause_image;
      final ImageView pauseImage = ViewBindings.findChildViewById(rootView, id);
      if (pauseImage == null) {
        break missingId;
      }

      id = R.id.images_layout;
      final LinearLayout imagesLayout = ViewBindings.findChildViewById(rootView, id);
      if (imagesLayout == null) {
        break missingId;
      }

      // The root is cast after seven lookups, so any missing child among them is reported before a
      // wrong root type.
      final RelativeLayout imagesRoot = (RelativeLayout) rootView;

      // Last required lookup; bind reaches the return only when caption_text exists too.
      id = R.id.caption_text;
      final TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      // imagesRoot and the cast root are the same RelativeLayout, passed twice.
      return new RelativeImagesBinding((RelativeLayout) rootView, coverImage, frameImage,
          previewImage, previewContainer, playImage, pauseImage, imagesLayout, imagesRoot,
          captionText);
    }
    // getResourceName converts the id into a full resource name for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
