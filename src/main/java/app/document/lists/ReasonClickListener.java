package app.document.lists;

import android.view.View;
import android.widget.LinearLayout;

import com.talberex.common.models.Feedback;

final class ReasonClickListener implements View.OnClickListener {
    final Feedback $feedBack;
    final DocumentInformationView this$0;

    ReasonClickListener(Feedback $feedBack, DocumentInformationView view, LinearLayout layout) {
        this.$feedBack = $feedBack;
        this.this$0 = view;
    }

    @Override
    public final void onClick(View view) {
        DocumentInformationView.access$setFeedbackReason(this.this$0, this.$feedBack);
    }
}
