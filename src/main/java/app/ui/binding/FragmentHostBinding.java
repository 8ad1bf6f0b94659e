/*
 * Binds the fragment_host layout, a ConstraintLayout whose only looked-up child is a
 * FragmentContainerView. bind checks just fragment_container and throws a NullPointerException
 * with its resource name when it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.R;

public final class FragmentHostBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final FragmentContainerView fragmentContainer;

  public final ConstraintLayout content;

  private FragmentHostBinding(ConstraintLayout root,
      FragmentContainerView fragmentContainer, ConstraintLayout content) {
    this.root = root;
    this.fragmentContainer = fragmentContainer;
    this.content = content;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static FragmentHostBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentHostBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With a single lookup, the error is raised inline instead of by breaking out of a labeled
   * block. root and content receive the same cast reference, and a root of any other type throws
   * ClassCastException.
   */
  public static FragmentHostBinding bind(View rootView) {
    int id = R.id.fragment_container;
    FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
    if (fragmentContainer == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root view itself doubles as the content layout.
    ConstraintLayout content = (ConstraintLayout) rootView;

    return new FragmentHostBinding((ConstraintLayout) rootView, fragmentContainer, content);
  }
}
