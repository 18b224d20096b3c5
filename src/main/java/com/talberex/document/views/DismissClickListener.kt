/*
 * A stateless click listener that only dismisses the dialog whose button was pressed. One shared
 * instance serves every dialog.
 */
package com.talberex.document.views

import android.content.DialogInterface

internal class DismissClickListener : DialogInterface.OnClickListener {

    companion object {
        val DISMISS = DismissClickListener()
    }

    override fun onClick(d: DialogInterface, index: Int) = d.dismiss()
}
