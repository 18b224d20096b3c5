/*
 * Shows an overlay over sensitive content with one button whose action depends on the session: a
 * signed-in user is asked to set an age, and anyone else is asked to connect. The choice goes to
 * the host through SensitiveContentListener. The listener is picked up in onAttach and cleared in
 * onDetach, so clicks made while detached reach no one.
 */
package com.talberex.common.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.talberex.R
import org.koin.android.ext.android.inject
import config.ConfigStore

class SensitiveContentFragment : Fragment() {

    /**
     * Read once in onViewCreated, so the button's label and action stay fixed from that read until
     * the view is rebuilt.
     */
    private val sessionStore: ConfigStore by inject()
    var listener: SensitiveContentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SensitiveContentListener) this.listener = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        layoutInflater.inflate(R.layout.dialog_sensitive_content, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Swallow clicks so they don't reach the views underneath
        view.setOnClickListener(NoOpClickListener)

        val user = sessionStore.getUser()

        // A null user means no one is signed in, so the button shows the connect text and calls
        // onConnectRequested.
        val setAge = user != null

        val descriptionButton = view.findViewById<Button>(R.id.buttonDialogSensitive)
        descriptionButton.setText(getString(if (setAge) R.string.modal_sensitive_content_button_set_age else R.string.modal_alert_connect_button))

        view.findViewById<Button>(R.id.buttonDialogSensitive).setOnClickListener {
            if (setAge) {
                listener?.onSetAgeRequested()
            } else {
                listener?.onConnectRequested()
            }
        }
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    interface SensitiveContentListener {
        fun onSetAgeRequested()
        fun onConnectRequested()
    }
}
