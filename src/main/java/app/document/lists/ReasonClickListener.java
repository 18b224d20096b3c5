/*
 * Click handler for one feedback reason row. It holds the reason and one owner view, chosen by the
 * constructor used, and forwards the reason to that owner when clicked.
 */
package app.document.lists;

import android.view.View;
import android.widget.LinearLayout;

import com.talberex.common.models.Feedback;

final class ReasonClickListener implements View.OnClickListener {
    final Feedback $feedBack;
    final ReportView this$0;

    final ReportContentView reportContentView;

    ReasonClickListener(Feedback $feedBack, ReportView view, LinearLayout layout) {
        this.$feedBack = $feedBack;
        this.this$0 = view;
        this.reportContentView = null;
    }

    ReasonClickListener(Feedback feedback, ReportContentView reportContentView, LinearLayout linearLayout) {
        this.$feedBack = feedback;
        this.this$0 = null;
        this.reportContentView = reportContentView;
    }

    @Override
    public final void onClick(View view) {
        // A null ReportView means the ReportContentView constructor was used, so the reason goes
        // to that view instead.
        if (this.this$0 != null) {
            ReportView.access$setFeedbackReason(this.this$0, this.$feedBack);
        } else {
            ReportContentView.applyFeedbackReason(reportContentView, $feedBack);
        }
    }
}
