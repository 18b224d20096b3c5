/*
 * A tab screen that fills in the base template's tab and screen names and keeps the shared
 * PlayerController in step with the fragment's life and scrolling. After the view is created it
 * asks for the explorers onboarding page. On resume and on every scroll it looks up the first
 * StickyHeaderLayout among the root layout's children and uses it as the playback anchor. Pausing
 * happens on pause, release on destroy, and scroll position against the header's height decides
 * pause or resume.
 */
package template

import android.os.Bundle
import android.view.View
import androidx.core.view.children
import app.support.PlayerController
import com.talberex.common.views.OnboardingDialogFragment
import app.home.sections.StickyHeaderLayout
import kotlinx.android.synthetic.main.fragment_template.*

class MobileTemplateFragment : TemplateFragment() {

    override fun getTabName(): String {
        return "MOBILE_TALBEREX"
    }

    override fun getScreenName(): String {
        return "TalbeRex"
    }

    override fun hasSystemInsetMargin(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        displayOnBoardingDialog(OnboardingDialogFragment.OnboardingPage.THE_EXPLORERS)
    }

    override fun onResume() {
        super.onResume()

        var child: View? = null
        // The loop stops at the first StickyHeaderLayout; if there is none, the last cast leaves
        // child null and nothing plays.
        for (c in mainView.rootLayout.children) {
            child = c as? StickyHeaderLayout
            if (child != null) {
                break
            }
        }

        (child as? StickyHeaderLayout)?.playCurrent()
    }

    override fun onPause() {
        super.onPause()

        PlayerController.pause()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pause alone leaves the player ready for the next onResume, while release runs only once
        // the fragment is destroyed.
        PlayerController.release()
    }

    override fun onScrollChanged(y: Int, height: Int) {
        super.onScrollChanged(y, height)

        var child: View? = null
        for (c in mainView.rootLayout.children) {
            child = c as? StickyHeaderLayout
            if (child != null) {
                break
            }
        }

        // Pauses playback once the header is scrolled past and resumes it when it is back in view
        (child as? StickyHeaderLayout)?.let {
            val titleHeight = it.height
            val playerController = PlayerController
            // With a 300px header, y = 320 while playing pauses, y = 250 while paused resumes, and
            // y = 300 exactly changes nothing.
            if (playerController.isPlaying && y > titleHeight) {
                playerController.pause()
            } else if (!playerController.isPlaying && y < titleHeight) {
                playerController.resume()
            }
        }
    }

    companion object {
        fun create(): MobileTemplateFragment {
            return MobileTemplateFragment()
        }
    }
}
