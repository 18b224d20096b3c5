/*
 * Binds the document information panel. It gives callers typed access to the value text views for
 * camera, model, dates, focal values, shutter speed, views and categories, plus the tag container,
 * the report controls and the reason text. inflate builds the layout and passes its root to bind.
 * bind looks up twenty-nine children by ID in a fixed order and stops at the first absent one with
 * an exception that names it. Every label view and both separators must exist, yet the constructor
 * keeps only sixteen children as fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.talberex.R;

public final class ViewDocumentInformationBinding {
  /**
   * The ConstraintLayout root that bind was given; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonReportContent;

  @NonNull
  public final Button buttonSendReport;

  @NonNull
  public final TextView detailCamera;

  @NonNull
  public final TextView detailCategories;

  @NonNull
  public final TextView detailDateCapture;

  @NonNull
  public final TextView detailDatePublished;

  @NonNull
  public final TextView detailFocalLength;

  @NonNull
  public final TextView detailFocalWidth;

  @NonNull
  public final TextView detailFocalWidthBis;

  @NonNull
  public final TextView detailModel;

  @NonNull
  public final TextView detailViews;

  @NonNull
  public final EditText editComment;

  /**
   * A constraint-layout Group applies its visibility to the views its layout definition lists, so
   * this one field can show or hide that whole set at once.
   */
  @NonNull
  public final Group groupReport;

  /**
   * A FlexboxLayout from the flexbox library. Unlike the text fields it is a ViewGroup, so its
   * content is placed in it as child views rather than set as text.
   */
  @NonNull
  public final FlexboxLayout layoutTags;

  @NonNull
  public final TextView shutterSpeedValue;

  /**
   * Declared as AppCompatTextView rather than TextView, so the view under this ID must be that
   * class or a subclass of it.
   */
  @NonNull
  public final AppCompatTextView textReason;

  /**
   * Private; only bind calls it, with the root and all twenty-nine children it found. Thirteen of
   * them are not stored: the ten detailLabel views, both separators and shutterLabelSpeed. They
   * are checked for presence but cannot be reached afterwards.
   */
  private ViewDocumentInformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonReportContent, @NonNull Button buttonSendReport,
      @NonNull TextView detailCamera, @NonNull TextView detailCategories,
      @NonNull TextView detailDateCapture, @NonNull TextView detailDatePublished,
      @NonNull TextView detailFocalLength, @NonNull TextView detailFocalWidth,
      @NonNull TextView detailFocalWidthBis, @NonNull TextView detailLabelCamera,
      @NonNull TextView detailLabelCategory, @NonNull TextView detailLabelDateCapture,
      @NonNull TextView detailLabelDatePublished, @NonNull TextView detailLabelFocalLength,
      @NonNull TextView detailLabelFocalWidth, @NonNull TextView detailLabelFocalWidthBis,
      @NonNull TextView detailLabelModel, @NonNull TextView detailLabelTag,
      @NonNull TextView detailLabelViews, @NonNull TextView detailModel,
      @NonNull TextView detailViews, @NonNull EditText editComment, @NonNull Group groupReport,
      @NonNull FlexboxLayout layoutTags, @NonNull View separatorReason,
      @NonNull View separatorReport, @NonNull TextView shutterLabelSpeed,
      @NonNull TextView shutterSpeedValue, @NonNull AppCompatTextView textReason) {
    this.rootView = rootView;
    this.buttonReportContent = buttonReportContent;
    this.buttonSendReport = buttonSendReport;
    this.detailCamera = detailCamera;
    this.detailCategories = detailCategories;
    this.detailDateCapture = detailDateCapture;
    this.detailDatePublished = detailDatePublished;
    this.detailFocalLength = detailFocalLength;
    this.detailFocalWidth = detailFocalWidth;
    this.detailFocalWidthBis = detailFocalWidthBis;
    this.detailModel = detailModel;
    this.detailViews = detailViews;
    this.editComment = editComment;
    this.groupReport = groupReport;
    this.layoutTags = layoutTags;
    this.shutterSpeedValue = shutterSpeedValue;
    this.textReason = textReason;
  }

  /**
   * This is the view to add to a parent when inflate was called with attachToParent false.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDocumentInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout root, not the parent, is returned and cast in bind.
    // A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.view_document_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDocumentInformationBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    // The lookups follow the constructor's parameter order, which is alphabetical by ID. A new
    // required child needs a lookup here and a constructor parameter, plus a field if callers
    // should reach it.
    missingId: {
      id = R.id.buttonReportContent;
      TextView buttonReportContent = ViewBindings.findChildViewById(rootView, id);
      if (buttonReportContent == null) {
        break missingId;
      }

      id = R.id.buttonSendReport;
      // findChildViewById infers its type from the assignment, so a view of another class under
      // this ID throws ClassCastException instead of being reported as missing.
      Button buttonSendReport = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendReport == null) {
        break missingId;
      }

      id = R.id.detailCamera;
      TextView detailCamera = ViewBindings.findChildViewById(rootView, id);
      if (detailCamera == null) {
        break missingId;
      }

      id = R.id.detailCategories;
      TextView detailCategories = ViewBindings.findChildViewById(rootView, id);
      if (detailCategories == null) {
        break missingId;
      }

      id = R.id.detailDateCapture;
      TextView detailDateCapture = ViewBindings.findChildViewById(rootView, id);
      if (detailDateCapture == null) {
        break missingId;
      }

      id = R.id.detailDatePublished;
      TextView detailDatePublished = ViewBindings.findChildViewById(rootView, id);
      if (detailDatePublished == null) {
        break missingId;
      }

      id = R.id.detailFocalLength;
      TextView detailFocalLength = ViewBindings.findChildViewById(rootView, id);
      if (detailFocalLength == null) {
        break missingId;
      }

      id = R.id.detailFocalWidth;
      TextView detailFocalWidth = ViewBindings.findChildViewById(rootView, id);
      if (detailFocalWidth == null) {
        break missingId;
      }

      id = R.id.detailFocalWidthBis;
      TextView detailFocalWidthBis = ViewBindings.findChildViewById(rootView, id);
      if (detailFocalWidthBis == null) {
        break missingId;
      }

      // Every label view from here to detailLabelViews is required, so a layout without any one of
      // them fails bind even though none of them is kept afterwards.
      id = R.id.detailLabelCamera;
      TextView detailLabelCamera = ViewBindings.findChildViewById(rootView, id);
      if (detailLabelCamera == null) {
        break missingId;
      }

      id = R.id.detailLabelCategory;
      TextView detailLabelCategory = ViewBindings.findChildViewById(rootView, id);
      if (detailLabelCategory == null) {
        break missingId;
      }

      id = R.id.detailLabelDateCapture;
      TextView detailLabelDateCapture = ViewBindings.findChildViewById(rootView, id);
      if (detailLabelDateCapture == null) {
        break missingId;
      }

      id = R.id.detailLabelDatePublished;
      TextView detailLabelDatePublished = ViewBindings.findChildViewById(rootView, id);
      if (detailLabelDatePublished == null) {
        break missingId;
      }

      id = R.id.detailLabelFocalLength;
      TextView detailLabelFocalLength = ViewBindings.findChildViewById(rootView, id);
      if (detailLabelFocalLength == null) {
        break missingId;
      }

      id = R.id.detailLabelFocalWidth;
      TextView detailLabelFocalWidth = ViewBindings.findChildViewById(rootView, id);
      if (detailLabelFocalWidth == null) {
        break missingId;
      }

      id = R.id.detailLabelFocalWidthBis;
      TextView detailLabelFocalWidthBis = ViewBindings.findChildViewById(rootView, id);
      if (detailLabelFocalWidthBis == null) {
        break missingId;
      }

      id = R.id.detailLabelModel;
      TextView detailLabelModel = ViewBindings.findChildViewById(rootView, id);
      if (detailLabelModel == null) {
        break missingId;
      }

      id = R.id.detailLabelTag;
      TextView detailLabelTag = ViewBindings.findChildViewById(rootView, id);
      if (detailLabelTag == null) {
        break missingId;
      }

      id = R.id.detailLabelViews;
      TextView detailLabelViews = ViewBindings.findChildViewById(rootView, id);
      if (detailLabelViews == null) {
        break missingId;
      }

      id = R.id.detailModel;
      TextView detailModel = ViewBindings.findChildViewById(rootView, id);
      if (detailModel == null) {
        break missingId;
      }

      id = R.id.detailViews;
      TextView detailViews = ViewBindings.findChildViewById(rootView, id);
      if (detailViews == null) {
        break missingId;
      }

      id = R.id.editComment;
      EditText editComment = ViewBindings.findChildViewById(rootView, id);
      if (editComment == null) {
        break missingId;
      }

      id = R.id.groupReport;
      // Group is a constraint-layout helper but is still a View with an ID, so it is found the
      // same way as the other children.
      Group groupReport = ViewBindings.findChildViewById(rootView, id);
      if (groupReport == null) {
        break missingId;
      }

      id = R.id.layoutTags;
      // The tag container must be a FlexboxLayout, or the assignment throws ClassCastException.
      FlexboxLayout layoutTags = ViewBindings.findChildViewById(rootView, id);
      if (layoutTags == null) {
        break missingId;
      }

      id = R.id.separatorReason;
      // Both separators are only checked for presence; no field keeps them.
      View separatorReason = ViewBindings.findChildViewById(rootView, id);
      if (separatorReason == null) {
        break missingId;
      }

      id = R.id.separatorReport;
      View separatorReport = ViewBindings.findChildViewById(rootView, id);
      if (separatorReport == null) {
        break missingId;
      }

      id = R.id.shutterLabelSpeed;
      TextView shutterLabelSpeed = ViewBindings.findChildViewById(rootView, id);
      if (shutterLabelSpeed == null) {
        break missingId;
      }

      id = R.id.shutterSpeedValue;
      TextView shutterSpeedValue = ViewBindings.findChildViewById(rootView, id);
      if (shutterSpeedValue == null) {
        break missingId;
      }

      id = R.id.textReason;
      AppCompatTextView textReason = ViewBindings.findChildViewById(rootView, id);
      if (textReason == null) {
        break missingId;
      }

      // Even after all twenty-nine children are found, a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ViewDocumentInformationBinding((ConstraintLayout) rootView, buttonReportContent,
          buttonSendReport, detailCamera, detailCategories, detailDateCapture, detailDatePublished,
          detailFocalLength, detailFocalWidth, detailFocalWidthBis, detailLabelCamera,
          detailLabelCategory, detailLabelDateCapture, detailLabelDatePublished,
          detailLabelFocalLength, detailLabelFocalWidth, detailLabelFocalWidthBis,
          detailLabelModel, detailLabelTag, detailLabelViews, detailModel, detailViews, editComment,
          groupReport, layoutTags, separatorReason, separatorReport, shutterLabelSpeed,
          shutterSpeedValue, textReason);
    }
    // For example, if shutterSpeedValue is absent, the twenty-seven lookups before it pass, id
    // holds R.id.shutterSpeedValue and the message ends with <package>:id/shutterSpeedValue.
    // textReason, which comes after it, is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means that a binding, once returned, has every field
    // set.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
