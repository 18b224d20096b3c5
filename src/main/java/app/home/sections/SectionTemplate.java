package app.home.sections;

import android.view.View;

import com.talberex.common.models.Document;
import com.talberex.common.models.Section;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A view that displays a {@link Section}. Each layout has a concrete {@link TemplateFactory} to
 * create it, along with the concrete view class that binds the section's data to the views under
 * it.
 */
public interface SectionTemplate {

  /** Inflates the template layout into this view. */
  void inflate();

  /**
   * Binds a section to the template view.
   *
   * @param section The section to display.
   * @param glide A glide request manager.
   * @param callback The callback that receives the item events of user interactions.
   */
  void bind(
      final Section section,
      com.bumptech.glide.RequestManager glide,
      Function1<? super ItemEvent, Unit> callback);

  /** Replaces the shown document that has the same id as the given one. */
  void updateDocument(Document document);

  /** Gets the inflated section template as a {@link View} to display. */
  View getView();


  /**
   * Updates the view with the specified title.
   *
   * @param title The title to display.
   */
  void setTitle(String title);

  abstract class TemplateFactory {
    private String title;

    /**
     * Creates a section of the given {@link Section} instance.
     *
     * @param section A content section
     * @param glide Glide request manager.
     * @param callback A click callback.
     * @return A section template.
     */
    public abstract SectionTemplate createTemplate(
        Section section, com.bumptech.glide.RequestManager glide,  Function1<? super ItemEvent, Unit> callback);

    /**
     * Inflates the template, sets the title if one is set and binds the section. Subclasses call
     * this from their {@link #createTemplate} method.
     *
     * @param sectionTemplate Section view.
     * @param section Content section.
     * @param glide Glide request manager.
     * @param callback A click callback.
     */
    protected final void bindTemplate(SectionTemplate sectionTemplate, Section section,
                                      com.bumptech.glide.RequestManager glide, Function1<? super ItemEvent, Unit> callback) {
      sectionTemplate.inflate();
      String title2 = this.title;
      if (title2 != null) {
        sectionTemplate.setTitle(title2);
      }
      sectionTemplate.bind(section, glide, callback);
    }

    public final void setTitle(String str) {
     this.title=str;
    }
  }
}
