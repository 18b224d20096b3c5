/*
 * Handles taps on a subcategory row by handing its category to applyCategory on the activity held
 * by the renderer.
 */
package com.talberex.document.views

import android.view.View
import com.talberex.common.models.Category

internal class SubCategoryClickListener(
    private val category: Category,
    private val renderer: CategoryListRenderer,
    private val categories: List<Category>
) : View.OnClickListener {

    override fun onClick(view: View) {
        renderer.activity.applyCategory(category)
    }
}
