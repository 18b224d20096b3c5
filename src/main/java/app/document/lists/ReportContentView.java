/*
 * A white, full-width report form that forwards user actions to an optional ReportContentListener.
 * The close button reports a cancel, the send button passes the chosen Feedback reason and the
 * comment text, and tapping the reason label calls onVisibilityChanged(true). getReasonsView
 * builds a vertical list with one row per Feedback entry from the configuration repository, and
 * gives each row a ReasonClickListener holding that feedback, this view and the list.
 * setFeedbackReason, reachable from outside through applyFeedbackReason, stores the reason, shows
 * its name and calls onVisibilityChanged(false). When no listener is set, the buttons do nothing.
 */
package app.document.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.ConfigurationRepository;
import app.ui.binding.ItemCategoryBinding;
import app.ui.binding.LayoutReportContentBinding;

import org.koin.core.Koin;
import org.koin.core.KoinComponent;

import com.talberex.common.models.Feedback;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlin.jvm.internal.Intrinsics;

public final class ReportContentView extends FrameLayout implements KoinComponent {

    /**
     * Resolved through Koin on first use; NONE mode applies no locking, so access it from one
     * thread.
     */
    private final Lazy configurationRepositoryLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ConfigurationRepositoryLazy(this, null, null));
    private LayoutReportContentBinding binding;
    /**
     * Null until a reason is set; the send button passes the current value, which may still be
     * null.
     */
    private Feedback feedbackReason;
    private ReportContentListener listener;

    public ReportContentView(Context context) {
        super(context);
        // Only a context constructor exists, so the view is built in code and initViews receives
        // no attributes.
        initViews(null, 0);
    }

    /**
     * Throws if the binding has not been set; the send listener uses this to read the comment
     * field.
     */
    public static final LayoutReportContentBinding bindingOf(ReportContentView view) {
        LayoutReportContentBinding binding = view.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        return binding;
    }

    public static final Feedback feedbackReasonOf(ReportContentView view) {
        return view.feedbackReason;
    }

    public static final void applyFeedbackReason(ReportContentView view, Feedback feedback) {
        view.setFeedbackReason(feedback);
    }

    private final void initViews(AttributeSet attributeSet, int i) {
        // Width is MATCH_PARENT (-1) and height WRAP_CONTENT (-2); the background color -1 is
        // opaque white.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        setBackgroundColor(-1);
        // Passing true attaches the inflated layout as this FrameLayout's child.
        LayoutReportContentBinding inflate = LayoutReportContentBinding.inflate(LayoutInflater.from(getContext()), this, true);
        Intrinsics.checkNotNullExpressionValue(inflate, "LayoutReportContentBindi…rom(context), this, true)");
        this.binding = inflate;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        inflate.buttonCloseReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ReportContentListener listener = ReportContentView.this.getListener();
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
        LayoutReportContentBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        binding.buttonSendReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ReportContentListener listener = ReportContentView.this.getListener();
                if (listener != null) {
                    Feedback feedback = ReportContentView.this.feedbackReason;
                    EditText editText = ReportContentView.bindingOf(ReportContentView.this).editComment;
                    Intrinsics.checkNotNullExpressionValue(editText, "binding.editComment");
                    // The comment text is read when send is clicked, so edits made up to that
                    // moment are included.
                    listener.onReportSubmitted(feedback, editText.getText().toString());
                }
            }
        });
        LayoutReportContentBinding reasonBinding = this.binding;
        if (reasonBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        reasonBinding.textReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ReportContentListener listener = ReportContentView.this.getListener();
                if (listener != null) {
                    // true asks the listener to show the reason choices.
                    listener.onVisibilityChanged(true);
                }
            }
        });
    }

    private final ConfigurationRepository getConfigurationRepository() {
        return (ConfigurationRepository) this.configurationRepositoryLazy.getValue();
    }

    private final void setFeedbackReason(Feedback feedback) {
        this.feedbackReason = feedback;
        LayoutReportContentBinding layoutReportContentBinding = this.binding;
        if (layoutReportContentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
        TextView textView = layoutReportContentBinding.textReason;
        Intrinsics.checkNotNullExpressionValue(textView, "binding.textReason");
        // A null feedback throws here, on getName.
        textView.setText(feedback.getName());
        // The label is updated before the listener is told to hide the reason choices.
        ReportContentListener listener = this.listener;
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public final ReportContentListener getListener() {
        return this.listener;
    }

    /**
     * Builds a new view on every call without caching it; a null feedback list gives an empty
     * layout.
     */
    public final View getReasonsView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        // 1 is LinearLayout.VERTICAL.
        linearLayout.setOrientation(1);
        linearLayout.setBackgroundColor(-1);
        Iterable<Feedback> feedBackDoc = getConfigurationRepository().getConfiguration().getFeedBackDoc();
        linearLayout.removeAllViews();
        if (feedBackDoc != null) {
            for (Feedback feedback : feedBackDoc) {
                // The row is inflated with the list as parent so it gets layout params, but it is
                // not attached here; addView below adds it exactly once.
                ItemCategoryBinding itemBinding = ItemCategoryBinding.inflate(LayoutInflater.from(getContext()), linearLayout, false);
                Intrinsics.checkNotNullExpressionValue(itemBinding, "ItemCategoryBinding.infl…      false\n            )");
                TextView nameView = itemBinding.textCategory;
                Intrinsics.checkNotNullExpressionValue(nameView, "itemBinding.textCategory");
                nameView.setText(feedback.getName());
                TextView tagView = itemBinding.textCategory;
                Intrinsics.checkNotNullExpressionValue(tagView, "itemBinding.textCategory");
                // The feedback id is kept as the tag on the name view.
                tagView.setTag(feedback.getId());
                itemBinding.getRoot().setOnClickListener(new ReasonClickListener(feedback, this, linearLayout));
                linearLayout.addView(itemBinding.getRoot());
            }
        }
        return linearLayout;
    }

    public final void setListener(ReportContentListener reportContentListener) {
        this.listener = reportContentListener;
    }

    /**
     * Callbacks for the form: cancel, submit with the reason and comment, and show or hide the
     * reason choices.
     */
    public interface ReportContentListener {
        void onCancelled();

        void onReportSubmitted(Feedback feedback, String comment);

        void onVisibilityChanged(boolean visible);
    }
}
