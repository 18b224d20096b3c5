/*
 * Shows a filter screen where the user picks types, places and categories, then returns the picks
 * to the calling screen. A caller builds the launch intent with createIntent, passing
 * comma-separated id strings and a bit mask of the sections to show. onCreate splits those strings
 * into the three selection lists, then renders one section per list from the repository's
 * configuration. Type and place chips hand their clicks to separate listener classes, while
 * category checkboxes update selectedCategories directly. Apply sends all three lists back as
 * string arrays; the toolbar's home button closes the screen without setting a result.
 */
package com.talberex.search

import app.support.AnalyticsTracker
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import app.upload.BaseActivity
import com.talberex.R
import com.talberex.common.models.Category
import com.talberex.common.models.Configuration
import com.talberex.common.models.Place
import com.talberex.common.models.Type
import app.api.ConfigurationRepository
import kotlinx.android.synthetic.main.activity_filters.*
import kotlinx.android.synthetic.main.item_filter_checkbox_expand.view.*
import org.koin.android.ext.android.inject

class FiltersActivity : BaseActivity() {

    private val repository: ConfigurationRepository by inject()
    override fun getScreenName(): String = "Filters"

    /**
     * Internal, so code elsewhere in this module, such as the chip click listeners given this
     * activity, can read and change it.
     */
    internal val selectedTypes = mutableListOf<String>()
    private val selectedCategories = mutableListOf<String>()
    internal val selectedPlaces = mutableListOf<String>()

