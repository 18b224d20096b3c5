/*
 * Binds the comment settings dialog and exposes its delete, edit and report text views. bind also
 * requires three image views to exist. It treats the root itself as the settings layout rather
 * than looking that view up by ID. The lookups run in a fixed order, and the cast of the root
 * happens between the image checks and the text checks. getRoot returns the root, and inflate
 * builds the layout and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.talberex.R;

public final class ViewDialogCommentSettingsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView deleteComment;

  @NonNull
  public final TextView editComment;

  @NonNull
  public final TextView reportComment;

  /**
   * Only the root and the three comment actions are stored. The three images and layoutSettings,
   * which is the same object as rootView, are accepted but not kept.
   */
  private ViewDialogCommentSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottomDialogGalleryImage, @NonNull ImageView bottomDialogPhotoImage,
      @NonNull ImageView bottomDialogVideoImage, @NonNull ConstraintLayout layoutSettings,
      @NonNull TextView deleteComment, @NonNull TextView editComment,
      @NonNull TextView reportComment) {
    this.rootView = rootView;
    this.deleteComment = deleteComment;
    this.editComment = editComment;
    this.reportComment = reportComment;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDialogCommentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind gets the layout root rather than the parent. attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.view_dialog_comment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDialogCommentSettingsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.bottomDialogGalleryImage;
      ImageView bottomDialogGalleryImage = ViewBindings.findChildViewById(rootView, id);
      if (bottomDialogGalleryImage == null) {
        break missingId;
      }

      id = R.id.bottomDialogPhotoImage;
      ImageView bottomDialogPhotoImage = ViewBindings.findChildViewById(rootView, id);
      if (bottomDialogPhotoImage == null) {
        break missingId;
      }

      id = R.id.bottomDialogVideoImage;
      ImageView bottomDialogVideoImage = ViewBindings.findChildViewById(rootView, id);
      if (bottomDialogVideoImage == null) {
        break missingId;
      }

      // The root itself is used as layoutSettings with no ID lookup, so this view can never be
      // reported missing. A root that is not a ConstraintLayout throws ClassCastException here,
      // before deleteComment, editComment and reportComment are checked.
      ConstraintLayout layoutSettings = (ConstraintLayout) rootView;

      id = R.id.deleteComment;
      TextView deleteComment = ViewBindings.findChildViewById(rootView, id);
      if (deleteComment == null) {
        break missingId;
      }

      id = R.id.editComment;
      TextView editComment = ViewBindings.findChildViewById(rootView, id);
      if (editComment == null) {
        break missingId;
      }

      id = R.id.reportComment;
      TextView reportComment = ViewBindings.findChildViewById(rootView, id);
      if (reportComment == null) {
        break missingId;
      }

      return new ViewDialogCommentSettingsBinding((ConstraintLayout) rootView,
          bottomDialogGalleryImage, bottomDialogPhotoImage, bottomDialogVideoImage, layoutSettings,
          deleteComment, editComment, reportComment);
    }
    // If reportComment alone is missing, the five lookups before it succeed, id is
    // R.id.reportComment and the message names <package>:id/reportComment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
