/*
 * Renders a home-screen section as a single banner built from the section's first document: its
 * title, description and call-to-action text, plus an image loaded with Glide into a rounded,
 * center-cropped view. bind() fills the views through findViewCached and wires the banner and its
 * section button to the callback as ItemEvents. It then queues BannerHeightUpdater to run once
 * before the next draw, so the banner is at least as tall as the screen width times the banner
 * ratio. Factory creates and binds a fresh view for each section.
 */
package app.home.sections

import android.content.Context
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.OneShotPreDrawListener
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.talberex.R
import com.talberex.common.models.DisplayType
import com.talberex.common.models.Section
import com.talberex.common.network.ImageUrls
import com.talberex.common.views.RoundedCornersGradientTransformation
import app.di.GlideApp
import app.di.ViewIds
import app.document.detail.DocumentHandler
import app.support.ViewUtils
import java.util.HashMap
import kotlin.math.roundToInt

class BannerSectionView(context: Context) : BaseSectionView(context) {

    override fun inflate() {
        View.inflate(context, DisplayType.BANNER.layout, this)
    }

    /**
     * Left empty so the title is not set twice; bind() shows the section title, or hides the title
     * view when the title is null or empty.
     */
    override fun setTitle(title: String) {
        // The banner sets its section title itself in bind()
    }

    override fun bind(section: Section, glide: RequestManager, callback: (ItemEvent) -> Unit) {

        if (section.title.isNullOrEmpty()) {
            (findViewCached(ViewIds.sectionTitle) as TextView).visibility = View.GONE
        } else {
            (findViewCached(ViewIds.sectionTitle) as TextView).apply {
                text = section.title
                visibility = View.VISIBLE
            }
        }

        // Nothing below runs when documents is null; otherwise only the first document is used,
        // and first() throws on an empty list.
        section.documents?.apply {

            val document = first()
            val imageUrl = ImageUrls.imageUrlForDocument(document, ImageUrls.ImageSize.MEDIUM)

            GlideApp
                .with(context)
                .load(imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(false)
                .transform(CenterCrop(), RoundedCornersGradientTransformation(ViewUtils.dpToPx(context, 4)))
                .into(findViewCached(ViewIds.bannerImage) as AppCompatImageView)

            // This value is 230 divided by 412, after both numbers pass through dpToPixelSystem;
            // it is passed to DocumentHandler with the document and image URL.
            val ratio = ViewUtils.dpToPixelSystem(230).toDouble() / ViewUtils.dpToPixelSystem(412)
            val detailItem = DocumentHandler(document, imageUrl, ratio)

            // Registers the banner image under the name picture_transition, so whoever receives
            // the highlight event can use it as a shared element.
            detailItem.sharedElements.add(
                Pair(
                    findViewCached(ViewIds.bannerImage) as AppCompatImageView,
                    "picture_transition"
                )
            )

            (findViewCached(ViewIds.title) as TextView).text = document.title?.replace(
                "\\n",
                System.getProperty("line.separator") ?: ""
            )

            (findViewCached(ViewIds.description) as TextView).text = document.description?.replace(
                "\\n",
                System.getProperty("line.separator") ?: ""
            )

            (findViewCached(ViewIds.buttonReadMore) as TextView).text = document.cta
                ?: context.getString(R.string.home_section_read_more)

            // A click anywhere on the banner reports the first document as a highlight; the
            // section button below reports the whole section instead.
            setOnClickListener(DocumentClickListener(callback, detailItem))

            (findViewCached(ViewIds.buttonSection) as ImageView).setOnClickListener(SectionClickListener(callback, section))

            // Deferred until just before drawing, when layout has run and the first child has a
            // measured height to compare against.
            OneShotPreDrawListener.add(
                this@BannerSectionView,
                BannerHeightUpdater(this@BannerSectionView, this@BannerSectionView)
            )
        }
    }

    /**
     * Walks the view tree only the first time an id is asked for, and later calls return the
     * stored view; the map itself is created on first use.
     */
    override fun findViewCached(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cache[id] ?: findViewById<View>(id).also { cache[id] = it }
    }

    private var viewCache: HashMap<Int, View>? = null

    class Factory(private val context: Context) : SectionTemplate.TemplateFactory() {

        override fun createTemplate(
            section: Section,
            glide: RequestManager,
            callback: (ItemEvent) -> Unit
        ): SectionTemplate {
            // The view is bound right after it is built, so a template from this factory is ready
            // to display.
            return BannerSectionView(context).apply {
                this@Factory.bindTemplate(this, section, glide, callback)
            }
        }
    }

    private class DocumentClickListener(private val callback: (ItemEvent) -> Unit, private val handler: DocumentHandler) :
        View.OnClickListener {

        override fun onClick(view: View) {
            callback.invoke(ItemEvent(highlight = handler))
        }
    }

    private class SectionClickListener(private val callback: (ItemEvent) -> Unit, private val section: Section) :
        View.OnClickListener {

        override fun onClick(view: View) {
            callback.invoke(ItemEvent(section = section))
        }
    }

    /**
     * Raises the first child's height to the screen width times DisplayType.BANNER.ratio but never
     * lowers it. For example, a 1080 px wide screen with a ratio of 0.5 gives 540, so a 400 px
     * child grows to 540 while a 600 px child keeps its height.
     */
    class BannerHeightUpdater(private val view: View, private val banner: BannerSectionView) : Runnable {
        override fun run() {

            // parent and child below are the same view, getChildAt(0); its layout params are
            // assigned back so that the height change takes effect.
            val parent = banner.getChildAt(0)
            val layoutParams = parent.layoutParams

            val bannerHeight = (ViewUtils.screenWidth(banner.context) * DisplayType.BANNER.ratio).roundToInt()

            val child = banner.getChildAt(0)
            if (child.height < bannerHeight) {
                layoutParams.height = bannerHeight
            }
            parent.layoutParams = layoutParams
        }
    }
}
