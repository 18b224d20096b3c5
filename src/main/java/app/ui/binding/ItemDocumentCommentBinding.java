/*
 * Gives typed access to the child views of the item_document_comment layout, which sits under a
 * ConstraintLayout root. inflate creates the view and defers to bind, which checks twelve ids one
 * after another. Once all are present, bind passes the views to the private constructor, which
 * fills the public final fields. Any absent id stops binding with a NullPointerException naming
 * it, so a returned instance is built only from views that were all found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.talberex.R;

public final class ItemDocumentCommentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView author;

  @NonNull
  public final AppCompatImageView avatar;

  @NonNull
  public final TextView buttonAnswer;

  @NonNull
  public final AppCompatImageView buttonCommentSettings;

  @NonNull
  public final AppCompatImageView buttonLike;

  @NonNull
  public final AppCompatTextView buttonSeeAnswers;

  @NonNull
  public final AppCompatImageView imageSeeAnswers;

  @NonNull
  public final LinearLayout layoutComment;

  @NonNull
  public final TextView numberLikes;

  @NonNull
  public final TextView textComment;

  @NonNull
  public final TextView time;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private ItemDocumentCommentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView author,
      @NonNull AppCompatImageView avatar, @NonNull TextView buttonAnswer,
      @NonNull AppCompatImageView buttonCommentSettings, @NonNull AppCompatImageView buttonLike,
      @NonNull AppCompatTextView buttonSeeAnswers, @NonNull AppCompatImageView imageDot,
      @NonNull AppCompatImageView imageSeeAnswers, @NonNull LinearLayout layoutComment, @NonNull TextView numberLikes,
      @NonNull TextView textComment, @NonNull TextView time) {
    this.rootView = rootView;
    this.author = author;
    this.avatar = avatar;
    this.buttonAnswer = buttonAnswer;
    this.buttonCommentSettings = buttonCommentSettings;
    this.buttonLike = buttonLike;
    this.buttonSeeAnswers = buttonSeeAnswers;
    this.imageSeeAnswers = imageSeeAnswers;
    this.layoutComment = layoutComment;
    this.numberLikes = numberLikes;
    this.textComment = textComment;
    this.time = time;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so the parent's layout params still apply, then added by hand
    // when requested. Doing it this way keeps the returned root the item itself; attachToParent
    // true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_document_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById is generic, so each assignment carries an implicit cast. A view that has the
   * right id but a different class fails with ClassCastException rather than being reported as
   * missing. Only the first missing id is ever named.
   */
  @NonNull
  public static ItemDocumentCommentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, reported when that view is missing.
    int id;
    missingId: {
      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.avatar;
      AppCompatImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.buttonAnswer;
      TextView buttonAnswer = ViewBindings.findChildViewById(rootView, id);
      if (buttonAnswer == null) {
        break missingId;
      }

      id = R.id.buttonCommentSettings;
      AppCompatImageView buttonCommentSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonCommentSettings == null) {
        break missingId;
      }

      id = R.id.buttonLike;
      AppCompatImageView buttonLike = ViewBindings.findChildViewById(rootView, id);
      if (buttonLike == null) {
        break missingId;
      }

      id = R.id.buttonSeeAnswers;
      AppCompatTextView buttonSeeAnswers = ViewBindings.findChildViewById(rootView, id);
      if (buttonSeeAnswers == null) {
        break missingId;
      }

      id = R.id.imageDot;
      AppCompatImageView imageDot = ViewBindings.findChildViewById(rootView, id);
      if (imageDot == null) {
        break missingId;
      }

      id = R.id.imageSeeAnswers;
      AppCompatImageView imageSeeAnswers = ViewBindings.findChildViewById(rootView, id);
      if (imageSeeAnswers == null) {
        break missingId;
      }

      id = R.id.layoutComment;
      LinearLayout layoutComment = ViewBindings.findChildViewById(rootView, id);
      if (layoutComment == null) {
        break missingId;
      }

      id = R.id.numberLikes;
      TextView numberLikes = ViewBindings.findChildViewById(rootView, id);
      if (numberLikes == null) {
        break missingId;
      }

      id = R.id.textComment;
      TextView textComment = ViewBindings.findChildViewById(rootView, id);
      if (textComment == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // Casting the root means this layout's top-level element must be a ConstraintLayout;
      // otherwise bind fails here after every lookup succeeded.
      return new ItemDocumentCommentBinding((ConstraintLayout) rootView, author, avatar,
          buttonAnswer, buttonCommentSettings, buttonLike, buttonSeeAnswers, imageDot,
          imageSeeAnswers, layoutComment, numberLikes, textComment, time);
    }
    // Reached only by a break, so id still holds the view that was not found, resolved to its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
