/*
 * Binds the report-content layout. bind checks six child IDs in order and throws on the first one
 * that is absent. Four of them are kept as public fields: the close image, the send button, the
 * comment edit text and the reason text. No root reference is stored and there is no getRoot, so
 * an instance gives no way back to the layout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.talberex.R;

public final class LayoutReportContentBinding {
  @NonNull
  public final ImageView buttonCloseReport;

  @NonNull
  public final Button buttonSendReport;

  @NonNull
  public final EditText editComment;

  @NonNull
  public final TextView textReason;

  /**
   * rootView, separatorReason and textTitle are accepted but not stored. Only the four public
   * fields are assigned.
   */
  private LayoutReportContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonCloseReport, @NonNull Button buttonSendReport,
      @NonNull EditText editComment, @NonNull View separatorReason, @NonNull TextView textReason,
      @NonNull TextView textTitle) {
    this.buttonCloseReport = buttonCloseReport;
    this.buttonSendReport = buttonSendReport;
    this.editComment = editComment;
    this.textReason = textReason;
  }

  @NonNull
  public static LayoutReportContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the layout root. With attachToParent true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.layout_report_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReportContentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    // A break here leaves id at the ID that failed.
    missingId: {
      id = R.id.buttonCloseReport;
      ImageView buttonCloseReport = ViewBindings.findChildViewById(rootView, id);
      if (buttonCloseReport == null) {
        break missingId;
      }

      id = R.id.buttonSendReport;
      Button buttonSendReport = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendReport == null) {
        break missingId;
      }

      id = R.id.editComment;
      EditText editComment = ViewBindings.findChildViewById(rootView, id);
      if (editComment == null) {
        break missingId;
      }

      id = R.id.separatorReason;
      View separatorReason = ViewBindings.findChildViewById(rootView, id);
      if (separatorReason == null) {
        break missingId;
      }

      id = R.id.textReason;
      TextView textReason = ViewBindings.findChildViewById(rootView, id);
      if (textReason == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The cast still requires a ConstraintLayout root, even though the constructor does not keep
      // it.
      return new LayoutReportContentBinding((ConstraintLayout) rootView, buttonCloseReport,
          buttonSendReport, editComment, separatorReason, textReason, textTitle);
    }
    // For example, when editComment is missing, the close and send lookups succeed first, id stays
    // R.id.editComment and the exception message names <package>:id/editComment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
