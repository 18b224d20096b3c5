/*
 * Shows a document's tags and capture details inside a full-size scroll view, and runs a
 * content-report flow. bindDocument fills the inflated binding and wires three buttons: report
 * reveals the hidden report group, the reason text asks the Listener to show reasons, and send
 * hands the chosen Feedback and the comment to the Listener. getReasonsView builds the reason list
 * from the ConfigurationRepository resolved through Koin. Picking a row stores it through
 * setFeedbackReason, which shows its name and tells the Listener to hide the list. The host
 * supplies the Listener and places the reasons view itself.
 */
package app.document.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.api.ConfigurationRepository;
import app.ui.binding.ItemCategoryBinding;
import app.ui.binding.ItemTagDetailBinding;
import app.ui.binding.ViewDocumentInformationBinding;
import app.support.AnalyticsTracker;

import com.talberex.common.models.Document;
import com.talberex.common.models.Feedback;

import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

import org.koin.core.Koin;
import org.koin.core.KoinComponent;
import org.koin.core.qualifier.Qualifier;

public final class ReportView extends NestedScrollView implements KoinComponent {
  /**
   * Resolved from Koin on first use, with no qualifier or parameters. Mode NONE applies no locking
   * between threads.
   */
  private final Lazy configurationRepository$delegate =
      LazyKt.lazy(
          LazyThreadSafetyMode.NONE, new ConfigurationRepositoryLazy(this, (Qualifier) null, (Function0) null));
  private ViewDocumentInformationBinding binding;
  private Feedback feedback;
  private ReportView.Listener listener;

  public ReportView(Context context) {
    super(context);
    this.init((AttributeSet) null, 0);
  }

  /**
   * These static accessors let other classes in this package read the private binding and feedback
   * and set the reason; ReasonClickListener uses the setter.
   */
  public static final ViewDocumentInformationBinding access$getBinding$p(ReportView view) {
    return view.binding;
  }

  public static final Feedback access$getFeedback$p(ReportView view) {
    return view.feedback;
  }

  public static final void access$setFeedbackReason(ReportView view, Feedback feedback) {
    view.setFeedbackReason(feedback);
  }

  private final ConfigurationRepository getConfigurationRepository() {
    return (ConfigurationRepository)
        this.configurationRepository$delegate.getValue();
  }

  private final void init(AttributeSet attrs, int defStyle) {
    // -1 is MATCH_PARENT for both sides. With fillViewport, the content stretches to at least the
    // scroll view's height.
    this.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    this.setFillViewport(true);
    // Inflated with attachToParent true, so the layout becomes this scroll view's direct child.
    ViewDocumentInformationBinding binding =
        ViewDocumentInformationBinding.inflate(LayoutInflater.from(this.getContext()), this, true);
    this.binding = binding;
  }

  /**
   * Runs when a reason row is clicked. The stored Feedback is what the send button later reports.
   */
  private final void setFeedbackReason(Feedback feedback) {
    this.feedback = feedback;
    ViewDocumentInformationBinding viewBinding = this.binding;

    TextView textReason = viewBinding.textReason;
    textReason.setText(feedback.getName());
    ReportView.Listener listener = this.listener;
    if (listener != null) {
      // Passes false so the host can close the reason list now that a choice exists.
      listener.onReasonsVisible(false);
    }

  }

