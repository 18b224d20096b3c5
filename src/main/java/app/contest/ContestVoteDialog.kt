/*
 * Shows a contest voting dialog built from a custom layout. Its only wired control is a button
 * that dismisses the dialog.
 */
package app.contest

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import androidx.fragment.app.DialogFragment
import app.di.ViewIds
import com.talberex.R

class ContestVoteDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The layout is inflated with no parent, because the AlertDialog hosts the view itself.
        val container =
            LayoutInflater.from(context).inflate(R.layout.dialog_contest_vote, null, false)
        val dialog = AlertDialog.Builder(activity)
            .setView(container)
            .create()

        container.findViewById<Button>(ViewIds.dismissButton).setOnClickListener {
            dialog.dismiss()
        }

        return dialog
    }

}
