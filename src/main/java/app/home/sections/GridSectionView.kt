/*
 * Renders a section's documents as a two-column grid. bind splits the section's document list into
 * consecutive pairs and decides whether premium badges apply. It then calls bindDocument once per
 * pair, which inflates one row, fills the left cell and the optional right cell, and appends the
 * row to the grid container. Child views of this section are found through findViewCached, which
 * keeps findViewById results per id. Taps on a picture send an ItemEvent carrying a
 * DocumentHandler, while the more button and the overlay on the section's final document send an
 * ItemEvent carrying the section.
 */
package app.home.sections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import app.di.ViewIds
import app.document.detail.DocumentHandler
import app.holders.DocumentContainer
import app.support.ViewUtils
import com.bumptech.glide.RequestManager
import com.talberex.R
import com.talberex.common.models.DisplayType
import com.talberex.common.models.Document
import com.talberex.common.models.DocumentType
import com.talberex.common.models.Section
import com.talberex.common.network.ImageUrls
import com.talberex.common.views.DocumentImageView

/**
 * GRID SECTION: 2 columns
 */
internal class GridSectionView(context: Context) : BaseSectionView(context) {

    private fun bindDocument(
        container: DocumentContainer,
        section: Section,
        hasFree: Boolean,
        glide: RequestManager,
        callback: (ItemEvent) -> Unit,
    ) {
        val displayType = DisplayType.GRID
        // The grid cell width, converted from dp to pixels, so the image URL asks for a size that
        // matches the cell.
        val documentWidth = ViewUtils.dpToPx(context, displayType.width)
        // The grid container is passed as parent only so the row gets matching layout params;
        // attachToRoot is false, so the row is added only at the end, after both cells are filled.
        val itemView = LayoutInflater.from(context)
            .inflate(
                R.layout.item_template_grid,
                findViewCached(ViewIds.gridContainer) as LinearLayout?, false
            )
        // BIND LEFT
        val left = container.document1
        val leftUrl = ImageUrls.imageUrlForDocument(left, documentWidth, ImageUrls.ImageSize.MEDIUM)
        itemView.findViewById<DocumentImageView>(ViewIds.picture1).disableScrollParallax()
        itemView.findViewById<DocumentImageView>(ViewIds.picture1).loadImage(
            left, leftUrl
        )
        // The handler records the section id as its source and registers the picture as a shared
        // element named "picture_transition", even though transitionEnabled is switched off.
        val leftHandler = DocumentHandler(left, leftUrl, displayType.ratio.toDouble()).apply {
            transitionEnabled = false
            source = section.id
            sharedElements.add(android.util.Pair(itemView.findViewById<DocumentImageView>(ViewIds.picture1) as View, "picture_transition"))
        }
        if (left.documentType == DocumentType.VIDEO && !left.duration.isNullOrEmpty()) {
            itemView.findViewById<TextView?>(ViewIds.duration1)?.apply { text = left.duration }
            itemView.findViewById<TextView?>(ViewIds.duration1)?.isVisible = true
        } else {
            itemView.findViewById<TextView?>(ViewIds.duration1)?.isVisible = false
        }

        //LIST && Count
        if (left.documentType == DocumentType.LIST) {
            itemView.findViewById<ImageView?>(ViewIds.listIcon1)?.isVisible = true
            itemView.findViewById<TextView?>(ViewIds.listCount1)?.isVisible = true
            // Clamps the shown count to 1..99, so a childCount of 0 shows "1", 150 shows "99" and
            // 12 shows "12".
            val childCount = minOf(99, maxOf(1, left.childCount))
            itemView.findViewById<TextView?>(ViewIds.listCount1)?.text = "$childCount"
        } else {
            itemView.findViewById<ImageView?>(ViewIds.listIcon1)?.isVisible = false
            itemView.findViewById<TextView?>(ViewIds.listCount1)?.isVisible = false
        }

        // Per-item badges appear only when the section has at least one free document; if every
        // document is premium, bind shows the section-level premium label instead and hides every
        // badge here.
        itemView.findViewById<View>(ViewIds.premium1).visibility = if (hasFree && left.premium) View.VISIBLE else View.GONE

        itemView.findViewById<DocumentImageView>(ViewIds.picture1).setOnClickListener { callback(ItemEvent(highlight = leftHandler)) }

        // BIND RIGHT
        val right = container.document2
        // right is null only for the last pair of an odd-sized list, and that row's right cell
        // keeps its inflated default state.
        if (right != null) {
            val rightUrl =
                ImageUrls.imageUrlForDocument(right, documentWidth, ImageUrls.ImageSize.MEDIUM)
            itemView.findViewById<DocumentImageView>(ViewIds.picture2).disableScrollParallax()
            itemView.findViewById<DocumentImageView>(ViewIds.picture2).loadImage(right, rightUrl)

            //LOAD MORE with OverLay
            if (right.id == section.documents!!.last().id) {
                itemView.findViewById<Group>(ViewIds.groupOverlay).visibility = View.VISIBLE
                itemView.findViewById<TextView?>(ViewIds.duration2)?.isVisible = false
                itemView.findViewById<View>(ViewIds.loadMore).apply { setOnClickListener { callback(ItemEvent(section = section)) } }
            } else {
                //Duration
                if (right.documentType == DocumentType.VIDEO && !right.duration.isNullOrEmpty()) {
                    itemView.findViewById<TextView?>(ViewIds.duration2)?.apply { text = right.duration }
                    itemView.findViewById<TextView?>(ViewIds.duration2)?.isVisible = true
                } else {
                    itemView.findViewById<TextView?>(ViewIds.duration2)?.isVisible = false
                }

                //LIST && Count
                if (right.documentType == DocumentType.LIST) {
                    itemView.findViewById<ImageView?>(ViewIds.listIcon2)?.isVisible = true
                    itemView.findViewById<TextView?>(ViewIds.listCount2)?.isVisible = true
                    val childCount = minOf(99, maxOf(1, right.childCount))
                    itemView.findViewById<TextView?>(ViewIds.listCount2)?.text = "$childCount"
                } else {
                    itemView.findViewById<ImageView?>(ViewIds.listIcon2)?.isVisible = false
                    itemView.findViewById<TextView?>(ViewIds.listCount2)?.isVisible = false
                }
                itemView.findViewById<View>(ViewIds.premium2).visibility = if (hasFree && right.premium) View.VISIBLE else View.GONE
                val rightHandler = DocumentHandler(right, rightUrl, displayType.ratio.toDouble()).apply {
                    transitionEnabled = false
                    source = section.id
                    sharedElements.add(android.util.Pair(itemView.findViewById<DocumentImageView>(ViewIds.picture2) as View, "picture_transition"))
                }
                itemView.findViewById<DocumentImageView>(ViewIds.picture2).setOnClickListener { callback(ItemEvent(highlight = rightHandler)) }
            }
        }
        (findViewCached(ViewIds.gridContainer) as LinearLayout).addView(itemView)
    }

