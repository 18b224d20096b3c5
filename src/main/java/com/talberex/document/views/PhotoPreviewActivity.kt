/*
 * Shows one image, given by the "url" extra, full screen with pinch zoom. Glide loads it straight
 * into the zoomable image view. A listener hides the progress bar whether loading succeeds or
 * fails. Tapping outside the photo calls supportFinishAfterTransition(). The URL is logged before loading.
 */
package com.talberex.document.views

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import app.upload.BaseActivity
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talberex.R
import app.di.GlideApp
import kotlinx.android.synthetic.main.activity_photo_preview.*
import timber.log.Timber

class PhotoPreviewActivity : BaseActivity() {

    override fun getScreenName() = "Photo fullscreen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_preview)

        val url = intent.extras?.getString("url")
        Timber.tag("PhotoPreview").d("Fullscreen image : $url")

        val fullSize = GlideApp.with(this).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        progressBar.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        progressBar.visibility = View.GONE
                        return false
                    }
                })
        fullSize.into(image)

        image.setOnOutsidePhotoTapListener { supportFinishAfterTransition() }
        // Lets the user zoom up to six times the base scale.
        image.setMaximumScale(6f)
    }

}
