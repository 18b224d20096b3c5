/*
 * Binds the item_category layout, whose ConstraintLayout root must contain a TextView with id
 * textCategory, and exposes that text view. inflate always ends in bind, and bind throws a
 * NullPointerException naming textCategory when it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.talberex.R;

public final class ItemCategoryBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textCategory;

  private ItemCategoryBinding(@NonNull ConstraintLayout rootView, @NonNull TextView textCategory) {
    this.rootView = rootView;
    this.textCategory = textCategory;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding the view by hand keeps the parent's layout params while
    // returning the item root rather than the parent. An attachToParent of true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, reported when that view is missing.
    int id;
    missingId: {
      id = R.id.textCategory;
      TextView textCategory = ViewBindings.findChildViewById(rootView, id);
      if (textCategory == null) {
        break missingId;
      }

      return new ItemCategoryBinding((ConstraintLayout) rootView, textCategory);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
