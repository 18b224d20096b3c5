/*
 * Builds a sign-in prompt whose icon, title, body and button text all come from the SignInReason
 * held in reason. That field is read only in onCreateDialog, so it must be set before the dialog
 * is shown, and it defaults to LIKE. Pressing the button hands the same reason to the
 * SignInListener taken from the host in onAttach, then dismisses the dialog.
 */
package com.talberex.common.views

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.talberex.R

class SignInRequiredDialog : DialogFragment() {

    var listener: SignInListener? = null
    var reason: SignInReason = SignInReason.LIKE

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SignInListener) this.listener = context
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("reason", reason.name)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        savedInstanceState?.getString("reason")?.let { reason = SignInReason.valueOf(it) }
        // The parent is null because AlertDialog.Builder.setView hosts this view, not a container.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_signin_mandatory, null, false)

        val iconImageView = view.findViewById<ImageView>(R.id.iconDialogSignin)
        iconImageView.setImageDrawable(ResourcesCompat.getDrawable(resources, reason.iconRes, null))

        val titleTextView = view.findViewById<TextView>(R.id.titleDialogSignin)
        titleTextView.setText(getString(reason.titleRes))

        val contentTextView = view.findViewById<TextView>(R.id.contentDialogSignin)
        contentTextView.setText(getString(reason.contentRes))

        val button = view.findViewById<Button>(R.id.buttonDialogSignin)
        button.setText(getString(reason.buttonRes))

        val dialog = AlertDialog.Builder(activity)
            .setView(view)
            .create()

        // The listener runs before dismiss, and the optional call means the dialog still closes
        // when no host listener is attached.
        view.findViewById<Button>(R.id.buttonDialogSignin).setOnClickListener {
            listener?.onSignIn(reason)
            dialog.dismiss()
        }

        return dialog
    }

    interface SignInListener {
        fun onSignIn(reason: SignInReason? = null)
    }

    /*
     * Lists each action that needs a signed-in user, with the resources SignInRequiredDialog shows for
     * it.
     */
    /**
     * The annotations let lint check that each argument is a drawable or string resource id, and the
     * constant itself is passed back through SignInListener.onSignIn.
     */
    enum class SignInReason(@DrawableRes val iconRes: Int, @StringRes val titleRes: Int, @StringRes val contentRes: Int, @StringRes val buttonRes: Int) {
        ADDTOLIST(2131231127, R.string.modal_alert_lists_title, R.string.modal_alert_lists_content, R.string.modal_alert_connect_button),
        LIKE(2131231129, R.string.modal_alert_like_title, R.string.modal_alert_like_content, R.string.modal_alert_connect_button),
        /**
         * Uses the same resources as LIKE, so it looks the same on screen, but as a separate constant
         * it lets the listener tell the two cases apart.
         */
        LIKE_COMMENT(2131231129, R.string.modal_alert_like_title, R.string.modal_alert_like_content, R.string.modal_alert_connect_button),
        FOLLOW(2131231130, R.string.modal_alert_follow_title, R.string.modal_alert_follow_content, R.string.modal_alert_connect_button),
        CONTACT(2131231132, R.string.modal_alert_contact_title, R.string.modal_alert_contact_content, R.string.modal_alert_connect_button),
        FOLLOW_LIST(2131231127, R.string.modal_alert_follow_list_title, R.string.modal_alert_follow_list_content, R.string.modal_alert_connect_button),
        POST(2131231128, R.string.modal_alert_post_title, R.string.modal_alert_post_content, R.string.modal_alert_connect_button),
        /**
         * The only entry whose button text is not the connect label.
         */
        CONTEST(R.drawable.ic_icn_notavailable, R.string.modal_alert_contest_title, R.string.modal_alert_contest_content, R.string.modal_alert_contest_button)
    }
}