  public final void bindDocument(Document document) {
    // Cleared first, so binding another document replaces the previous tags instead of adding to
    // them.
    this.binding.layoutTags.removeAllViews();
    Iterable tags = document.getTags();
    if (tags != null) {
      Iterator iterator = tags.iterator();

      while (iterator.hasNext()) {
        String tag = (String) iterator.next();
        ItemTagDetailBinding tagBinding =
            ItemTagDetailBinding.inflate(LayoutInflater.from(this.getContext()), this.binding.layoutTags, false);
        TextView view = tagBinding.getRoot();
        view.setText(tag);
        // Each tag string is also kept as the view's tag object.
        view.setTag(tag);
        ViewDocumentInformationBinding viewBinding = this.binding;

        viewBinding.layoutTags.addView(view);
        view.setOnClickListener(TagClickListener.INSTANCE);
      }
    }

    ViewDocumentInformationBinding viewBinding = this.binding;

    TextView textView = viewBinding.detailCategories;
    textView.setText(document.getCategoryName());
    viewBinding = this.binding;

    textView = viewBinding.detailDateCapture;
    // Creation time is shown as a year only and insertion time as a full date, using the
    // document's own formatters.
    textView.setText(document.formatDateToYear(document.getDateTimeCreated()));
    viewBinding = this.binding;

    textView = viewBinding.detailDatePublished;
    textView.setText(document.formatDate(document.getDateTimeInserted()));
    viewBinding = this.binding;

    textView = viewBinding.detailViews;
    textView.setText(String.valueOf(document.getNumberViews()));
    viewBinding = this.binding;

    textView = viewBinding.detailModel;
    textView.setText(document.getModel());
    viewBinding = this.binding;

    textView = viewBinding.detailCamera;
    textView.setText(document.getLensModel());
    viewBinding = this.binding;

    textView = viewBinding.detailFocalLength;
    textView.setText(document.getFocalLength());
    viewBinding = this.binding;

    textView = viewBinding.detailFocalWidth;
    textView.setText(document.getApertureValue());
    viewBinding = this.binding;

    textView = viewBinding.detailFocalWidthBis;
    textView.setText(document.getIsoSpeedRatings());
    viewBinding = this.binding;

    textView = viewBinding.shutterSpeedValue;
    textView.setText(document.getShutterSpeed());
    viewBinding = this.binding;

    viewBinding.buttonReportContent.setOnClickListener(
        (View.OnClickListener)
            (new View.OnClickListener() {
              @Override
              public final void onClick(View it) {
                ViewDocumentInformationBinding currentBinding = ReportView.this.binding;

                View groupReport = currentBinding.groupReport;
                boolean visible = false;
                // 0 is View.VISIBLE. A tap while the group is already shown does nothing, so the
                // event is logged once per reveal.
                if (groupReport.getVisibility() == 0) {
                  visible = true;
                }

                if (!visible) {
                  currentBinding = ReportView.this.binding;

                  groupReport = currentBinding.groupReport;
                  groupReport.setVisibility(0);
                  currentBinding = ReportView.this.binding;

                  currentBinding.getRoot().setPaddingRelative(0, 0, 0, 0);
                  AnalyticsTracker.INSTANCE.logEvent("Clicked", "Document_Report_Content");
                }

              }
            }));
    viewBinding = this.binding;

    viewBinding.textReason.setOnClickListener(
        (View.OnClickListener)
            (new View.OnClickListener() {
              @Override
              public final void onClick(View it) {
                ReportView.Listener listener = (ReportView.this)
                    .getListener();
                if (listener != null) {
                  listener.onReasonsVisible(true);
                }

              }
            }));
    viewBinding = this.binding;

    viewBinding.buttonSendReport.setOnClickListener(
        (View.OnClickListener)
            (new View.OnClickListener() {
              @Override
              public final void onClick(View it) {
                ReportView.Listener listener = (ReportView.this)
                    .getListener();
                if (listener != null) {
                  // feedback stays null until a reason row has been picked, and the listener
                  // receives it as it is.
                  Feedback feedback = (ReportView.this).feedback;
                  ViewDocumentInformationBinding currentBinding = ReportView.this.binding;

                  EditText editComment = currentBinding.editComment;
                  listener.onFeedbackSent(feedback, editComment.getText().toString());
                }

              }
            }));
  }

  @Override
  public Koin getKoin() {
    return KoinComponent.DefaultImpls.getKoin(this);
  }

  public final ReportView.Listener getListener() {
    return this.listener;
  }

  public final View getReasonsView() {
    LinearLayout linearLayout = new LinearLayout(this.getContext());
    // Orientation 1 is vertical, and -1 is opaque white as an ARGB int.
    linearLayout.setOrientation(1);
    linearLayout.setBackgroundColor(-1);
    // The configuration is read on each call, so every new layout reflects it as it is then; a
    // null list yields an empty layout.
    Iterable feedBackDoc = this.getConfigurationRepository().getConfiguration().getFeedBackDoc();
    linearLayout.removeAllViews();
    if (feedBackDoc != null) {
      Iterator iterator = feedBackDoc.iterator();

      while (iterator.hasNext()) {
        Feedback feedBack = (Feedback) iterator.next();
        ItemCategoryBinding itemBinding =
            ItemCategoryBinding.inflate(LayoutInflater.from(this.getContext()), (ViewGroup) linearLayout, false);
        TextView textCategory = itemBinding.textCategory;
        textCategory.setText(feedBack.getName());
        textCategory = itemBinding.textCategory;
        textCategory.setTag(feedBack.getId());
        // Each row gets its own listener holding its Feedback, so a click stores exactly that
        // reason on this view.
        itemBinding.getRoot().setOnClickListener(
            (View.OnClickListener)
                (new ReasonClickListener(feedBack, this, linearLayout)));
        linearLayout.addView(itemBinding.getRoot());
      }
    }

    return (View) linearLayout;
  }

  public final void setListener(ReportView.Listener listener) {
    this.listener = listener;
  }

  /**
   * onReasonsVisible(true) comes from tapping the reason text, and false comes from picking a
   * reason. onFeedbackSent passes the stored Feedback, possibly null, with the comment text.
   */
  public interface Listener {
    void onFeedbackSent(Feedback feedback, String comment);

    void onReasonsVisible(boolean visible);
  }

}
