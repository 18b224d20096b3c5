/*
 * A dialog button listener that stores true under never_display_rating_dialog through an edit
 * block and then dismisses the dialog, whichever button was pressed.
 */
package com.talberex.home.activities

import android.content.DialogInterface
import android.content.SharedPreferences
import androidx.core.content.edit

internal class NeverRateClickListener(
    private val preferences: SharedPreferences
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        preferences.edit {
            putBoolean("never_display_rating_dialog", true)
        }

        dialog.dismiss()
    }
}