    /**
     * Defaults to all three bits (1 or 2 or 4 = 7) when no flags extra is present.
     */
    private val flags by lazy {
        intent.extras?.getInt(EXTRA_FLAGS) ?: (FLAG_CATEGORIES or FLAG_PLACES or FLAG_TYPES)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filters)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_cross_white)
        // The selections must be filled before bindConfiguration, because each render step reads
        // them to mark chips and checkboxes as already selected.
        intent.extras?.getString(EXTRA_CATEGORIES)?.split(",")?.forEach { selectedCategories.add(it) }
        intent.extras?.getString(EXTRA_PLACES)?.split(",")?.forEach { selectedPlaces.add(it) }
        intent.extras?.getString(EXTRA_TYPES)?.split(",")?.forEach { selectedTypes.add(it) }
        title = getString(R.string.search_filters_title)
        bindConfiguration(repository.getConfiguration())
        applyFilters.setOnClickListener { onApplyClicked() }
    }

    private fun onApplyClicked() {
        AnalyticsTracker.logEvent("Clicked", "Filters - Apply")
        val intent = Intent()
        intent.putExtra(EXTRA_TYPES, selectedTypes.toTypedArray())
        // The selected categories are returned under the categories key
        intent.putExtra(EXTRA_CATEGORIES, selectedCategories.toTypedArray())
        intent.putExtra(EXTRA_PLACES, selectedPlaces.toTypedArray())
        // The returned arrays hold ids, unlike the comma-joined strings this screen receives.
        setResult(Activity.RESULT_OK, intent)
        supportFinishAfterTransition()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Finishes without calling setResult, so the caller gets Android's default
                // cancelled result and no selections.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun bindConfiguration(configuration: Configuration) {
        renderTypes(configuration.types ?: emptyList())
        renderCategories(configuration.categories)
        renderPlaces(configuration.places)
        // The progress bar is hidden only after all three sections are built.
        progressBar.visibility = View.GONE
        groupContent.visibility = View.VISIBLE
    }

    private fun renderTypes(types: List<Type>) {
        // A section is hidden if it has no items or its flag bit is off. For example, flags 5
        // (categories and places) gives 5 and 2 = 0, so types are hidden and any type ids passed
        // in are cleared, so none are returned.
        if (types.isEmpty() || flags and FLAG_TYPES != FLAG_TYPES) {
            sectionTypes.visibility = View.GONE
            layoutTypes.visibility = View.GONE
            selectedTypes.clear()
        }
        layoutTypes.removeAllViews()
        types.forEach { type ->
            val v = LayoutInflater.from(this).inflate(R.layout.item_filter_chip, layoutTypes, false) as TextView
            v.text = type.title
            // The tag holds the type id, so click handling can find the selection without a
            // lookup.
            v.tag = type.id
            if (selectedTypes.contains(type.id)) {
                // A white tint marks a chip as selected when the screen opens.
                val color = ResourcesCompat.getColor(resources, android.R.color.white, theme)
                v.backgroundTintList = ColorStateList.valueOf(color)
            }
            layoutTypes.addView(v)
            v.setOnClickListener(TypeFilterClickListener(v, this))
        }
    }

    private fun renderCategories(categories: List<Category>) {
        if (categories.isEmpty() || flags and FLAG_CATEGORIES != FLAG_CATEGORIES) {
            sectionCategories.visibility = View.GONE
            separator.visibility = View.GONE
            layoutCategories.visibility = View.GONE
            selectedCategories.clear()
        }
        layoutCategories.removeAllViews()
        // Only top-level categories get a row. Categories whose parent matches one of these ids
        // become nested checkboxes, and any other category is not shown.
        val parents = categories.filter { it.parent.isNullOrEmpty() }
        parents.forEach { category ->
            val viewParent = LayoutInflater.from(this).inflate(R.layout.item_filter_checkbox_expand, layoutCategories, false) as ViewGroup
            viewParent.checkBox.text = category.title
            viewParent.checkBox.tag = category.id
            viewParent.setOnClickListener {
                // A parent with no children does nothing when its row is tapped, so a leaf
                // category cannot open an empty panel.
                if (viewParent.layoutExpanded.childCount == 0) {
                    return@setOnClickListener
                }
                if (viewParent.layoutExpanded.isShown) {
                    viewParent.layoutExpanded.visibility = View.GONE
                    viewParent.arrow.animate()
                        .rotation(0f)
                        .setDuration(100)
                        .start()
                } else {
                    viewParent.layoutExpanded.visibility = View.VISIBLE
                    viewParent.arrow.animate()
                        .rotation(180f)
                        .setDuration(100)
                        .start()
                }
            }
            // A parent with children never adds its own id to selectedCategories; only its
            // children's ids are stored. A parent without children stores its own id like a child
            // would.
            viewParent.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (viewParent.layoutExpanded.childCount > 0) {
                    val checkedChildren = viewParent.layoutExpanded.children.toList().filter { it is CheckBox && it.isChecked }
                    val unCheckedChildren = viewParent.layoutExpanded.children.toList().filter { it is CheckBox && !it.isChecked }
                    // Only cascade to the children when they are all checked or all unchecked
                    if (!(checkedChildren.isNotEmpty() && unCheckedChildren.isNotEmpty())) {
                        viewParent.layoutExpanded.children.forEach { cb ->
                            if (cb is CheckBox) {
                                cb.isChecked = isChecked
                            }
                        }
                    }
                } else {
                    if (!isChecked) {
                        selectedCategories.remove(buttonView.tag)
                    } else if (selectedCategories.contains(buttonView.tag).not()) {
                        selectedCategories.add(buttonView.tag as String)
                        AnalyticsTracker.logEvent("Clicked", "Filters - Select Category")
                    }
                }
            }
            val children = categories.filter { it.parent == category.id }
            children.forEach { child ->
                val v = LayoutInflater.from(this).inflate(R.layout.item_filter_checkbox, viewParent.layoutExpanded, false) as CheckBox
                v.text = child.title
                v.tag = child.id
                if (selectedCategories.contains(child.id)) {
                    // The checked state is set before the listener below is attached, so restoring
                    // a selection does not add the id twice or log an event.
                    v.isChecked = true
                    // A row with any preselected child starts expanded, with the arrow turned to
                    // show the open state.
                    viewParent.layoutExpanded.visibility = View.VISIBLE
                    viewParent.arrow.rotation = 180f
                }
                viewParent.layoutExpanded.addView(v)
                v.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (!isChecked) {
                        selectedCategories.remove(buttonView.tag)
                        // Unchecking any child also unchecks the parent, so a checked parent
                        // always means all its children are checked.
                        viewParent.checkBox.isChecked = false
                    } else if (selectedCategories.contains(buttonView.tag)
                            .not()
                    ) {
                        selectedCategories.add(buttonView.tag as String)
                        AnalyticsTracker.logEvent("Clicked", "Filters - Select Category")
                    }
                }
            }
            if (viewParent.layoutExpanded.childCount == 0) {
                // The arrow is INVISIBLE rather than GONE, so leaf rows keep the same layout width
                // as rows that expand.
                viewParent.arrow.visibility = View.INVISIBLE
            }
            // containsAll of an empty list is true, so for a leaf category this check always
            // passes and the next branch checks its own id instead.
            if (selectedCategories.containsAll(categories.filter { it.parent == category.id }.map { it.id })) {
                if (viewParent.layoutExpanded.childCount > 0) {
                    // This fires the parent listener attached above. Since every child is checked,
                    // the cascade sets them checked again and nothing changes.
                    viewParent.checkBox.isChecked = true
                    viewParent.layoutExpanded.visibility = View.GONE
                    viewParent.arrow.rotation = 0f
                } else if (selectedCategories.contains(category.id)) {
                    viewParent.checkBox.isChecked = true
                }
            }
            layoutCategories.addView(viewParent)
        }
    }

    private fun renderPlaces(places: List<Place>) {
        if (places.isEmpty() || flags and FLAG_PLACES != FLAG_PLACES) {
            sectionPlaces.visibility = View.GONE
            separator2.visibility = View.GONE
            layoutPlaces.visibility = View.GONE
            selectedPlaces.clear()
        }
        // Places follow the same chip pattern as types, with their own listener class and section
        // views.
        layoutPlaces.removeAllViews()
        places.forEach { place ->
            val v = LayoutInflater.from(this).inflate(R.layout.item_filter_chip, layoutPlaces, false) as TextView
            v.text = place.title
            v.tag = place.id
            if (selectedPlaces.contains(place.id)) {
                val color = ResourcesCompat.getColor(resources, android.R.color.white, theme)
                v.backgroundTintList = ColorStateList.valueOf(color)
            }
            layoutPlaces.addView(v)
            v.setOnClickListener(PlaceFilterClickListener(v, this))
        }
    }

    override fun onStop() {
        super.onStop()
        // Runs each time the activity stops, including after Apply or home, so the close event is
        // logged whatever the user chose.
        AnalyticsTracker.logEvent("Clicked", "Filters_Close")
    }

    companion object {
        private const val EXTRA_TYPES = "extra_types"
        private const val EXTRA_PLACES = "extra_places"
        private const val EXTRA_CATEGORIES = "extra_categories"
        private const val EXTRA_FLAGS = "extra_flags"

        /**
         * Each section flag is its own bit, so callers can combine them with or; the default mask
         * is 7.
         */
        const val FLAG_CATEGORIES: Int = 1
        const val FLAG_TYPES: Int = 1 shl 1
        const val FLAG_PLACES: Int = 1 shl 2

        fun createIntent(
                context: Context,
                selectedCategories: String? = null,
                selectedPlaces: String? = null,
                selectedTypes: String? = null,
                flags: Int = (FLAG_CATEGORIES or FLAG_PLACES or FLAG_TYPES)
        ): Intent {
            val intent = Intent(context, FiltersActivity::class.java)
            // Null arguments are still stored, and reading them back with getString gives null, so
            // that section starts with nothing selected.
            intent.putExtra(EXTRA_CATEGORIES, selectedCategories)
            intent.putExtra(EXTRA_PLACES, selectedPlaces)
            intent.putExtra(EXTRA_FLAGS, flags)
            intent.putExtra(EXTRA_TYPES, selectedTypes)
            return intent
        }
    }
}
