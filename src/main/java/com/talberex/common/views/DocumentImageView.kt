/*
 * Shows a document's picture in a parallax image with rounded-corner styling, loaded through
 * Glide. The cache, scaling and parallax switches, and an optional replacement transformation,
 * only take effect if they are set before loadImage. loadImage builds and starts the request,
 * shows or hides the sensitive-content layer depending on whether the session may view the
 * document, and creates a fresh DocumentHandler. That handler receives the image as a shared
 * element only when viewing is allowed.
 */
package com.talberex.common.views

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.di.GlideApp
import app.document.detail.DocumentHandler
import app.support.UserSession
import app.support.dpToPx
import org.koin.core.KoinComponent
import com.talberex.R
import com.talberex.common.models.Document
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import kotlinx.android.synthetic.main.view_document_image.view.*
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter

class DocumentImageView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs), KoinComponent {

    private var memoryCache: Boolean = true
    private var centerCrop: Boolean = true
    private var scrollParallaxEnabled = true
    private var defaultOptionsEnabled = true
    lateinit var documentHandler: DocumentHandler

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_document_image, this, true)

        val bitmapRadius = context.dpToPx(4)

        transformation = RoundedCornersGradientTransformation(bitmapRadius)
    }

    fun setFitCenter(fitCenter: Boolean) {
        centerCrop = !fitCenter
    }

    fun setMemoryCacheDisabled(disabled: Boolean) {
        memoryCache = !disabled
    }

    fun disableScrollParallax() {
        scrollParallaxEnabled = false
    }

    /**
     * When parallax is on and a width is given, the request is sized to width by 1.15 times width:
     * 400 becomes 400x460.
     */
    fun loadImage(document: Document, imageUrl: String, width: Int? = null) {
        if (scrollParallaxEnabled) {
            parallaxImage.setParallaxStyles(ParallaxImageListener())
        } else {
            parallaxImage.setEnableScrollParallax(false)
        }
        val request = GlideApp.with(context).load(imageUrl).let { request ->
            if (scrollParallaxEnabled && width != null) {
                request.override(width, (width * 1.15).toInt())
            } else {
                request
            }
        }.also {
            if (defaultOptionsEnabled) it.transition(DrawableTransitionOptions.withCrossFade())
        }

        // Center-crop requests cache only the source data on disk, while fit-center requests use
        // ALL. The custom transformation is applied after the crop or fit.
        request
                .diskCacheStrategy(if (centerCrop) DiskCacheStrategy.DATA else DiskCacheStrategy.ALL)
                .skipMemoryCache(!memoryCache)
                .transform(if (centerCrop) CenterCrop() else FitCenter(), transformation)
                .into(parallaxImage)

        parallaxImage.visibility = View.VISIBLE
        layoutSensitiveContent.visibility = if (UserSession.canView(document)) View.GONE else View.VISIBLE
        // The ratio passed is 1.15 for any non-zero width, and null when no width is given. The
        // handler replaces any earlier one, and its shared elements start from this call.
        documentHandler = DocumentHandler(document, imageUrl, width?.let { (it * 1.15) / it })

        if (UserSession.canView(document)) {
            documentHandler.sharedElements.add(Pair(parallaxImage, "picture_transition"))
        }
    }

    /**
     * Has no initializer, so the value assigned during init is kept even though this declaration
     * comes after the init block.
     */
    private lateinit var transformation: BitmapTransformation

    fun setBitmapTransformation(bitmapTransformation: BitmapTransformation) {
        transformation = bitmapTransformation
    }

    val image: ImageView get() = parallaxImage

}
