/*
 * Dialog button listener that closes the dialog whichever button index arrives.
 */
package com.talberex.document.views

import android.content.DialogInterface

internal object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
