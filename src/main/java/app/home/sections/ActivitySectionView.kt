/*
 * Lays out a home-screen section of up to seven documents as a vertical stack of rows, each row
 * inflated from a template. bind packs the documents into DocumentActivityContainer rows, pairing
 * neighbouring half-width items into one row. It then sets the premium banner and hands each row
 * to renderItem. renderItem fills one or two document slots, wires their click handlers to
 * DocumentHandler events, and appends the row to the documents container. Rows are only ever
 * added, so each bind expects a freshly inflated view; the factory builds a new instance for each
 * template.
 */
package app.home.sections

import android.content.Context
import android.content.res.Configuration
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.RequestManager
import com.talberex.R
import com.talberex.common.models.DisplayType
import com.talberex.common.models.Document
import com.talberex.common.models.DocumentType
import com.talberex.common.models.Section
import com.talberex.common.network.ImageUrls
import com.talberex.common.views.DocumentImageView
import app.document.detail.DocumentHandler
import app.di.ViewIds
import app.di.ImageOptions
import app.support.ViewUtils

class ActivitySectionView(context: Context) : BaseSectionView(context) {

    /**
     * Builds a new ActivitySectionView for each section and passes it to bindTemplate along with
     * the section, the Glide manager and the event callback.
     */
    class ActivitySectionViewFactory(private val context: Context) : SectionTemplate.TemplateFactory() {

        override fun createTemplate(
                section: Section,
                glide: RequestManager,
                callback: (ItemEvent) -> Unit): SectionTemplate {
            val view = ActivitySectionView(context)
            bindTemplate(view, section, glide, callback)
            return view
        }
    }

    override fun inflate() {
        // Inflates the section layout from DisplayType.ACTIVITY with this view as the root, so the
        // premium banner, view-all button and documents container lookups in bind resolve against
        // it.
        inflate(context, DisplayType.ACTIVITY.layout, this)
    }

    /**
     * If the section has no documents, or the list is null or empty, nothing is rendered and only
     * the view-all button is hidden.
     */
    override fun bind(section: Section, glide: RequestManager, callback: ((ItemEvent) -> Unit)) {
        val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val documents: List<Document>? = section.documents

        if (documents != null && !documents.isEmpty()) {

            // DATA BINDING

            val newItems = arrayListOf<DocumentActivityContainer>()
            // Documents after the seventh are ignored. In portrait, index 0 and index 5 get the
            // full-width layout. In landscape, only index 5 does, because the && binds tighter
            // than the ||. Index 6 always becomes the view-all tile.
            documents.take(7).forEachIndexed { index, document ->
                val layout = when {
                    index == 6 -> R.layout.item_template_activity_view_all
                    isPortrait && index == 0 || index == 5 -> R.layout.item_template_activity_full
                    else -> R.layout.item_template_activity_half
                }

                // A half-width item without a second document takes this one as its second
                val sec: DocumentActivityContainer? = newItems.lastOrNull()?.let { lastItem ->
                    if (lastItem.layout == R.layout.item_template_activity_half && lastItem.document2 == null) {
                        // The unpaired half row is removed and re-added as a copy holding both
                        // documents, since the data class is immutable. Any layout chosen for the
                        // current index is dropped in that case. In landscape with seven documents
                        // the rows become (0,1), (2,3), (4,5) and a view-all row for 6, so index 5
                        // never gets its full layout. In portrait they become full 0, (1,2),
                        // (3,4), full 5 and view-all 6.
                        newItems.remove(lastItem)
                        return@let lastItem.copy(document2 = document)
                    } else return@let null
                }

                newItems.add(sec ?: DocumentActivityContainer(document, layout = layout))
            }

            // PREMIUM SECTION

            val premiumSectionItem = findViewById<TextView>(ViewIds.premium)
            // The premium banner shows only when every shown document is premium. The same flag is
            // passed on as showLock, so per-item locks appear only when free and premium documents
            // are mixed.
            val hasFreeDocuments = documents.any { document ->
                return@any !document.premium
            }

            premiumSectionItem.visibility = if (hasFreeDocuments) View.GONE else View.VISIBLE

            // CONTAINERS

            newItems.forEach {
                renderItem(it, section, hasFreeDocuments, glide, callback)
            }

            // VIEW ALL BUTTON

            val viewAllButton = findViewById<TextView>(ViewIds.buttonViewAll)
            viewAllButton.setOnClickListener {
                // The button emits a section-level event with no highlight, as the row click
                // target does.
                callback(ItemEvent(section = section))
            }
        }

        // The view-all button stays visible only when at least seven documents exist. With six or
        // fewer its listener is still attached, but the button is hidden.
        if (documents != null && documents.size >= 7) return

        findViewById<TextView>(ViewIds.buttonViewAll).visibility = View.GONE
    }

