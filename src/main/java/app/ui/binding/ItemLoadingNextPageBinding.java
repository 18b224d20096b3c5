/*
 * Binds the next-page loading item. Its one required child is an image view called imageLoader.
 * inflate creates the layout and passes it to bind, which checks that child and wraps the
 * ConstraintLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.talberex.R;

public final class ItemLoadingNextPageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageLoader;

  private ItemLoadingNextPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageLoader) {
    this.rootView = rootView;
    this.imageLoader = imageLoader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLoadingNextPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so that the layout root, not the parent, reaches bind. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_loading_next_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLoadingNextPageBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the only possible failure names imageLoader in the exception message.
    missingId: {
      id = R.id.imageLoader;
      ImageView imageLoader = ViewBindings.findChildViewById(rootView, id);
      if (imageLoader == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new ItemLoadingNextPageBinding((ConstraintLayout) rootView, imageLoader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
