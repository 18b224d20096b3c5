/*
 * Wraps one inflated document description item and gives callers typed references to its buttons,
 * author views, title, description and counters, so they never search the view tree themselves. An
 * instance comes from inflate, which builds the layout resource and then calls bind, or from bind
 * directly on a root that is already inflated. bind checks each required child ID in a fixed order
 * and throws on the first one it cannot find, so a returned binding always holds non-null views.
 * The root is kept privately and handed out through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.talberex.R;

public final class ItemDocumentDescriptionBinding {
  /**
   * The layout root exactly as bind received it. It is cast to ConstraintLayout, so any other root
   * type fails in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView buttonAuthorFollow;

  @NonNull
  public final AppCompatImageView buttonInformation;

  @NonNull
  public final AppCompatImageView buttonLike;

  @NonNull
  public final AppCompatImageView buttonPlaylist;

  @NonNull
  public final AppCompatImageView buttonShare;

  @NonNull
  public final TextView documentAuthorName;

  @NonNull
  public final ImageView documentAuthorPicture;

  @NonNull
  public final TextView documentDescription;

  @NonNull
  public final TextView documentTitle;

  @NonNull
  public final AppCompatTextView textNumberComments;

  @NonNull
  public final AppCompatTextView textNumberLikes;

  /**
   * Private, so instances exist only after bind has found every child. The separator view is
   * required to exist and is passed in here, but no field keeps it, so callers cannot reach it.
   */
  private ItemDocumentDescriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView buttonAuthorFollow,
      @NonNull AppCompatImageView buttonInformation, @NonNull AppCompatImageView buttonLike,
      @NonNull AppCompatImageView buttonPlaylist, @NonNull AppCompatImageView buttonShare,
      @NonNull TextView documentAuthorName, @NonNull ImageView documentAuthorPicture,
      @NonNull View documentAuthorSeparator, @NonNull TextView documentDescription,
      @NonNull TextView documentTitle, @NonNull AppCompatTextView textNumberComments,
      @NonNull AppCompatTextView textNumberLikes) {
    this.rootView = rootView;
    this.buttonAuthorFollow = buttonAuthorFollow;
    this.buttonInformation = buttonInformation;
    this.buttonLike = buttonLike;
    this.buttonPlaylist = buttonPlaylist;
    this.buttonShare = buttonShare;
    this.documentAuthorName = documentAuthorName;
    this.documentAuthorPicture = documentAuthorPicture;
    this.documentDescription = documentDescription;
    this.documentTitle = documentTitle;
    this.textNumberComments = textNumberComments;
    this.textNumberLikes = textNumberLikes;
  }

  /**
   * This is the view to add to a parent when inflate was called with attachToParent false.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false because, with true, LayoutInflater returns the parent rather
    // than the new view, and bind needs the layout's own root. The parent is still passed so that
    // it can supply layout parameters.
    View root = inflater.inflate(R.layout.item_document_description, parent, false);
    // parent is dereferenced here, so attachToParent true requires a non-null parent even though
    // the parameter is nullable.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentDescriptionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    // A break leaves this block with id still holding the ID just tried, so the code after the
    // block can name it. Reaching the return means all twelve lookups succeeded.
    missingId: {
      id = R.id.buttonAuthorFollow;
      AppCompatImageView buttonAuthorFollow = ViewBindings.findChildViewById(rootView, id);
      if (buttonAuthorFollow == null) {
        break missingId;
      }

      id = R.id.buttonInformation;
      AppCompatImageView buttonInformation = ViewBindings.findChildViewById(rootView, id);
      if (buttonInformation == null) {
        break missingId;
      }

      id = R.id.buttonLike;
      AppCompatImageView buttonLike = ViewBindings.findChildViewById(rootView, id);
      if (buttonLike == null) {
        break missingId;
      }

      id = R.id.buttonPlaylist;
      AppCompatImageView buttonPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlaylist == null) {
        break missingId;
      }

      id = R.id.buttonShare;
      AppCompatImageView buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.documentAuthorName;
      TextView documentAuthorName = ViewBindings.findChildViewById(rootView, id);
      if (documentAuthorName == null) {
        break missingId;
      }

      id = R.id.documentAuthorPicture;
      ImageView documentAuthorPicture = ViewBindings.findChildViewById(rootView, id);
      if (documentAuthorPicture == null) {
        break missingId;
      }

      id = R.id.documentAuthorSeparator;
      View documentAuthorSeparator = ViewBindings.findChildViewById(rootView, id);
      if (documentAuthorSeparator == null) {
        break missingId;
      }

      id = R.id.documentDescription;
      TextView documentDescription = ViewBindings.findChildViewById(rootView, id);
      if (documentDescription == null) {
        break missingId;
      }

      id = R.id.documentTitle;
      TextView documentTitle = ViewBindings.findChildViewById(rootView, id);
      if (documentTitle == null) {
        break missingId;
      }

      id = R.id.textNumberComments;
      AppCompatTextView textNumberComments = ViewBindings.findChildViewById(rootView, id);
      if (textNumberComments == null) {
        break missingId;
      }

      id = R.id.textNumberLikes;
      AppCompatTextView textNumberLikes = ViewBindings.findChildViewById(rootView, id);
      if (textNumberLikes == null) {
        break missingId;
      }

      // All children were found by now, but the cast still throws ClassCastException if the layout
      // root is not a ConstraintLayout.
      return new ItemDocumentDescriptionBinding((ConstraintLayout) rootView, buttonAuthorFollow,
          buttonInformation, buttonLike, buttonPlaylist, buttonShare, documentAuthorName,
          documentAuthorPicture, documentAuthorSeparator, documentDescription, documentTitle,
          textNumberComments, textNumberLikes);
    }
    // Turns the numeric ID into its resource name. For example, if documentTitle is absent and the
    // nine lookups before it succeed, id is R.id.documentTitle and the message ends with
    // <package>:id/documentTitle.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so callers never get a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
