/*
 * Builds the category list inside the edit activity's bottom sheet from a list of categories. Each
 * invocation clears the layout, inflates one row per category, styles top-level rows and attaches
 * click listeners that hand the chosen category back to the activity's applyCategory. It then
 * collapses the sheet and hides the keyboard. Implementing Function1 lets it be passed wherever a
 * (List<Category>) -> Unit callback is expected.
 */
package com.talberex.document.views

import android.graphics.Typeface
import android.view.LayoutInflater
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.talberex.R
import com.talberex.common.models.Category
import kotlinx.android.synthetic.main.activity_edit_document.*
import kotlinx.android.synthetic.main.item_category.view.*
import app.support.ViewUtils

internal class CategoryListRenderer(val activity: EditDocumentActivity) : Function1<List<Category>, Unit> {

    override fun invoke(categories: List<Category>) {
        renderCategories(categories)
    }

    private fun renderCategories(categories: List<Category>) {
        // Clearing first stops rows from repeated invocations piling up; an empty list leaves the
        // layout empty but still collapses the sheet.
        activity.categoriesLayout.removeAllViews()
        categories.forEach { c ->
            val view = LayoutInflater.from(activity.applicationContext).inflate(
                R.layout.item_category,
                activity.categoriesLayout,
                false
            )
            view.textCategory.text = c.title
            // A non-null parentName marks a subcategory row, which keeps its regular style and
            // always gets a listener.
            c.parentName?.let {
                // sub
                view.setOnClickListener(SubCategoryClickListener(c, this, categories))
            } ?: run {
                // top
                view.textCategory.run {
                    typeface = Typeface.DEFAULT_BOLD
                }
                view.textCategory.run {
                    // Only the start padding is halved, e.g. 16 becomes 8, so top-level rows sit
                    // closer to the start edge than subcategory rows.
                    setPaddingRelative(paddingStart / 2, paddingTop, paddingEnd, paddingBottom)
                }
                // a top category that is the parent of another one can't be selected
                if (categories.none { category -> category.parent == c.id })
                    view.setOnClickListener(RootCategoryClickListener(c, this, categories))
            }
            activity.categoriesLayout.addView(view)
        }
        activity.behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        activity.categoriesLayout.requestFocus()
        ViewUtils.hideKeyboard(activity, activity.description)
    }
}
