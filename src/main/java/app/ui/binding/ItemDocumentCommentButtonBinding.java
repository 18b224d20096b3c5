/*
 * Binds the item_document_comment_button layout, a ConstraintLayout root holding one required
 * TextView, buttonSeeAllComments. Both entry points end in bind. bind returns an instance only
 * when that view is found and otherwise throws a NullPointerException naming its id.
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

public final class ItemDocumentCommentButtonBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonSeeAllComments;

  private ItemDocumentCommentButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonSeeAllComments) {
    this.rootView = rootView;
    this.buttonSeeAllComments = buttonSeeAllComments;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentCommentButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned root is the item, not the parent; when
    // attachToParent is true the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_document_comment_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentCommentButtonBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, reported when that view is missing.
    int id;
    missingId: {
      id = R.id.buttonSeeAllComments;
      TextView buttonSeeAllComments = ViewBindings.findChildViewById(rootView, id);
      if (buttonSeeAllComments == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ItemDocumentCommentButtonBinding((ConstraintLayout) rootView,
          buttonSeeAllComments);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