    override fun bind(
        section: Section,
        glide: RequestManager,
        callback: (ItemEvent) -> Unit,
    ) {

        val documents = section.documents
        // A null or empty list returns before the premium label or the more button listener are
        // set.
        if (documents.isNullOrEmpty()) return

        // Pair documents
        val documentsPair = mutableListOf<DocumentContainer>()
        // Walks even indices: 5 documents give i = 0, 2, 4, so the pairs are (d0,d1), (d2,d3),
        // (d4,null).
        for (i in documents.indices step 2) {
            val document1 = documents[i]
            val document2: Document? = if (i + 1 < documents.size) documents[i + 1] else null
            documentsPair.add(DocumentContainer(document1, document2))
        }

        // True when at least one document is not premium; this flag drives both the section label
        // and the per-item badges.
        val freeDoc = documents.any { !it.premium }
        (findViewCached(ViewIds.premium) as TextView).visibility = if (freeDoc) View.GONE else View.VISIBLE
        //Render             Documents  In pairs
        documentsPair.onEach { bindDocument(it, section, freeDoc, glide, callback) }

        (findViewCached(ViewIds.buttonMore) as TextView).apply {
            setOnClickListener { callback(ItemEvent(section = section)) }
        }
    }

    override fun inflate() {
        // Attaches the grid layout's views to this section view, which findViewCached then
        // searches.
        inflate(context, DisplayType.GRID.layout, this)
    }

    /**
     * Created on first lookup and never cleared, so cached views must stay attached. A null result
     * is stored but searched again on the next call, because of the view == null check.
     */
    private var viewCache7: HashMap<Int, View?>? = null
    override fun findViewCached(id: Int): View? {
        if (viewCache7 == null) {
            viewCache7 = HashMap()
        }
        var view = viewCache7!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache7!![id] = view
        }
        return view
    }

    class GridSectionViewFactory(private val context: Context) : SectionTemplate.TemplateFactory() {
        override fun createTemplate(
            section: Section,
            glide: RequestManager,
            callback: (ItemEvent) -> Unit,
        ): SectionTemplate {
            val template = GridSectionView(context)
            // The new view is handed to bindTemplate with the same section, glide and callback
            // before it is returned.
            bindTemplate(template, section, glide, callback)
            return template
        }
    }


}