    private fun renderItem(itemContainer: DocumentActivityContainer, section: Section, showLock: Boolean, glide: RequestManager, onClick: (ItemEvent) -> Unit) {

        // One pixel width, converted from the ACTIVITY display width, is used for the image URLs
        // of both slots, even on full-width rows.
        val width = ViewUtils.dpToPx(context, DisplayType.ACTIVITY.width)

        // INFLATE LAYOUT TYPE

        val item = LayoutInflater.from(context).inflate(itemContainer.layout, findViewById<LinearLayout>(ViewIds.documentsContainer), false)

        // FIRST ITEM

        val document1 = itemContainer.document1
        // Inflating with the container as parent but without attaching gives the row the
        // container's layout params. The row is attached later with addView.
        val imageUrl = ImageUrls.imageUrlForDocument(document1, width, ImageUrls.ImageSize.MEDIUM)

        item.findViewById<DocumentImageView>(ViewIds.documentImage).disableScrollParallax()
        item.findViewById<DocumentImageView>(ViewIds.documentImage).loadImage(document1, imageUrl)
        val aspectRatio = DisplayType.ACTIVITY.ratio.toDouble()

        // The handler carries the document, its image URL and the ACTIVITY aspect ratio, and names
        // the image view as the shared element for "picture_transition". Transitions are disabled
        // and the source is set to the section id.
        val handler = DocumentHandler(document1, imageUrl, aspectRatio)
        handler.transitionEnabled = false
        handler.source = section.id
        handler.sharedElements.add(Pair(item.findViewById<DocumentImageView>(ViewIds.documentImage) as View, "picture_transition"))

        item.findViewById<DocumentImageView>(ViewIds.documentImage).setOnClickListener {
            (onClick)(ItemEvent(highlight = handler))
        }

        // Nullable lookups are used because the full, half and view-all layouts do not all contain
        // these views. A missing view is skipped silently.
        item.findViewById<TextView?>(ViewIds.premiumFirst)?.isVisible = showLock && document1.premium

        item.findViewById<TextView?>(ViewIds.title)?.text = document1.title
        item.findViewById<TextView?>(ViewIds.userName)?.text = document1.user.displayName

        item.findViewById<ImageView>(ViewIds.userAvatar)?.let {
            val userPictureUrl = ImageUrls.userImageUrl(document1.user, ImageUrls.ImageSize.XSMALL)
            glide
                    .load(userPictureUrl)
                    .circleCrop()
                    .transition(ImageOptions.defaultOptions())
                    .into(it)
        }

        val document1Duration = document1.duration

        // The duration badge shows only for videos with a non-empty duration string. Otherwise it
        // is hidden.
        if (document1.documentType == DocumentType.VIDEO && document1Duration != null && document1Duration.isNotEmpty()) {
            item.findViewById<TextView?>(ViewIds.durationFirst)?.text = document1.duration
            item.findViewById<TextView?>(ViewIds.durationFirst)?.isVisible = true
        } else
            item.findViewById<TextView?>(ViewIds.durationFirst)?.isVisible = false

        if (document1.documentType == DocumentType.LIST) {
            item.findViewById<ImageView?>(ViewIds.listIconFirst)?.isVisible = true
            item.findViewById<TextView?>(ViewIds.childCountFirst)?.isVisible = true
            // The child count is clamped to the range 1 to 99, so a list with 0 children shows 1
            // and one with 150 shows 99.
            val tripCount = minOf(99, maxOf(1, document1.childCount))
            item.findViewById<TextView?>(ViewIds.childCountFirst)?.text = tripCount.toString()
        } else {
            item.findViewById<ImageView?>(ViewIds.listIconFirst)?.isVisible = false
            item.findViewById<TextView?>(ViewIds.childCountFirst)?.isVisible = false
        }


        // SECOND ITEM

        itemContainer.document2?.let { d2 ->
            val d2ImageUrl = ImageUrls.imageUrlForDocument(d2, width, ImageUrls.ImageSize.MEDIUM)

            item.findViewById<DocumentImageView>(ViewIds.documentImageSecond).disableScrollParallax()
            item.findViewById<DocumentImageView>(ViewIds.documentImageSecond).loadImage(d2, d2ImageUrl)

            item.findViewById<TextView?>(ViewIds.userNameSecond)?.text = d2.user.displayName

            item.findViewById<ImageView>(ViewIds.userAvatarSecond)?.let {
                val userPictureUrl = ImageUrls.userImageUrl(d2.user, ImageUrls.ImageSize.XSMALL)
                glide
                        .load(userPictureUrl)
                        .circleCrop()
                        .transition(ImageOptions.defaultOptions())
                        .into(it)
            }

            val d2Duration = d2.duration
            item.findViewById<TextView?>(ViewIds.premiumSecond)?.isVisible = showLock && d2.premium

            if (d2.documentType == DocumentType.VIDEO && d2Duration != null && d2Duration.isNotEmpty()) {
                item.findViewById<TextView?>(ViewIds.durationSecond)?.text = d2.duration
                item.findViewById<TextView?>(ViewIds.durationSecond)?.isVisible = true
            } else {
                item.findViewById<TextView?>(ViewIds.durationSecond)?.isVisible = false
            }

            if (d2.documentType == DocumentType.LIST) {
                item.findViewById<ImageView?>(ViewIds.listIconSecond)?.isVisible = true
                item.findViewById<TextView?>(ViewIds.childCountSecond)?.isVisible = true
                val tripCount = minOf(99, maxOf(1, d2.childCount))
                item.findViewById<TextView?>(ViewIds.childCountSecond)?.text = tripCount.toString()

            } else {
                item.findViewById<ImageView?>(ViewIds.listIconSecond)?.isVisible = false
                item.findViewById<TextView?>(ViewIds.childCountSecond)?.isVisible = false
            }

            // The second slot uses the GRID ratio, while the first slot uses the ACTIVITY ratio.
            val d2aspectRatio = DisplayType.GRID.ratio.toDouble()

            val d2handler = DocumentHandler(d2, d2ImageUrl, d2aspectRatio)
            d2handler.transitionEnabled = false
            d2handler.source = section.id
            d2handler.sharedElements.add(Pair(item.findViewById<DocumentImageView>(ViewIds.documentImageSecond) as View, "picture_transition"))

            item.findViewById<DocumentImageView>(ViewIds.documentImageSecond).setOnClickListener {
                (onClick)(ItemEvent(highlight = d2handler))
            }
        }

        // CLICK TARGET

        item.findViewById<View?>(ViewIds.sectionClickTarget)?.setOnClickListener {
            // Taps outside the images, on the row's click target if the layout has one, open the
            // whole section.
            onClick(ItemEvent(section = section))
        }

        // Rows are appended in order, so calling bind twice on one instance duplicates every row.
        findViewById<LinearLayout>(ViewIds.documentsContainer).addView(item)
    }

    /**
     * Holds one row: its first document, an optional paired second document, and the layout
     * resource to inflate. It is a data class so bind can merge a pair with copy.
     */
    data class DocumentActivityContainer(val document1: Document, val document2: Document? = null, val layout: Int)
}
