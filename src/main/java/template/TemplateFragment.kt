/*
 * A base screen that loads a tab's sections through TemplateViewModel, shows them in mainView and
 * routes taps on their items. onResume asks for sections keyed by getTabName when mainView is
 * empty. Each result either replaces the shown sections or, on error with nothing shown, offers a
 * retry snackbar. Both outcomes first move the switcher off its first child. Scroll changes feed
 * the toolbar fade, and displayOnBoardingDialog shows each onboarding page once in a child
 * fragment that onContinue pops.
 */
package template

import android.content.Context.MODE_PRIVATE
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowInsets
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import app.di.GlideApp
import app.di2.AppPreferences
import app.document.detail.DocumentHandler
import app.home.TemplateViewModel
import app.home.sections.ItemEvent
import app.upload.BaseFragment
import app.upload.ConversationView
import app.support.AnalyticsTracker
import app.support.DisplayTypeResolver
import app.support.dpToPx
import app.support.styleSnackbar
import app.viewmodel.viewModelOf
import com.google.android.material.snackbar.Snackbar
import com.talberex.R
import com.talberex.common.models.DisplayType
import com.talberex.common.models.Document
import com.talberex.common.models.NetworkError
import com.talberex.common.models.Section
import com.talberex.common.network.ImageUrls
import com.talberex.common.views.OnboardingDialogFragment
import com.talberex.home.activities.MainActivity
import com.talberex.home.activities.SectionListActivity
import kotlinx.android.synthetic.main.fragment_template.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class TemplateFragment : BaseFragment(), OnboardingDialogFragment.OnboardingListener, ConversationView<List<Section>> {

    val viewModel: TemplateViewModel by viewModelOf()

    /**
     * True means the toolbar fades with scrolling and the switcher gets no extra top margin; false
     * adds the status bar plus 56dp as margin.
     */
    abstract fun hasSystemInsetMargin(): Boolean

    /**
     * Passed to loadSections, so it picks which sections the tab fetches, on first resume and on
     * retry.
     */
    abstract fun getTabName(): String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_template, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mainView.setOnScrollChangeListener { scrollView: NestedScrollView, _: Int, _: Int, _: Int, _: Int ->
            val y = scrollView.computeVerticalScrollOffset()
            val height = scrollView.computeVerticalScrollRange()
            onScrollChanged(y, height)
        }

        // Keeps the switcher below the status bar and the 56dp toolbar
        switcher.setOnApplyWindowInsetsListener { _, insets: WindowInsets? ->
            if (!hasSystemInsetMargin()) {
                (switcher.layoutParams as MarginLayoutParams).apply {
                    // With a 24px status bar, the margin is 24 plus 56dp converted to pixels.
                    topMargin = insets!!.systemWindowInsetTop + requireContext().dpToPx(56)
                    switcher.layoutParams = this
                }
            }
            return@setOnApplyWindowInsetsListener insets
        }

        // Asks for an inset pass now, so the margin is set without waiting for the insets to
        // change.
        ViewCompat.requestApplyInsets(switcher)

        observe(viewModel.sections)
    }

    override fun onSuccess(result: List<Section>) {
        if (isAdded && context != null) {
            // Only the first result moves the switcher off child 0; later results leave it on the
            // child it already shows.
            if (switcher.displayedChild == 0) {
                switcher.showNext()
            }

            mainView.apply {
                // Clearing first makes each result replace the shown sections instead of adding to
                // them.
                clearSections()
                bindSections(result, GlideApp.with(this@TemplateFragment), this@TemplateFragment::dispatchItemEvent)
            }
        }
    }

    override fun onContinue(page: OnboardingDialogFragment.OnboardingPage) {
        if (isAdded) {
            childFragmentManager.popBackStack()
        }
    }

    private fun dispatchItemEvent(event: ItemEvent) {
        // A detached fragment has no activity, so requireActivity below would throw.
        if (!isAdded) {
            return
        }

        val documentHandler = event.highlight
        val profileHandler = event.user
        val single = event.section
        val section = event.secondSection
        // Only the first non-null field is handled, in the order highlight, user, section,
        // secondSection.
        if (documentHandler != null) {
            showDialog(documentHandler)
        } else if (profileHandler != null) {
            profileHandler.openProfile(requireActivity())
        } else if (single != null) {
            // A banner opens its first document directly and marks it viewed; a banner with no
            // documents does nothing.
            if (DisplayTypeResolver.resolve(single) == DisplayType.BANNER) {
                val document = single.documents?.firstOrNull()
                if (document != null) {
                    val documentHandler1 = DocumentHandler(document, ImageUrls.imageUrlForDocument(document, ImageUrls.ImageSize.MEDIUM))
                    documentHandler1.openDocument(requireActivity(), this)
                    viewModel.setDocumentViewed(document)
                }
            } else {
                startActivity(SectionListActivity.createIntent(requireContext(), single))
            }
        } else if (section != null) {
            // The section is removed from mainView after its first document, if any, is marked
            // viewed.
            showSection(section)
        }
    }

    override fun onResume() {
        super.onResume()

        // An empty view means nothing has loaded yet, so coming back to a filled tab does not
        // fetch again.
        if (mainView.isEmpty) {
            viewModel.loadSections(getTabName())
        }
    }

    override fun onDocumentSelected(document: Document) {
        mainView.updateDocument(document)
    }

    override fun onError(error: NetworkError) {
        if (switcher.displayedChild == 0) {
            switcher.showNext()
        }
        // The retry snackbar shows only when nothing is on screen; with content already shown the
        // error leaves the view as it is.
        if (mainView.isEmpty) {
            val snackbar = Snackbar.make(mainView, error.defaultErrorMessage(), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.error_button) { _ -> viewModel.loadSections(getTabName()) }
            snackbar.styleSnackbar().show()
            AnalyticsTracker.logEvent("Clicked", "Error_50x_Close")
        }
    }

    private fun showDialog(handler: DocumentHandler) {
        // Opens the document with transitions turned off, unlike the banner path.
        handler.transitionEnabled = false
        handler.openDocument(requireActivity(), this)
    }

    private fun showSection(section: Section) {
        section.documents?.firstOrNull()?.let {
            viewModel.setDocumentViewed(it)
        }

        mainView.removeSection(section)
    }

    fun scrollToTop() {
        mainView.scrollTo(0, 0)
    }

    // Fades the toolbar in over the first 15% of the scroll range
    open fun onScrollChanged(y: Int, height: Int) {
        // With a range of 2000, y = 150 gives 150 / 300 = 0.5 alpha, and any y of 300 or more
        // stays at 1.
        if (activity is MainActivity && hasSystemInsetMargin()) {
            (activity as? MainActivity)?.setToolbarAlpha(minOf(1f, y / (0.15 * height).toFloat()))
        }
    }

    // Shows each onboarding page only once, remembered in the shared preferences
    fun displayOnBoardingDialog(layout: OnboardingDialogFragment.OnboardingPage): Job {
        // The check runs in a coroutine launched from the fragment, and the returned Job lets the
        // caller follow or cancel it.
        return launch {
            val preferences = requireContext().getSharedPreferences(AppPreferences.preferencesName, MODE_PRIVATE)
            // The key is the page's lowercased analytics name. If the frame is missing or the
            // fragment is not visible, no flag is written, so the page can still show later.
            if (!preferences.getBoolean(layout.analyticsName.toLowerCase(), false)
                    && onboardingFrame != null
                    && isVisible) {
                // The flag is saved before the dialog is added, so the page is not shown again
                // even if it is never continued.
                preferences.edit {
                    putBoolean(layout.analyticsName.toLowerCase(), true)
                }
                // The dialog replaces the contents of R.id.frame and goes on the back stack, which
                // is what lets onContinue's popBackStack remove it.
                OnboardingDialogFragment().apply {
                    this.page = layout
                    this.listener = this@TemplateFragment
                    this@TemplateFragment.childFragmentManager
                        .beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.frame, this, "DialogOnBoarding")
                        .commit()
                }
            }
        }
    }
}
