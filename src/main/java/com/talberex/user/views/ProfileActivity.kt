/*
 * Shows one user's profile inside a ProfileFragment, entering with a shared-element transition of
 * the user's avatar and name. createIntent packs the user id, an optional name and a new-document
 * flag as extras, and onCreate reads them back. The avatar is loaded circle-cropped into the
 * transition image and the name goes into the transition text. Both views are then handed to the
 * fragment transaction as the shared elements "transition_image" and "transition_name".
 * setToolbarTitle lets callers fade the toolbar title by changing the alpha of a single reused
 * span.
 */
package com.talberex.user.views

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.upload.CameraUploadActivity
import com.talberex.R
import com.talberex.common.models.User
import com.talberex.common.network.ImageUrls
import app.di.GlideApp
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import app.document.lists.AlphaColorSpan

class ProfileActivity : CameraUploadActivity() {

    /**
     * One span object serves every title; its alpha is changed in place before it is attached
     * again.
     */
    private val titleSpan = AlphaColorSpan(Color.WHITE)

    /**
     * Holds the last title and alpha passed on, null until the first call, so the first call
     * always sets a title.
     */
    private var shownTitle: Pair<String, Float>? = null

    internal fun setToolbarTitle(title: String, alpha: Float) {
        // The app bar calls back on each layout, and a new title lays the toolbar out again: set it only when it changes
        if (shownTitle == title to alpha) return
        shownTitle = title to alpha
        val string = SpannableString(title)
        // The alpha goes on the shared span before setSpan, so the new string carries the current
        // fade.
        titleSpan.setAlpha(alpha)
        // The span covers the whole title, from 0 to its length.
        string.setSpan(
            titleSpan,
            0,
            string.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        setTitle(string)

    }

    override fun getScreenName() = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // The enter transition waits until startPostponedEnterTransition is called, so the shared
        // elements can be in place first.
        postponeEnterTransition()

        val userId = intent.extras?.getString(EXTRA_USER_ID)
        // Without a user id no image request is made.
        userId?.let {
            GlideApp.with(applicationContext)
                .load(ImageUrls.userImageUrl(User(it), ImageUrls.ImageSize.XSMALL))
                .circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(findViewById<ImageView>(R.id.transitionImage))
        }
        // If the name extra is absent, the text is set to null.
        findViewById<TextView>(R.id.transitionName).text = intent.extras?.getString(EXTRA_USER_NAME)

        val image = findViewById<ImageView>(R.id.transitionImage)
        val header = findViewById<TextView>(R.id.transitionName)
        // Both views are hidden here but are still passed as shared elements below.
        image.visibility = View.INVISIBLE
        header.visibility = View.INVISIBLE

        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.layout,
                    ProfileFragment.newInstance(
                        userId,
                        intent.extras?.getBoolean(EXTRA_NEW_DOCUMENT) ?: false
                    )
                )
                .addSharedElement(image, "transition_image")
                .addSharedElement(header, "transition_name")
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if(item.itemId == android.R.id.home) {
            // Plays the shared-element return transition before finishing, instead of a plain
            // finish.
            supportFinishAfterTransition()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onViewReady() {
        super.onViewReady()

        // The up arrow is set here, once the base class reports the view ready, using the white
        // back icon.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back_white)
    }

    companion object {
        private const val EXTRA_USER_ID = "extra_user_id"
        private const val EXTRA_USER_NAME = "extra_user_name"
        private const val EXTRA_NEW_DOCUMENT = "extra_new_document"

        fun createIntent(
            context: Context,
            userId: String,
            userName: String? = null,
            newDocument: Boolean = false): Intent {
            return Intent(context, ProfileActivity::class.java)
                .apply {
                    putExtra(EXTRA_USER_ID, userId)
                    // userName defaults to null, so the extra may hold null.
                    putExtra(EXTRA_USER_NAME, userName)
                    putExtra(EXTRA_NEW_DOCUMENT, newDocument)
                }
        }
    }
}
