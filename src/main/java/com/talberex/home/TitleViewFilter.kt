/*
 * Casts a view to SectionTemplate so updateDocument can map children, and throws for other views.
 */
package com.talberex.home

import android.view.View
import app.home.sections.SectionTemplate

internal object TitleViewFilter : (View) -> SectionTemplate {
    override fun invoke(view: View): SectionTemplate = view as SectionTemplate
}
