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
import cg.c_2
import com.talberex.R
import com.talberex.common.models.Document
import kotlinx.android.synthetic.main.view_document_image.view.*
import p2.f_2
import p2.i_2

class DocumentImageView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs), c_2 {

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

    fun setFitCenter(boolean: Boolean) {
        centerCrop = !boolean
    }

    fun setMemoryCacheDisabled(boolean: Boolean) {
        memoryCache = !boolean
    }

    fun disableScrollParallax() {
        scrollParallaxEnabled = false
    }

    fun loadImage(document: Document, imageUrl: String, width: Int? = null) {
        if (scrollParallaxEnabled) {
            parallaxImage.setParallaxStyles(DocumentParallaxStyle())
        } else {
            parallaxImage.setEnableScrollParallax(false)
        }
        val request = GlideApp.with(context).w(imageUrl).let { request ->
            if (scrollParallaxEnabled && width != null) {
                request.d0(width, (width * 1.15).toInt())
            } else {
                request
            }
        }.also {
            if (defaultOptionsEnabled) it.U0(r2.d_2.n())
        }

        request
                .j(if (centerCrop) i2.j_2.c else i2.j_2.a)
                .p0(!memoryCache)
                .v1(i_2(), transformation)
                .I0(parallaxImage)

        parallaxImage.visibility = View.VISIBLE
        layoutSensitiveContent.visibility = if (UserSession.canView(document)) View.GONE else View.VISIBLE
        documentHandler = DocumentHandler(document, imageUrl, width?.let { (it * 1.15) / it })

        if (UserSession.canView(document)) {
            documentHandler.sharedElements.add(Pair(parallaxImage, "picture_transition"))
        }
    }

    private lateinit var transformation: f_2

    fun setBitmapTransformation(bitmapTransformation: f_2) {
        transformation = bitmapTransformation
    }

    val image: ImageView get() = parallaxImage

}
