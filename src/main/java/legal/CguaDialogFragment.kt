/*
 * Shows two checkboxes, a confirm button, a close image and a terms link, and reports the checkbox
 * states to a listener. The listener is taken from the host context on attach and cleared on
 * detach, so taps after detach reach no one. Changing either checkbox recomputes whether the
 * button is enabled. Pressing the button passes both current states, while closing always reports
 * false for both.
 */
package legal

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import app.api.ConfigurationRepository
import app.di2.AppPreferences
import app.upload.BaseFragment
import com.talberex.R
import com.talberex.common.views.WebViewActivity
import kotlinx.android.synthetic.main.dialog_legal_premium.*
import org.koin.android.ext.android.inject

public class CguaDialogFragment : BaseFragment() {

    public interface OnConfirmListener {
        public fun onConfirm(terms: Boolean, majority: Boolean)
    }

    private val viewModel: ConfigurationRepository by inject()

    /**
     * This can also be set from outside; onAttach replaces it only when the context implements
     * OnConfirmListener.
     */
    public var listener: OnConfirmListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnConfirmListener) {
            this.listener = context
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_legal_premium, container, false)

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        checkTerms.setOnCheckedChangeListener { _, _ -> onTermsChanged() }

        checkMajority.setOnCheckedChangeListener { _, _ -> onTermsChanged() }

        buttonDialog.setOnClickListener {
            listener?.onConfirm(
                    checkTerms.isChecked,
                    checkMajority.isChecked
            )
        }

        imageClose.setOnClickListener {
            listener?.onConfirm(false, false)
        }

        textTerms.setOnClickListener {
            // This falls back to the default URL when the configuration's cguaURL is null.
            val url = viewModel.getConfiguration().cguaURL ?: AppPreferences.defaultCguaUrl

            startActivity(WebViewActivity.createIntent(
                    requireContext(),
                    url,
                    getString(R.string.terms_and_conditions)
            ))
        }
    }

    private fun onTermsChanged() {
        // Confirmation is only possible once both boxes are checked
        buttonDialog.isEnabled = checkTerms.isChecked && checkMajority.isChecked

        // The text colour follows the enabled state: white only when both boxes are checked, dark
        // grey otherwise.
        val color = if (buttonDialog.isEnabled) R.color.white else R.color.darkGrey
        buttonDialog.setTextColor(ResourcesCompat.getColor(resources, color, null))
    }

    override fun getScreenName(): String = "Modal_CGUA_Show"
}
