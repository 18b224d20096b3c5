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
import databinding.ItemCategoryBinding;
import app.ui.binding.ItemTagDetailBinding;
import app.ui.binding.ViewDocumentInformationBinding;
import app.support.AnalyticsTracker;

import com.talberex.common.models.Document;
import com.talberex.common.models.Feedback;

import java.util.Iterator;

public final class DocumentInformationView extends NestedScrollView implements cg.c_2 {
  private final ee.i_2 configurationRepository$delegate =
      ee.k_2.a(
          ee.n_2.NONE, new ConfigurationRepositoryLazy(this, (kg.a_2) null, (pe.a_2) null));
  private ViewDocumentInformationBinding binding;
  private Feedback feedback;
  private DocumentInformationView.Listener listener;

  public DocumentInformationView(Context context) {
    super(context);
    this.init((AttributeSet) null, 0);
  }

  public static final ViewDocumentInformationBinding access$getBinding$p(DocumentInformationView view) {
    return view.binding;
  }

  public static final Feedback access$getFeedback$p(DocumentInformationView view) {
    return view.feedback;
  }

  public static final void access$setFeedbackReason(DocumentInformationView view, Feedback feedback) {
    view.setFeedbackReason(feedback);
  }

  private final ConfigurationRepository getConfigurationRepository() {
    return (ConfigurationRepository)
        this.configurationRepository$delegate.getValue();
  }

  private final void init(AttributeSet attrs, int defStyle) {
    this.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    this.setFillViewport(true);
    ViewDocumentInformationBinding binding =
        ViewDocumentInformationBinding.inflate(LayoutInflater.from(this.getContext()), this, true);
    this.binding = binding;
  }

  private final void setFeedbackReason(Feedback feedback) {
    this.feedback = feedback;
    ViewDocumentInformationBinding viewBinding = this.binding;

    TextView textReason = viewBinding.textReason;
    textReason.setText(feedback.getName());
    DocumentInformationView.Listener listener = this.listener;
    if (listener != null) {
      listener.onReasonsVisible(false);
    }

  }

  public final void bindDocument(Document document) {
    Iterable tags = document.getTags();
    if (tags != null) {
      Iterator iterator = tags.iterator();

      while (iterator.hasNext()) {
        String tag = (String) iterator.next();
        ItemTagDetailBinding tagBinding =
            ItemTagDetailBinding.inflate(LayoutInflater.from(this.getContext()), this.binding.layoutTags, false);
        TextView view = tagBinding.getRoot();
        view.setText(tag);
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
                ViewDocumentInformationBinding currentBinding = DocumentInformationView.this.binding;

                View groupReport = currentBinding.groupReport;
                boolean visible = false;
                if (groupReport.getVisibility() == 0) {
                  visible = true;
                }

                if (!visible) {
                  currentBinding = DocumentInformationView.this.binding;

                  groupReport = currentBinding.groupReport;
                  groupReport.setVisibility(0);
                  currentBinding = DocumentInformationView.this.binding;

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
                DocumentInformationView.Listener listener = (DocumentInformationView.this)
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
                DocumentInformationView.Listener listener = (DocumentInformationView.this)
                    .getListener();
                if (listener != null) {
                  Feedback feedback = (DocumentInformationView.this).feedback;
                  ViewDocumentInformationBinding currentBinding = DocumentInformationView.this.binding;

                  EditText editComment = currentBinding.editComment;
                  listener.onFeedbackSent(feedback, editComment.getText().toString());
                }

              }
            }));
  }

  @Override
  public cg.a_2 getKoin() {
    return cg.c_2.a_2.a(this);
  }

  public final DocumentInformationView.Listener getListener() {
    return this.listener;
  }

  public final View getReasonsView() {
    LinearLayout linearLayout = new LinearLayout(this.getContext());
    linearLayout.setOrientation(1);
    linearLayout.setBackgroundColor(-1);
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
        itemBinding.getRoot().setOnClickListener(
            (View.OnClickListener)
                (new ReasonClickListener(feedBack, this, linearLayout)));
        linearLayout.addView(itemBinding.getRoot());
      }
    }

    return (View) linearLayout;
  }

  public final void setListener(DocumentInformationView.Listener listener) {
    this.listener = listener;
  }

  public interface Listener {
    void onFeedbackSent(Feedback feedback, String comment);

    void onReasonsVisible(boolean visible);
  }

}
