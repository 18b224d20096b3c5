/*
 * Inflates the not-connected layout into itself and lets the host attach handlers to its sign-in,
 * sign-up, title, legal-link and container views. Each setter installs a new listener on its
 * views, replacing any earlier one.
 */
package com.talberex.user.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.talberex.R
import kotlinx.android.synthetic.main.view_not_logged.view.*

class NotConnectedView(
        context: Context,
        attrs: AttributeSet
): FrameLayout(context, attrs) {

    init {
        inflateLayout(attrs, 0)
    }

    private fun inflateLayout(attrs: AttributeSet, defStyle: Int) {
        LayoutInflater.from(context).inflate(R.layout.view_not_logged, this, true)
    }

    fun setOnPrimaryClickListener(listener: () -> Unit) {
        notConnectedSignInButton.setOnClickListener {
            listener()
        }
    }

    fun setOnSecondaryClickListener(listener: () -> Unit) {
        notConnectedSignUpButton.setOnClickListener {
            listener()
        }
    }

    fun setOnAltClickListeners(listener: () -> Unit) {
        // Both legal links share one listener, so the handler cannot tell which of them was
        // tapped.
        privacyPolicy.setOnClickListener { listener() }
        termsOfService.setOnClickListener { listener() }
    }

    fun setOnContainerClickListener(listener: () -> Unit) {
        container.setOnClickListener {
            listener()
        }
    }

    fun setOnQuaternaryClickListener(listener: () -> Unit) {
        notConnectedSignInTitle.setOnClickListener { listener() }
    }
}
