/*
 * Shows a bottom bar of five tab icons, tracks the selected one in currentView and reports clicks
 * to one optional Callback. Clicks on the four ordinary tabs log an analytics event, move the
 * highlight through setCurrentView and then notify the callback. The camera click only logs and
 * notifies, leaving the selection untouched. Icon swapping maps a view id through tabIcons to its
 * inactive drawable, then through activeIcons to the active one.
 */
package com.talberex.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import app.support.AnalyticsTracker

import com.talberex.R

import kotlinx.android.synthetic.main.view_bottom_navigation.view.*

class BottomNavigation(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    private var callback: Callback? = null
    // Set during init to the explorers tab, so updateIcon can dim it before any click happens.
    private lateinit var currentView: ImageView

    // Inactive tab icon -> active tab icon
    private val activeIcons = hashMapOf(
        R.drawable.icn_bottom_talberex_off to R.drawable.icn_bottom_talberex_on,
        R.drawable.icn_bottom_community_off to R.drawable.icn_bottom_community_on,
        R.drawable.icn_bottom_post_off to R.drawable.icn_bottom_post_off,
        R.drawable.icn_bottom_organisation_off to R.drawable.icn_bottom_organisation_on,
        R.drawable.icn_bottom_search_off to R.drawable.icn_bottom_search_on
    )
    // Tab view id -> inactive tab icon
    private val tabIcons = hashMapOf(
        R.id.explorers to R.drawable.icn_bottom_talberex_off,
        R.id.community to R.drawable.icn_bottom_community_off,
        R.id.camera to R.drawable.icn_bottom_post_off,
        R.id.organisation to R.drawable.icn_bottom_organisation_off,
        R.id.search to R.drawable.icn_bottom_search_off
    )

    init {
        initView(attrs, 0)
    }

    private fun initView(attrs: AttributeSet?, defStyleAttr: Int) {
        // Inflates into this layout so synthetic view properties such as explorers resolve; this
        // must run before currentView is read.
        View.inflate(context, R.layout.view_bottom_navigation, this)

        currentView = explorers
        updateIcon(currentView, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        explorers.setOnClickListener {
            AnalyticsTracker.logEvent("Clicked", "Tab TalbeRex")
            setCurrentView(it as ImageView)
        }

        community.setOnClickListener {
            AnalyticsTracker.logEvent("Clicked", "Tab Community")
            setCurrentView(it as ImageView)
        }

        camera.setOnClickListener {
            AnalyticsTracker.logEvent("Clicked", "Tab Camera")
            callback?.onBottomNavigationClick(it.id)
        }

        organisation.setOnClickListener {
            AnalyticsTracker.logEvent("Clicked", "Tab Organization")
            setCurrentView(it as ImageView)
        }

        search.setOnClickListener {
            AnalyticsTracker.logEvent("Clicked", "Tab Discover")
            setCurrentView(it as ImageView)
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun clearCallback(){
        callback = null
    }

    private fun updateIcon(view: ImageView, active: Boolean) {
        val id = tabIcons[view.id]
        val activeId = id?.let { activeIcons[it] }
        // Falls back to the inactive icon when no active icon is mapped, and returns without
        // touching the view when its id is not a tab, so an unknown id leaves the image unchanged.
        val drawableId = if (active && activeId != null) activeId else id ?: return

        view.setImageDrawable(ResourcesCompat.getDrawable(resources, drawableId, null))
    }

    private fun setCurrentView(view: ImageView, intentData: List<Pair<String, Any>>? = null) {
        // The old tab is dimmed before currentView is replaced; reversed, the old icon would stay
        // highlighted.
        updateIcon(currentView, false)
        currentView = view
        updateIcon(currentView, true)
        callback?.onBottomNavigationClick(view.id, intentData)
    }

    fun setCameraAsActive(active: Boolean) {
        camera.setImageDrawable(ResourcesCompat.getDrawable(resources, if (active) R.drawable.icn_bottom_post_on else R.drawable.icn_bottom_post_off, null))
    }

    // Moves the highlight without notifying the callback; the id must belong to an ImageView in
    // this bar.
    fun setCurrent(id: Int) {
        updateIcon(currentView, false)

        currentView = findViewById(id)

        updateIcon(currentView, true)
    }

    interface Callback {
        fun onBottomNavigationClick(viewId: Int, intentData: List<Pair<String, Any>>? = null)
    }
}
