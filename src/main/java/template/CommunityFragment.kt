package template

import android.os.Bundle
import android.view.View
import com.talberex.common.views.OnboardingDialogFragment

/**
 * The community tab of the home screen: the home page sections of tab MOBILE_COMMUNITY, below the opaque
 * toolbar.
 */
class CommunityFragment : TemplateFragment() {

    override fun getTabName(): String = "MOBILE_COMMUNITY"

    override fun getScreenName(): String = "Community"

    override fun hasSystemInsetMargin(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        displayOnBoardingDialog(OnboardingDialogFragment.OnboardingPage.COMMUNITY)
    }

    companion object {
        fun newInstance(): CommunityFragment = CommunityFragment()
    }
}
