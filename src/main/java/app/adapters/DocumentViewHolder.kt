/*
 * Binds one Document to a recycled list cell by resetting every view it touches on each call, so
 * no state carries over from an earlier item. It picks the thumbnail styling by type and status,
 * then loads the extra-small image. It builds a DocumentHandler that carries the image URL and,
 * for lists, the title as a shared element. It then shows or hides the title, child count, play
 * badge, loader, comment icon and mask in a fixed order, where later steps override earlier ones.
 * Finally it attaches a click listener that passes that handler to the caller's callback.
 */
package app.adapters

import android.util.Pair
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.camera.DocumentRepository
import app.di.ViewIds
import app.document.detail.DocumentHandler
import app.support.ViewUtils
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.models.DocumentStatus
import com.talberex.common.models.DocumentType
import com.talberex.common.network.ImageUrls
import com.talberex.common.network.ImageUrls.ImageSize
import com.talberex.common.views.DocumentImageView
import com.talberex.common.views.RoundedCornersGradientTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import kotlinx.android.extensions.LayoutContainer
import kotlin.math.max
import kotlin.math.min

class DocumentViewHolder(
    override val containerView: View
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Ignores the clicked view and always forwards the handler built during the same bind. Each
     * bind installs a new instance, replacing the previous one.
     */
    private class ClickListener(private val callback: (DocumentHandler) -> Unit, private val handler: DocumentHandler) : View.OnClickListener {
        override fun onClick(view: View?) {
            callback(handler)
        }
    }

    fun bind(
        document: Document,
        dispatcher: DocumentRepository,
        callback: (DocumentHandler) -> Unit
    ) = with(containerView) {
        val imageUrl = ImageUrls.imageUrlForDocument(document, ImageSize.XSMALL)

        // Both options use a 4 dp corner radius; only LIST documents get the gradient variant.
        findViewById<DocumentImageView>(ViewIds.launeas_image).setBitmapTransformation(if (document.documentType == DocumentType.LIST) {
            RoundedCornersGradientTransformation(ViewUtils.dpToPixelSystem(4))
        } else {
            RoundedCorners(ViewUtils.dpToPixelSystem(4))
        })

        // Fit-center applies to lists and to any status other than PUBLISHED; only a published
        // non-list image is displayed without it.
        findViewById<DocumentImageView>(ViewIds.launeas_image).setFitCenter(document.documentType == DocumentType.LIST || document.documentStatus != DocumentStatus.PUBLISHED)
        findViewById<DocumentImageView>(ViewIds.launeas_image).setMemoryCacheDisabled(document.documentType == DocumentType.LIST)
        findViewById<DocumentImageView>(ViewIds.launeas_image).loadImage(document, imageUrl, ImageSize.SMALL.width)

        // The handler receives a copy whose childs holds at most the first 10 entries, while the
        // bound document itself is left unchanged.
        val handler = DocumentHandler(document.copy(childs = document.childs.take(10)), imageUrl)

        // The title becomes a shared element only when it is visible, so that detail transitions
        // never reference a hidden view.
        if (document.documentType == DocumentType.LIST) {
            findViewById<TextView>(ViewIds.title).visibility = View.VISIBLE
            handler.sharedElements.add(Pair(findViewById<TextView>(ViewIds.title), "title_transition"))
        } else {
            findViewById<TextView>(ViewIds.title).visibility = View.GONE
        }
        findViewById<TextView>(ViewIds.title).text = document.title

        // Показываем количество дочерних элементов
        if (document.documentType == DocumentType.LIST && findViewById<ImageView>(ViewIds.imageList) != null && findViewById<TextView>(ViewIds.textList) != null) {
            with(findViewById<ImageView>(ViewIds.imageList)) { this.visibility = View.VISIBLE }
            with(findViewById<TextView>(ViewIds.textList)) { this.visibility = View.VISIBLE }

            // Clamps the shown count to 1..999: a childCount of 0 shows 1, 1500 shows 999, and 12
            // shows 12.
            val size = min(999, max(1, document.childCount))
            findViewById<TextView>(ViewIds.textList).text = size.toString()
        } else {
            with(findViewById<ImageView>(ViewIds.imageList)) { this.visibility = View.GONE }
            with(findViewById<TextView>(ViewIds.textList)) { this.visibility = View.GONE }
        }

        findViewById<ImageView>(ViewIds.play).visibility = if (document.documentType == DocumentType.VIDEO) View.VISIBLE else View.GONE
        // The mask is hidden first so a recycled cell starts clean, and the loader, EDITED and
        // error steps below may show it again.
        findViewById<ImageView>(ViewIds.mask).visibility = View.GONE

        // An upload counts only when the document has no state and the repository's upload service
        // exists, and it is that service's file.
        val upload = if (document.state == null && dispatcher.uploadService() != null) dispatcher.uploadService()?.file else null

        // The spinner appears for an upload in progress or ANALYZE status, and spins one full turn
        // every 2000 ms around its centre, without end.
        if (upload == null && document.documentStatus != DocumentStatus.ANALYZE) {
            findViewById<ImageView>(ViewIds.loader).visibility = View.GONE
        } else {
            findViewById<ImageView>(ViewIds.loader).visibility = View.VISIBLE

            val anim = RotateAnimation(
                0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            ).apply {
                duration = 2000
                repeatCount = Animation.INFINITE
            }
            findViewById<ImageView>(ViewIds.loader).startAnimation(anim)

            findViewById<ImageView>(ViewIds.play).visibility = View.GONE
            findViewById<ImageView>(ViewIds.mask).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.mask).setBackgroundColor(context.resources.getColor(R.color.black_40))
            findViewById<ImageView>(ViewIds.mask).setImageDrawable(null)
        }

        if (document.documentStatus == DocumentStatus.EDITED) {
            findViewById<ImageView>(ViewIds.comment).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.mask).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.mask).setBackgroundColor(context.resources.getColor(R.color.black_40))
            findViewById<ImageView>(ViewIds.mask).setImageDrawable(null)
            findViewById<ImageView>(ViewIds.play).visibility = View.GONE
        } else {
            findViewById<ImageView>(ViewIds.comment).visibility = View.GONE
        }

        // This runs last, so its cherry mask and error icon override the dark mask set by the
        // loader or EDITED steps, e.g. an ERROR document with a pending upload shows the spinner
        // over the cherry mask.
        if (document.documentStatus == DocumentStatus.REJECTED || document.documentStatus == DocumentStatus.ERROR) {
            findViewById<ImageView>(ViewIds.mask).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.mask).setBackgroundColor(context.resources.getColor(R.color.cherry_40))
            findViewById<ImageView>(ViewIds.mask).setImageDrawable(context.resources.getDrawable(R.drawable.ic_error))
            findViewById<ImageView>(ViewIds.play).visibility = View.GONE
        }

        // Each bind sets a fresh listener, so a recycled cell never reports the previous item's
        // handler.
        setOnClickListener(ClickListener(callback, handler))
    }
}
