/*
 * Shows a one-button tutorial dialog built from an inflated layout. A tap on the button calls the
 * optional confirm listener and then dismisses the dialog. The listener is cleared in
 * onDestroyView, so it has to be set again after the view is recreated.
 */
package app.badge.tutorial

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.talberex.R
import app.di.ViewIds

class FirstBadgeTutoDialog : DialogFragment() {

    interface FirstBadgeConfirmListener {
        fun onConfirm()
    }
    var confirmListener: FirstBadgeConfirmListener? = null


    override fun onDestroyView() {
        confirmListener = null
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_badge_tuto_first, null, false)

        // Build the alert dialog
        val dialog = AlertDialog.Builder(activity)
            .setView(view)
            .create()

        // Set button click events
        view.findViewById<Button>(ViewIds.dialogButton).setOnClickListener {
            // The listener is notified before the dialog is dismissed. With no listener set, the
            // tap only closes the dialog.
            confirmListener?.onConfirm()
            dialog.dismiss()
        }

        return dialog
    }
}
