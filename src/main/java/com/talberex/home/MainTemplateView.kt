/*
 * Lays out a home screen as a vertical scroll of section views, with one LinearLayout child
 * holding one view per section. bindSections clears the old content and keeps the sections that
 * have documents or users. For each kept section it picks a template factory from the section's
 * resolved display type and appends the view that factory creates. The kept sections and the
 * layout's children share one order, one to one, which removeSection relies on. updateDocument and
 * getTemplate then walk those children.
 */
package com.talberex.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.RequestManager
import com.talberex.common.models.DisplayType
import com.talberex.common.models.Document
import com.talberex.common.models.Section
import app.home.sections.ActivitySectionView
import app.home.sections.BannerSectionView
import app.home.sections.CardSectionView
import app.home.sections.DocumentSectionView
import app.home.sections.GridSectionView
import app.home.sections.HorizontalSectionView
import app.home.sections.ItemEvent
import app.home.sections.ListSectionView
import app.home.sections.PaddedSectionView
import app.home.sections.PeopleSectionView
import app.home.sections.PlainSectionView
import app.home.sections.StickyHeaderLayout
import app.home.sections.VerticalSectionView
import app.support.DisplayTypeResolver

class MainTemplateView(context: Context, attrs: AttributeSet) : NestedScrollView(context, attrs) {

    /**
     * lazy runs the factory object as its initializer, so the layout is built on the first read of
     * rootLayout, which happens during init.
     */
    private val rootViewLazy = lazy(TemplateLayoutFactory(this))
    val rootLayout: LinearLayout get() = rootViewLazy.value

    private val sections = mutableListOf<Section>()

    init {
        setupView(attrs, 0)
    }

    private fun setupView(attr: AttributeSet, defStyle: Int) {
        // The scroll view gets this layout as its only direct child, and sections go inside it.
        addView(rootLayout)
    }

    fun bindSections(sections: List<Section>, glide: RequestManager, listener: (ItemEvent) -> Unit) {
        clearSections()
        // A section whose documents and users are both null or empty is dropped, for example
        // documents = null with users = [].
        this.sections.addAll(sections.filter { it.documents.isNullOrEmpty().not() || it.users.isNullOrEmpty().not() })

        // This loops over the parameter, not the field. Dropped sections match neither branch, so
        // they get no view and the indexes stay aligned.
        sections.forEach {
            if (it.documents.isNullOrEmpty().not()) {
                // Display types not listed here fall back to ListSectionView.
                val templateFactory = when (DisplayTypeResolver.resolve(it)) {
                    DisplayType.HIGHLIGHT -> StickyHeaderLayout.HighlightTemplateFactory(context)
                    DisplayType.LARGE -> HorizontalSectionView.Factory(context)
                    DisplayType.NORMAL_DESCRIPTION -> DocumentSectionView.Factory(context)
                    DisplayType.BANNER -> BannerSectionView.Factory(context)
                    DisplayType.NEWS -> PaddedSectionView.Factory(context)
                    DisplayType.SQUARE -> PlainSectionView.Factory(context)
                    DisplayType.VERTICAL -> CardSectionView.Factory(context)
                    DisplayType.GRID -> GridSectionView.GridSectionViewFactory(context)
                    DisplayType.ACTIVITY -> ActivitySectionView.ActivitySectionViewFactory(context)
                    DisplayType.ORG -> VerticalSectionView.Factory(context)
                    else -> ListSectionView.Factory(context)
                }
                templateFactory.setTitle(it.title)
                addSectionView(templateFactory.createTemplate(it, glide, listener).view)
            } else if (it.users.isNullOrEmpty().not()) {
                PeopleSectionView.Factory(context).apply {
                    setTitle(it.title)
                    addSectionView(createTemplate(it, glide, listener).view)
                }
            }
        }
    }

    fun addSectionView(view: View) {
        rootLayout.addView(view)
    }

    fun clearSections() {
        sections.clear()
        rootLayout.removeAllViews()
    }

    val isEmpty get() = rootLayout.childCount == 0

    fun removeSection(section: Section) {
        // With sections [A, B, C], removing B finds index 1 and drops both child 1 and B. An
        // unknown id gives -1 and changes nothing.
        sections.indexOfFirst { it.id == section.id }
            .takeIf { it >= 0 }?.also {
                rootLayout.removeViewAt(it)
                sections.removeAt(it)
            }
    }

    fun updateDocument(document: Document) {
        // Each child must be a SectionTemplate, or the cast in TitleViewFilter throws.
        rootLayout.children.map(TitleViewFilter).forEach { template ->
            template.updateDocument(document)
        }
    }

    inline fun <reified T : View> getTemplate(): T? {
        return rootLayout.children.find { it is T }?.let { it as T }
    }
}
