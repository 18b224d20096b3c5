/*
 * Binds the item_document_comment_header layout under its ConstraintLayout root and exposes the
 * textAddComment and textNumberComments text views. bind looks up separator, textAddComment and
 * textNumberComments in that order. It builds an instance only when all three exist, and otherwise
 * throws a NullPointerException naming the first missing id.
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

public final class ItemDocumentCommentHeaderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textAddComment;

  @NonNull
  public final TextView textNumberComments;

  private ItemDocumentCommentHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull View separator, @NonNull TextView textAddComment,
      @NonNull TextView textNumberComments) {
    this.rootView = rootView;
    this.textAddComment = textAddComment;
    this.textNumberComments = textNumberComments;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentCommentHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation followed by a manual addView keeps the parent's layout params and returns
    // this layout's root; attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_document_comment_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentCommentHeaderBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, reported when that view is missing.
    int id;
    missingId: {
      // A plain View lookup, so any view class carrying this id satisfies it.
      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.textAddComment;
      TextView textAddComment = ViewBindings.findChildViewById(rootView, id);
      if (textAddComment == null) {
        break missingId;
      }

      id = R.id.textNumberComments;
      TextView textNumberComments = ViewBindings.findChildViewById(rootView, id);
      if (textNumberComments == null) {
        break missingId;
      }

      return new ItemDocumentCommentHeaderBinding((ConstraintLayout) rootView, separator,
          textAddComment, textNumberComments);
    }
    // Only a break lands here, so id is the lookup that failed; a header root that is not a
    // ConstraintLayout fails instead at the cast above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
