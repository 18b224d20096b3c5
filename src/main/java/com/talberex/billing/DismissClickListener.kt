/*
 * Runs the optional action on a dialog button click, then always dismisses the dialog.
 */
package com.talberex.billing

import android.content.DialogInterface

internal class DismissClickListener(private val action: (() -> Unit)?) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        action?.invoke()
        dialog.dismiss()
    }

}
