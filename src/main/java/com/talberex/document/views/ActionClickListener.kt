/*
 * Forwards each click on its view to the fragment's updateDocumentState; the clicked view itself
 * is ignored.
 */
package com.talberex.document.views

import android.view.View
import app.document.lists.DocumentDetailFragment

internal class ActionClickListener(private val fragment: DocumentDetailFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.updateDocumentState()
    }
}
