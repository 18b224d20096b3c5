/*
 * Builds each page only when the pager asks for it. instantiateItem inflates the page, adds it to
 * the container and returns the page view itself as the page's key. isViewFromObject matches that
 * key by identity, and destroyItem removes the same view.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.talberex.R
import com.talberex.common.models.Configuration

/**
 * The three onboarding pages. Each shows one of the configuration's onboarding texts; the last one
 * also holds the sign-in choices, whose clicks reach [onAction] as "google", "facebook", "apple",
 * "email", "login" or "skip".
 */
class OnBoardingPagerAdapter(
    private val context: Context,
    configuration: Configuration,
    private val onAction: (String) -> Unit
) : PagerAdapter() {

    /**
     * The list order is the page order, so getCount is always 3.
     */
    private val texts = listOf(configuration.text1Onboarding, configuration.text2Onboarding, configuration.text3Onboarding)

    override fun getCount(): Int = texts.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutInflater.from(context).inflate(R.layout.item_onboarding_page, container, false)
        page.findViewById<TextView>(R.id.onboardingText)!!.text = texts[position]
        // Only position 2 (size 3 minus 1) shows the actions; GONE on the other pages also frees
        // their space.
        page.findViewById<View>(R.id.onboardingActions)!!.visibility = if (position == texts.size - 1) View.VISIBLE else View.GONE
        // Click listeners go on every page, hidden or not; each `!!` throws if the layout lacks
        // that id.
        mapOf(
            R.id.onboardingGoogle to "google",
            R.id.onboardingFacebook to "facebook",
            R.id.onboardingApple to "apple",
            R.id.onboardingEmail to "email",
            R.id.onboardingLogin to "login",
            R.id.onboardingSkip to "skip"
        ).forEach { (id, action) ->
            page.findViewById<View>(id)!!.setOnClickListener { onAction(action) }
        }
        container.addView(page)
        // This view is the key that isViewFromObject and destroyItem receive.
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
