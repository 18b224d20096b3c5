/*
 * Shows one onboarding page, chosen by the page field: an image with rounded corners and a
 * gradient, a title, a description and a button, all taken from that page's enum entry. The
 * hosting context becomes the listener on attach and is dropped on detach. Tapping the button or
 * anywhere on the root view reports the page back through that listener. page must be set before
 * the view is created, because onViewCreated reads it once.
 */
package com.talberex.common.views

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.di.withContext
import app.support.AnalyticsTracker
import app.support.dp
import app.upload.BaseFragment
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.talberex.R

class OnboardingDialogFragment : BaseFragment() {

    var listener: OnboardingListener? = null

    /**
     * Defaults to the first page; as a plain field it is not kept when the fragment is recreated.
     */
    var page: OnboardingPage = OnboardingPage.THE_EXPLORERS

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement OnboardingListener leaves listener null, so taps then do
        // nothing.
        if (context is OnboardingListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_onboarding, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same drawable is loaded and used as the placeholder; the image is cropped to the
        // view, then given 4.dp corners and a three-stop gradient at positions 0, 0.7 and 1.
        withContext(requireContext())
                .load(page.iconRes)
                .placeholder(ResourcesCompat.getDrawable(resources, page.iconRes, null))
                .transform(CenterCrop(), RoundedCornersGradientTransformation(4.dp, intArrayOf(0, Color.parseColor("#80080C1C"), Color.parseColor("#080C1C")), floatArrayOf(0f, 0.7f, 1f)))
                .into(requireView().findViewById<ImageView>(R.id.imageDialogOnboarding))

        val title = requireView().findViewById<TextView>(R.id.titleDialogOnboarding)
        title.text = getString(page.titleRes)

        val description = requireView().findViewById<TextView>(R.id.descriptionDialogOnboarding)
        description.text = getString(page.descriptionRes)

        val button = requireView().findViewById<Button>(R.id.buttonDialogOnboarding)
        button.text = getString(page.buttonRes)

        // One analytics event per page is logged each time the view is built.
        when (page) {
            OnboardingPage.THE_EXPLORERS -> AnalyticsTracker.logEvent("Clicked", "Onboarding_The_Explorers")
            OnboardingPage.COMMUNITY -> AnalyticsTracker.logEvent("Clicked", "Onboarding_Community")
            OnboardingPage.ORGANIZATION -> AnalyticsTracker.logEvent("Clicked", "Onboarding_Organization")
        }

        // Both handlers pass the page value current at tap time.
        view.setOnClickListener { listener?.onContinue(page) }
        button.setOnClickListener { listener?.onContinue(page) }
    }

    override fun getScreenName() = page.analyticsName

    interface OnboardingListener {
        fun onContinue(page: OnboardingPage)
    }

    enum class OnboardingPage(
            val iconRes: Int,
            val titleRes: Int,
            val descriptionRes: Int,
            val buttonRes: Int,
            val analyticsName: String
    ) {
        THE_EXPLORERS(R.drawable.onboarding_0, R.string.onboarding_tab_explorers_title, R.string.onboarding_tab_explorers_description, R.string.onboarding_tab_explorers_button, "Onboarding_The_Explorers"),
        COMMUNITY(R.drawable.onboarding_1, R.string.onboarding_tab_community_title, R.string.onboarding_tab_community_description, R.string.onboarding_tab_community_button, "Onboarding_Community"),
        ORGANIZATION(R.drawable.onboarding_2, R.string.onboarding_tab_organization_title, R.string.onboarding_tab_organization_description, R.string.onboarding_tab_organization_button, "Onboarding_Organization")
    }

}
