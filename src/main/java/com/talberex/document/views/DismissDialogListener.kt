/*
 * Shared singleton button listener that dismisses the dialog, ignoring which button fired.
 */
package com.talberex.document.views

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
