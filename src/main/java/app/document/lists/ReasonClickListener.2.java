package app.document.lists;

import android.view.View;
import android.widget.LinearLayout;

import com.talberex.common.models.Feedback;

/**
 * Row click for the reasons list: makes the captured feedback this view's reason, which updates
 * the label and notifies the listener.
 */
final class ReasonClickListener implements View.OnClickListener {
    final Feedback feedback;

    final ReportContentView reportContentView;

    ReasonClickListener(Feedback feedback, ReportContentView reportContentView, LinearLayout linearLayout) {
        this.feedback = feedback;
        this.reportContentView = reportContentView;
    }

    @Override
    public final void onClick(View view) {
        ReportContentView.applyFeedbackReason(reportContentView, feedback);
    }
}
