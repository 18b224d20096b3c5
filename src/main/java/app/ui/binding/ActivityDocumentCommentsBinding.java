/*
 * Gives typed access to the nine child views of the activity_documents_comments layout, whose root
 * must itself be a ConstraintLayout. Callers either inflate the layout through one of the two
 * inflate overloads or pass an already inflated root to bind. Both routes end in bind, which looks
 * each view up by id and calls the private constructor only once all nine are found. A missing
 * view stops binding with a NullPointerException naming its resource id, so no half-filled
 * instance is ever returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.talberex.R;

public final class ActivityDocumentCommentsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView answerTo;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final AppCompatImageView author;

  @NonNull
  public final AppCompatImageView buttonSend;

  @NonNull
  public final AppCompatImageView closeAnswer;

  @NonNull
  public final EditText editComment;

  @NonNull
  public final ConstraintLayout frameLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityDocumentCommentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView answerTo, @NonNull AppBarLayout appbar, @NonNull AppCompatImageView author,
      @NonNull AppCompatImageView buttonSend, @NonNull AppCompatImageView closeAnswer,
      @NonNull EditText editComment, @NonNull ConstraintLayout frameLayout,
      @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.answerTo = answerTo;
    this.appbar = appbar;
    this.author = author;
    this.buttonSend = buttonSend;
    this.closeAnswer = closeAnswer;
    this.editComment = editComment;
    this.frameLayout = frameLayout;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the root's XML layout params are not resolved against any container, and
   * the returned view stays detached.
   */
  @NonNull
  public static ActivityDocumentCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDocumentCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then adding the view by hand lets the parent's layout params apply while
    // still handing bind the layout's own root. With true, LayoutInflater would return the parent
    // instead.
    View root = inflater.inflate(R.layout.activity_documents_comments, parent, false);
    // When attachToParent is true the parent must be non-null, otherwise addView is called on null
    // and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and stop at the first missing view, so only that one id is reported
   * even if several are absent.
   */
  @NonNull
  public static ActivityDocumentCommentsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, reported when that view is missing.
    int id;
    missingId: {
      id = R.id.answerTo;
      TextView answerTo = ViewBindings.findChildViewById(rootView, id);
      if (answerTo == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.author;
      AppCompatImageView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.buttonSend;
      AppCompatImageView buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.closeAnswer;
      AppCompatImageView closeAnswer = ViewBindings.findChildViewById(rootView, id);
      if (closeAnswer == null) {
        break missingId;
      }

      id = R.id.editComment;
      EditText editComment = ViewBindings.findChildViewById(rootView, id);
      if (editComment == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      ConstraintLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the root view itself to be a ConstraintLayout; any other root type fails
      // here with ClassCastException, after all lookups have already succeeded.
      return new ActivityDocumentCommentsBinding((ConstraintLayout) rootView, answerTo, appbar,
          author, buttonSend, closeAnswer, editComment, frameLayout, recyclerView, toolbar);
    }
    // Reached only through a break, so id is the first view that was not found; getResourceName
    // turns it into the package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
