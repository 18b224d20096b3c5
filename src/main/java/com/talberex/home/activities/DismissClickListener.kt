/*
 * A dialog button listener that dismisses the dialog whichever button was pressed, as one shared
 * instance.
 */
package com.talberex.home.activities

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
