/*
 * Binds one document to a list item whose layout varies with the display type, so every view
 * except the image is optional and is looked up once when the holder is built. bind() picks an
 * image width from the display type and loads the picture through DocumentImageView with rounded
 * corners. It then creates a fresh DocumentHandler that carries the image as a shared element, and
 * fills the text, author, video and list badges. Because holders are recycled, each optional badge
 * has its visibility set on every bind, not only when it is shown.
 */
package app.home.sections

import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.talberex.R
import com.talberex.common.models.DisplayType
import com.talberex.common.models.Document
import com.talberex.common.models.DocumentType
import com.talberex.common.network.ImageUrls
import com.talberex.common.views.DocumentImageView
import com.talberex.common.views.RoundedCornersGradientTransformation
import app.document.detail.DocumentHandler
import kotlinx.android.extensions.LayoutContainer
import app.support.ViewUtils
import kotlin.math.max
import kotlin.math.min
import timber.log.Timber

open class DocumentViewHolder(
    private val glide: RequestManager,
    override val containerView: View
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Replaced on each bind; it is readable from outside so the adapter can tag it and send it on
     * item clicks.
     */
    var documentItem: DocumentHandler? = null
        private set

    /**
     * Declared non-null, so every layout used with this holder must contain R.id.image; the other
     * lookups may be null when the layout lacks that view.
     */
    private val image: DocumentImageView = containerView.findViewById(R.id.image)
    private val title: TextView? = containerView.findViewById(R.id.title)
    private val description: TextView? = containerView.findViewById(R.id.description)
    private val authorName: TextView? = containerView.findViewById(R.id.authorName)
    private val authorPicture: ImageView? = containerView.findViewById(R.id.authorPicture)
    private val likes: TextView? = containerView.findViewById(R.id.likes)
    private val groupOverlay: Group? = containerView.findViewById(R.id.groupOverlay)
    private val numberSubcontents: TextView? = containerView.findViewById(R.id.number)
    private val videoDuration: TextView? = containerView.findViewById(R.id.textVideoDuration)
    private val imageList: ImageView? = containerView.findViewById(R.id.imageList)
    private val textList: TextView? = containerView.findViewById(R.id.textList)
    private val buttonPlay: TextView? = containerView.findViewById(R.id.buttonPlay)
    private val videoProgress: ProgressBar? = containerView.findViewById(R.id.videoProgress)
    private val location: TextView? = containerView.findViewById(R.id.location)
    private val projectTitle: TextView? = containerView.findViewById(R.id.projectTitle)
    private val period: TextView? = containerView.findViewById(R.id.period)
    private val premium: TextView? = containerView.findViewById(R.id.premium)

    fun bind(document: Document, displayType: DisplayType, showPremium: Boolean, click: (ItemEvent) -> Unit) {

        // A non-negative width is in dp and gets converted; a negative width means the full screen
        // width. The result also sizes the image URL request.
        val widthById = if (displayType.width >= 0) {
            ViewUtils.dpToPixelSystem(displayType.width)
        } else {
            ViewUtils.screenWidth(containerView.context)
        }

        val keepRatio = (displayType == DisplayType.NEWS || displayType == DisplayType.LARGE)

        val imageUrl = ImageUrls.imageUrlForDocument(
            document,
            widthById,
            ImageUrls.ImageSize.MEDIUM
        )

        // Only ORG items keep the image's scroll parallax effect.
        if (displayType != DisplayType.ORG) {
            image.disableScrollParallax()
        }
        val radius = ViewUtils.dpToPx(containerView.context, 4)

        image.setBitmapTransformation(RoundedCornersGradientTransformation(radius))
        image.loadImage(document, imageUrl, widthById)

        if (displayType == DisplayType.NEWS) Timber.tag("Tempate").d("Display ${document.title} : $imageUrl")

        // Built after the URL is chosen, so the handler carries the exact image that was
        // requested, together with the display type's ratio.
        documentItem = DocumentHandler(document, imageUrl, displayType.ratio.toDouble())

        documentItem?.sharedElements?.add(
            Pair(
                image,
                "picture_transition"
            )
        )

        title?.text = document.title
        description?.text = document.description
        likes?.text = document.numberLikes.toString()
        location?.text = document.locationName
        projectTitle?.text = document.project
        period?.text = document.period
        // The premium label needs both the caller's flag and the document's own premium flag.
        premium?.isVisible = showPremium && document.premium

        authorName?.text = document.user.displayName
        authorPicture?.let {
            glide
                .load(ImageUrls.userImageUrl(document.user, ImageUrls.ImageSize.XSMALL))
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(it)
        }

        buttonPlay?.isVisible = document.documentType == DocumentType.VIDEO

        // Reads documentItem at click time, so the click reports the handler from the latest bind,
        // including any source set after bind().
        buttonPlay?.setOnClickListener {
            click.invoke(ItemEvent(highlight = documentItem))
        }

        // Duration text appears only for videos that have a duration; in every other case both the
        // duration and the progress bar are hidden, so a recycled holder shows nothing stale.
        if (document.documentType == DocumentType.VIDEO && document.duration != null) {
            videoDuration?.text = document.duration
            videoDuration?.isVisible = true

            // The progress bar marks a partly watched video. Progress 30 of a total of 120 shows
            // it with max 120 and progress 30, while a progress of 0, a total of 0, or 120 of 120
            // hides it.
            if (document.progress > 0L && document.totalDuration > 0L && document.progress != document.totalDuration) {
                videoProgress?.isVisible = true
                videoProgress?.max = document.totalDuration.toInt()
                videoProgress?.progress = document.progress.toInt()
            } else {
                videoProgress?.isVisible = false
            }
        } else {
            videoDuration?.isVisible = false
            videoProgress?.isVisible = false
        }


        // The list badge needs both views in the layout; when either one is missing, or the
        // document is not a list, both are hidden.
        if (document.documentType == DocumentType.LIST &&
            imageList != null &&
            textList != null
        ) {
            imageList.visibility = View.VISIBLE
            textList.visibility = View.VISIBLE
            // Clamps the displayed child count to the range 1 to 99: a count of 0 shows 1, and 150
            // shows 99.
            val count = min(99, max(1, document.childCount))
            textList.text = count.toString()
        } else {
            imageList?.isVisible = false
            textList?.isVisible = false
        }
    }
}
