package template

import android.os.Bundle
import android.view.View
import com.talberex.common.views.OnboardingDialogFragment

/**
 * The organisation tab of the home screen: the home page sections of tab MOBILE_FOUNDATION, below the opaque
 * toolbar.
 */
class OrganisationFragment : TemplateFragment() {

    override fun getTabName(): String = "MOBILE_FOUNDATION"

    override fun getScreenName(): String = "Organisation"

    override fun hasSystemInsetMargin(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        displayOnBoardingDialog(OnboardingDialogFragment.OnboardingPage.ORGANIZATION)
    }

    companion object {
        fun newInstance(): OrganisationFragment = OrganisationFragment()
    }
}
