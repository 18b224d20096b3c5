package notifications2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import com.talberex.R

/**
 * Consent step shown before a Facebook, Google or Apple sign-in: the user goes on or backs out, and
 * chooses the newsletter and partner offers. The answer goes to the listener.
 */
class AuthOptionsFragment : Fragment() {

    interface Listener {
        fun onConsentResult(didConsent: Boolean, termsConsent: Boolean, marketingConsent: Boolean)
    }

    private var listener: Listener? = null

    fun setOnAuthOptionListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_auth_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val checkTerms = view.findViewById<CheckBox>(R.id.checkTerms)
        val checkMarketing = view.findViewById<CheckBox>(R.id.checkMarketing)

        view.findViewById<View>(R.id.buttonAccept).setOnClickListener {
            listener?.onConsentResult(true, checkTerms.isChecked, checkMarketing.isChecked)
        }
        view.findViewById<View>(R.id.buttonDecline).setOnClickListener {
            listener?.onConsentResult(false, false, false)
        }
    }
}
