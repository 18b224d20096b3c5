/*
 * Shows a paid offer for one document and lets the user buy it through Play Billing. onCreate
 * reads the document from the intent and opens the billing connection, and shows a spinner
 * meanwhile. Once the view model reports ConnectedState, retrieveInformations loads the backend
 * product info and the matching SkuDetails. It builds feature rows, offer buttons, links and legal
 * text, then reveals the content. Any purchase, whether reported by the billing state or by the
 * refreshed purchase list, goes to consumePurchase, which reports the token to the backend and
 * shows the result. Video documents also play in the background, started in onResume and released
 * in onStop.
 */
package com.talberex.billing

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import app.di.GlideApp
import app.di.ViewIds
import app.upload.BaseActivity
import app.billing.BillingRepository
import app.billing.PurchaseViewModel
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.google.android.exoplayer2.ui.PlayerView
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.common.models.DocumentType
import com.talberex.common.models.Offer
import com.talberex.common.models.ProductInfo
import com.talberex.common.network.ImageUrls
import com.talberex.document.views.FullScreenPortraitVideoActivity
import com.talberex.home.activities.MainActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import timber.log.Timber
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import legal.CguaDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.support.AnalyticsTracker
import app.support.PlayerController
import app.support.UiAction
import app.support.UserSession
import app.support.ViewUtils
import app.support.observeNonNull

class PremiumDocumentActivity : BaseActivity() {


    /**
     * Holds the billing connection and the purchase and product calls; its billingState and
     * purchases LiveData drive the flow started in onCreate.
     */
    private val billingViewModel: PurchaseViewModel by viewModel()

    /**
     * Set only after the intent extra proves non-null; onResume and every later method read it
     * without a check.
     */
    private lateinit var document: Document


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is drawn behind the system bars, so the insets listeners below add the bar sizes
        // back as margin and padding.
        setupFullscreen(false)
        setContentView(R.layout.activity_premium_document)
        // Without a Parcelable document there is nothing to sell, so the activity closes before
        // any view or billing setup.
        val document = intent.extras?.getParcelable<Document>(EXTRA_DOCUMENT)
        if (document == null) {
            finish()
            return
        }
        this.document = document
        // Connection is started before the observers are attached; ConnectedState is what triggers
        // retrieveInformations, not this call.
        billingViewModel.startConnection()

        // An empty title keeps the toolbar showing only the navigation icon.
        title = ""

        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        toolbar.setOnApplyWindowInsetsListener { v, insets ->
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            // Pushes the toolbar below the status bar by the top inset, since the window is
            // fullscreen.
            params.topMargin = insets.systemWindowInsetTop
            v.layoutParams = params
            insets
        }

        toolbar.navigationIcon = AppCompatResources.getDrawable(applicationContext, R.drawable.ic_back_white)
        toolbar.setNavigationOnClickListener { supportFinishAfterTransition() }
        // Forces an inset pass now, so the margin is set without waiting for the next layout.
        ViewCompat.requestApplyInsets(toolbar)
        findViewById<NestedScrollView>(ViewIds.scrollView).setOnApplyWindowInsetsListener { _, insets ->
            findViewById<NestedScrollView>(ViewIds.scrollView).apply {
                // Top padding of 78% of the screen height keeps the backdrop visible above the
                // content, e.g. 2000 px tall gives 1560 px; bottom padding is 30 dp plus the
                // navigation bar inset.
                setPaddingRelative(
                    0,
                    (ViewUtils.getScreenHeight(this@PremiumDocumentActivity) * 0.78f).roundToInt(),
                    0,
                    ViewUtils.dpToPixelSystem(30) + insets.systemWindowInsetBottom
                )
            }
            insets
        }

        billingViewModel.getBillingState().observeNonNull(this) {
            when (it) {
                is BillingRepository.BillingState.ErrorState -> {
                    // A user cancel is a normal outcome, so only other response codes raise the
                    // error dialog, showing the raw code.
                    if (it.responseCode != BillingClient.BillingResponseCode.USER_CANCELED)
                        showAlertDialog(
                            getString(R.string.modal_alert_in_app_error_title),
                            "Code: ${it.responseCode}"
                        )
                }
                is BillingRepository.BillingState.PurchaseState -> {
                    // A purchase completed in this session goes through the same backend reporting
                    // as one found by refreshPurchases.
                    consumePurchase(it.purchase)
                }
                is BillingRepository.BillingState.ConnectedState -> {
                    // Product data is loaded only once the billing client is connected, because
                    // SkuDetails queries need the connection.
                    retrieveInformations()
                }
                else -> {}
            }
        }

        billingViewModel.getPurchases().observeNonNull(this) {
            // Only the first purchase in the list is reported; an empty list does nothing.
            it.firstOrNull()?.let {
                consumePurchase(it)
            }
        }

        // The spinner stays and the offer stays hidden until showPremiumContent swaps them at the
        // end of retrieveInformations.
        findViewById<ProgressBar>(ViewIds.progressContent).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.premiumView).visibility = View.GONE
    }

    /**
     * Screen name reported for this activity by the base class.
     */
    override fun getScreenName(): String = "Purchase_Doc"

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the listener added in startVideoPlayback so the shared PlayerController stops
        // calling into this activity's views.
        PlayerController.removeListener(playerListener)
    }

    override fun onResume() {
        super.onResume()
        // Playback is restarted on every resume because onStop releases the shared player.
        if (document.documentType == DocumentType.VIDEO) {
            startVideoPlayback()
        }
    }

    override fun onStop() {
        super.onStop()
        // Frees the shared player whenever the screen leaves view; onResume recreates it through
        // startVideoPlayback.
        PlayerController.release()
    }


    /**
     * Sends the purchase token and SKU to the backend from a lifecycle-bound coroutine, so the
     * call is cancelled if the activity is destroyed.
     */
    private fun consumePurchase(purchase: Purchase) {

        lifecycleScope.launch {
            val response =
                billingViewModel.sendSubscribeInfo(purchase.purchaseToken, purchase.skus[0])

            // result is nullable, so a null result counts as a failure along with false.
            if (response.result == true) {
                Adjust.trackEvent(AdjustEvent("ADJUST_EVENT_TOKEN"))
                AnalyticsTracker.logEvent("Clicked", "Purchase_purchasedInApp")
                showAlertDialog(
                    getString(R.string.modal_alert_in_app_success_title),
                    getString(R.string.modal_alert_in_app_success_content),
                    getString(R.string.modal_alert_in_app_success_button)
                ) {
                    val mainIntent = MainActivity.createIntent(applicationContext)
                    // NEW_TASK with CLEAR_TASK drops this activity and the rest of the task,
                    // leaving MainActivity as the only screen after a successful purchase.
                    mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(mainIntent)
                }
            } else {
                AnalyticsTracker.logEvent("Clicked", "Purchase_failedInApp")
                showAlertDialog(
                    getString(R.string.modal_alert_in_app_error_title),
                    "${response.error?.errorCode} : ${response.error?.parseError()}"
                )
            }
        }
    }


    /**
     * Every argument is optional; a null buttonText falls back to the platform OK label and a null
     * dismissAction leaves the dialog without extra behavior.
     */
    private fun showAlertDialog(
        title: String? = null,
        message: String? = null,
        buttonText: String? = null,
        dismissAction: (() -> Unit)? = null
    ) {
        // Dialogs are skipped once the activity is finishing, as async results can arrive after
        // finish and showing a dialog then would leak its window.
        if (!isFinishing) {
            AlertDialog.Builder(this, R.style.WhiteDialog).apply {
                setTitle(title)
                setMessage(message)
                setPositiveButton(buttonText ?: getString(android.R.string.ok), DismissClickListener(dismissAction))
            }.create().show()
        }
    }


    /**
     * Only onVideoRendered acts; saved positions are ignored here.
     */
    private val playerListener = object : PlayerController.PlaybackListener {
        override fun onSavePosition(watchTime: Long, id: String?) {}
        override fun onVideoRendered(canZoom: Boolean) {
            // Fades the static backdrop out over 500 ms once the first video frame renders, so the
            // video shows through.
            findViewById<ImageView>(ViewIds.backdrop).animate().alpha(0f).setDuration(500)
                    .withEndAction {
                        findViewById<ImageView>(ViewIds.backdrop)?.let {
                            it.isVisible = false
                        }
                        // Alpha is restored after the fade, so the fade leaves no lasting
                        // transparency on the view; the lookups are null-safe because the end
                        // action runs later.
                        findViewById<ImageView>(ViewIds.backdrop)?.alpha = 1f
                    }
                    .start()
        }
    }

    /**
     * Reveals the offer layout and, for non-video documents, loads the backdrop image at full
     * screen width.
     */
    private fun showPremiumContent() {

        val desiredSize = resources.displayMetrics.widthPixels

        val defaultImageUrl = ImageUrls.imageUrlForDocument(
            document,
            desiredSize,
            ImageUrls.ImageSize.LARGE,
            false
        )
        // An adult document the session may view uses the computed URL; otherwise a URL passed
        // through createIntent wins, and a missing extra falls back to the computed one.
        val imageUrl =
            if (document.isAdult && UserSession.canView(document)) defaultImageUrl
            else intent.extras?.getString(EXTRA_IMAGE_URL) ?: defaultImageUrl


        if (document.documentType != DocumentType.VIDEO)
            GlideApp.with(this)
                .load(imageUrl)
                .transform(CenterCrop())
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: com.bumptech.glide.request.target.Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide handle the failure on the target as usual.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any?,
                        target: com.bumptech.glide.request.target.Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The drawable is set by hand and true is returned, so Glide skips
                        // applying it to the target itself.
                        findViewById<ImageView>(ViewIds.backdrop).setImageDrawable(resource)
                        return true
                    }
                }
                ).into(
                    findViewById<ImageView>(ViewIds.backdrop)
                )

        // Runs after both success and failure of retrieveInformations, so the spinner never stays
        // up.
        findViewById<LinearLayout>(ViewIds.premiumView).visibility = View.VISIBLE
        findViewById<ProgressBar>(ViewIds.progressContent).visibility = View.GONE

    }

    /**
     * Shows the terms fragment in frameLegalDialog; the billing flow starts only if both
     * checkboxes are confirmed.
     */
    fun showLegalDialog(skuDetails: SkuDetails?) {

        val fragment = CguaDialogFragment()
        fragment.listener = (object : CguaDialogFragment.OnConfirmListener {
            override fun onConfirm(legal: Boolean, personalData: Boolean) {
                // The fragment is dismissed on every confirm, even when a box is unchecked and no
                // purchase starts.
                supportFragmentManager.popBackStack()
                if (legal && personalData) {
                    // A null SKU logs the event name with the literal text null.
                    AnalyticsTracker.logEvent("Clicked", "Purchase_CTA_${skuDetails?.sku}")
                    billingViewModel.launchBillingFlow(this@PremiumDocumentActivity, skuDetails)
                }
            }


        })

        val beginTransaction = supportFragmentManager.beginTransaction()
        // Added to the back stack so the back button removes the terms fragment instead of closing
        // the activity.
        beginTransaction.addToBackStack(null)
        beginTransaction.replace(R.id.frameLegalDialog, fragment)
        beginTransaction.commit()

    }


    /**
     * Loads backend product info for the document, resolves its offer product ids to SkuDetails,
     * fills the offer UI, then checks for existing purchases.
     */
    private fun retrieveInformations() {


        lifecycleScope.launch {

            try {
                val response = billingViewModel.getProductInfo(document.id)
                // A failed backend response shows the error dialog and skips the SKU query,
                // leaving the content with no offers.
                if (!response.isSuccessful) {
                    Timber.tag("Billing").e("Error fetching product info")
                    showAlertDialog(
                        getString(R.string.modal_alert_in_app_error_title),
                        getString(R.string.modal_alert_in_app_error_title)
                    )
                } else {
                    val info = response.get()
                    // Offers without a productId are dropped; a null offers list passes null to
                    // getProducts.
                    val products = info.offers?.mapNotNull { it.productId }

                    val skuDetails = billingViewModel.getProducts(products)
                    populateProductInfo(info, skuDetails)


                    // Runs after the UI is built, so a pending purchase found here goes to
                    // consumePurchase through the purchases observer.
                    billingViewModel.refreshPurchases()
                }

            } catch (ex: Exception) {
                Timber.tag("Billing").e(ex, ex.message)
                // Any exception from the backend or billing calls ends in a dialog with its
                // message, or the generic server error text when the message is null.
                showAlertDialog(
                    getString(R.string.modal_alert_in_app_error_title),
                    ex.message ?: getString(R.string.error_500_message)
                )
            }

            showPremiumContent()

        }


    }


    /**
     * Appends views in a fixed order: feature rows, optional contribution button and offer buttons
     * into premiumViewFeatures, then links and legal text into premiumView.
     */
    private fun populateProductInfo(info: ProductInfo, skuDetails: List<SkuDetails>?) {

        // Title and subtitle are hidden when null or empty, so no blank text keeps its space.
        findViewById<TextView>(ViewIds.productTitle).visibility =
            if (!info.title.isNullOrEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(ViewIds.productSubtitle).visibility =
            if (!info.subtitle.isNullOrEmpty()) View.VISIBLE else View.GONE


        findViewById<TextView>(ViewIds.productTitle).text = info.title
        findViewById<TextView>(ViewIds.productSubtitle).text = info.subtitle


        info.features?.forEachIndexed { index, feature ->
            val featureView = LayoutInflater.from(this).inflate(
                R.layout.item_premium_feature,
                findViewById<LinearLayout>(ViewIds.premiumViewFeatures), false
            )
            val layoutParams = featureView.layoutParams as LinearLayout.LayoutParams
            // The first feature row gets 24 dp of top margin to separate the group, each later row
            // 4 dp.
            layoutParams.topMargin =
                if (index == 0) ViewUtils.dpToPixelSystem(24) else ViewUtils.dpToPixelSystem(4)
            featureView.layoutParams = layoutParams
            featureView.findViewById<TextView>(ViewIds.textFeature).text = feature.text
            GlideApp.with(this)
                .load(feature.image)
                .into(featureView.findViewById<ImageView>(ViewIds.featureImage))
            findViewById<LinearLayout>(ViewIds.premiumViewFeatures).addView(featureView)
        }

        // The contribution button goes before the offers and carries the 24 dp group gap itself.
        if (info.displayContribButton == true) {

            val downloadButton = Button(applicationContext)
            downloadButton.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPixelSystem(50)
            )
            val buttonLayoutParams = downloadButton.layoutParams as LinearLayout.LayoutParams
            buttonLayoutParams.topMargin = ViewUtils.dpToPixelSystem(24)
            downloadButton.layoutParams = buttonLayoutParams
            downloadButton.setPaddingRelative(
                ViewUtils.dpToPixelSystem(16),
                0,
                ViewUtils.dpToPixelSystem(16),
                0
            )
            downloadButton.background =
                AppCompatResources.getDrawable(applicationContext, R.drawable.background_white_radius_4)
            downloadButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D5023A")))
            downloadButton.setTextColor(Color.parseColor("#FFFFFF"))
            downloadButton.textSize = 14f
            downloadButton.text = getString(R.string.premium_modal_offer2_intro_title)
            downloadButton.isAllCaps = false
            downloadButton.typeface = Typeface.DEFAULT_BOLD
            downloadButton.setOnClickListener {

                // Passes a contribution action to the base class instead of starting a purchase.
                navigateTo(UiAction.Close)

            }
            findViewById<LinearLayout>(ViewIds.premiumViewFeatures).addView(downloadButton)


        }

        // One button per backend offer, labelled with its Play price and wired to
        // PurchaseClickListener with its SKU.
        info.offers?.forEachIndexed { index, offer ->

            val skuDetail = skuDetails?.firstOrNull { it.sku == offer.productId }

            val view = Button(applicationContext)
            view.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPixelSystem(50)
            )
            val buttonLayoutParams = view.layoutParams as LinearLayout.LayoutParams
            // The 24 dp gap goes on the first offer only when no contribution button took it; e.g.
            // with a contribution button and two offers the margins are 24, 10, 10 dp.
            buttonLayoutParams.topMargin =
                if (index == 0 && info.displayContribButton != true) ViewUtils.dpToPixelSystem(24) else ViewUtils.dpToPixelSystem(
                    10
                )
            view.layoutParams = buttonLayoutParams
            view.setPaddingRelative(ViewUtils.dpToPixelSystem(16), 0, ViewUtils.dpToPixelSystem(16), 0)
            view.background = AppCompatResources.getDrawable(applicationContext, R.drawable.background_white_radius_4)

            // Button and text colors come from the offer's color strings, so each offer can have
            // its own style.
            view.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(offer.buttonColor)))
            view.setTextColor(Color.parseColor(offer.buttonTextColor))
            view.textSize = 14f
            view.text = buildOfferLabel(offer, skuDetail)
            view.isAllCaps = false
            view.typeface = Typeface.DEFAULT
            view.setOnClickListener(PurchaseClickListener(skuDetail, this, skuDetails, info))


            findViewById<LinearLayout>(ViewIds.premiumViewFeatures).addView(view)


        }


        // Links go into premiumView below the feature group, with 16 dp above the first and 2 dp
        // between the others.
        info.links?.forEachIndexed { index, link ->

            val textLink = TextView(applicationContext)
            textLink.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val linkLayoutParams = textLink.layoutParams as LinearLayout.LayoutParams
            linkLayoutParams.topMargin =
                if (index == 0) ViewUtils.dpToPixelSystem(16) else ViewUtils.dpToPixelSystem(2)
            textLink.layoutParams = linkLayoutParams
            textLink.background = AppCompatResources.getDrawable(applicationContext, R.drawable.selectable_item_background)
            textLink.setPaddingRelative(
                ViewUtils.dpToPixelSystem(8),
                ViewUtils.dpToPixelSystem(8),
                ViewUtils.dpToPixelSystem(8),
                ViewUtils.dpToPixelSystem(8)
            )
            textLink.setTextColor(Color.WHITE)
            textLink.textSize = 14f
            textLink.text = link.title
            textLink.isAllCaps = false
            textLink.textAlignment = View.TEXT_ALIGNMENT_CENTER
            textLink.setOnClickListener(OpenLinkClickListener(link, this))

            findViewById<LinearLayout>(ViewIds.premiumView).addView(textLink)
        }


        // Legal text is always added last, even when legalInformations is null.
        val legalInfos = TextView(applicationContext)
        legalInfos.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val layoutParams = legalInfos.layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = ViewUtils.dpToPixelSystem(4)
        legalInfos.layoutParams = layoutParams
        legalInfos.setPaddingRelative(
            ViewUtils.dpToPixelSystem(16),
            ViewUtils.dpToPixelSystem(0),
            ViewUtils.dpToPixelSystem(16),
            ViewUtils.dpToPixelSystem(0)
        )
        legalInfos.setTextColor(ResourcesCompat.getColor(resources, R.color.white_25, theme))
        legalInfos.textSize = 14f
        legalInfos.text = info.legalInformations
        legalInfos.isAllCaps = false
        legalInfos.gravity = Gravity.CENTER
        legalInfos.setShadowLayer(4f, 2f, 2f, Color.BLACK)
        legalInfos.setLineSpacing(ViewUtils.dpToPixelSystem(2).toFloat(), legalInfos.lineSpacingMultiplier)
        findViewById<LinearLayout>(ViewIds.premiumView).addView(legalInfos)


        // Scroll to the offers once the premium view has been laid out
        val premiumView = findViewById<LinearLayout>(ViewIds.premiumView)
        // If the layout is already measured and no new layout is pending, heights are valid now;
        // otherwise LayoutChangeScrollListener waits for the next layout pass.
        if (ViewCompat.isLaidOut(premiumView) && !premiumView.isLayoutRequested) {
            findViewById<NestedScrollView>(ViewIds.scrollView).apply {
                // Scrolls by 82% of the feature group height, e.g. 1000 px tall gives 820 px, so
                // the offers come into view.
                scrollBy(
                    0,
                    (this@PremiumDocumentActivity.findViewById<LinearLayout>(ViewIds.premiumViewFeatures).height * 0.82f).roundToInt()
                )
                // Moves the scroll view one screen height down before ScrollAnimationCoroutine is
                // launched on the main dispatcher.
                translationY = ViewUtils.getScreenHeight(this@PremiumDocumentActivity).toFloat()
            }

            lifecycleScope.launch(Dispatchers.Main) {
                ScrollAnimationCoroutine(this@PremiumDocumentActivity).invoke(this)
            }
        } else {
            premiumView.addOnLayoutChangeListener(
                LayoutChangeScrollListener(
                    this@PremiumDocumentActivity
                )
            )
        }


    }

    /**
     * Fills the price tokens from the SKU; a null template gives an empty string, and a period
     * with no ISO match becomes empty text.
     */
    private fun formatPriceTemplate(template: String?, skuDetails: SkuDetails): String {
        if (template == null) return ""

        // INTRO_DURATION uses the intro period when there are intro cycles, else the free trial
        // period, in long form; e.g. 0 cycles and a trial of P7D gives the day_duration plural for
        // 7.
        return template.replace(
            "{{INTRO_DURATION}}",
            formatSubscriptionPeriod(
                if (skuDetails.introductoryPriceCycles != 0) skuDetails.introductoryPricePeriod else skuDetails.freeTrialPeriod,
                true
            )
        ).replace(
            "{{INTRO_PRICE}}", skuDetails.introductoryPrice
        ).replace(
            "{{INTRO_PERIOD}}", formatSubscriptionPeriod(skuDetails.introductoryPricePeriod, false)
        )


            .replace("{{PRICE}}", skuDetails.price).replace(
                "{{PERIOD}}", formatSubscriptionPeriod(skuDetails.subscriptionPeriod, false)
            )

    }

    /**
     * A missing SKU gives an empty label rather than one with unfilled tokens.
     */
    private fun buildOfferLabel(offer: Offer, skuDetails: SkuDetails?): Spannable {
        if (skuDetails == null) return SpannableString("")

        // True only when the SKU has neither an intro price nor a free trial; then the plain price
        // texts are used, otherwise the intro ones.
        val displayIntro = skuDetails.introductoryPrice.isNullOrEmpty() && skuDetails.freeTrialPeriod.isNullOrEmpty()

        val title = (if (displayIntro) offer.priceTitle else offer.introPriceTitle) ?: ""
        val subtitle = (if (displayIntro) offer.priceSubtitle else offer.introPriceSubtitle) ?: ""

        val stringBuilder = SpannableStringBuilder()
        val styleSpan = StyleSpan(Typeface.BOLD)

        var start = stringBuilder.length

        stringBuilder.append(formatPriceTemplate(title, skuDetails))
        // The bold span covers only the title; being exclusive at its end, it does not spread to
        // the subtitle appended after it.
        stringBuilder.setSpan(styleSpan, start, stringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        if (subtitle.isNotEmpty()) {
            // The subtitle goes on its own line and only when non-empty, so a title-only offer has
            // no trailing newline.
            stringBuilder.append("\n")
            stringBuilder.append(formatPriceTemplate(subtitle, skuDetails))
        }

        return stringBuilder
    }

    // Turns an ISO 8601 period such as "P1M" into a localized plural string
    private fun formatSubscriptionPeriod(format: String, isLong: Boolean): String {
        var result = ""

        // Each match yields a count and a unit letter; e.g. "P1M" gives 1 and "M", and in short
        // form the in_app_period_month plural for quantity 1.
        val matches = "P([0-9]+)([DWMY]+)".toRegex().findAll(format)
        matches.forEach {
            val durationCount = it.groupValues.getOrNull(1)?.toInt() ?: 0
            val durationType = it.groupValues.getOrNull(2) ?: "M"
            val plurals = when (durationType) {
                "D" -> if (isLong) "in_app_period_day_duration" else "in_app_period_day"
                "W" -> if (isLong) "in_app_period_week_duration" else "in_app_period_week"
                "M" -> if (isLong) "in_app_period_month_duration" else "in_app_period_month"
                else -> if (isLong) "in_app_period_year_duration" else "in_app_period_year"
            }

            // The plural is named by string and chosen by the count; when several periods match,
            // only the last one is kept, and no match returns an empty string.
            result = ViewUtils.getQuantityString(this, plurals, durationCount)
        }


        return result
    }

    /**
     * Starts or resumes the shared player for this document and attaches it to the in-page
     * PlayerView; a document without urlContent gets no video.
     */
    private fun startVideoPlayback() {

        document.urlContent?.let { url ->
            val player = PlayerController
            // When the controller's getUrl() value differs from the document id, playback starts
            // fresh from document.progress; otherwise the backdrop is hidden and the current
            // playback resumes.
            if (player.url != document.id) {
                player.startPlayback(applicationContext, url, document.progress, document.id)
            } else {
                findViewById<ImageView>(ViewIds.backdrop).visibility = View.GONE
                player.resume()
            }

            player.player?.let { playerControler ->

                findViewById<PlayerView>(ViewIds.playerView).apply {
                    this.player = playerControler
                    player.player?.volume = 1f
                    controllerAutoShow = false
                    controllerShowTimeoutMs = 1
                    player.resume()
                    // Registers playerListener so the backdrop fades once video renders; onDestroy
                    // removes it.
                    player.addListener(playerListener)
                    playerControler.repeatMode = 2
                    showController()
                    // The controller timeout is set to 1 ms for the call just above, then to 3000
                    // ms for later user taps.
                    controllerShowTimeoutMs = 3000

                }

                findViewById<ImageView>(ViewIds.playButton).setOnClickListener {
                    val options = ActivityOptions.makeSceneTransitionAnimation(
                        this,
                        findViewById<PlayerView>(ViewIds.playerView),
                        "video_transition"
                    )
                    // The player is paused and detached from this view before the full-screen
                    // activity opens, so the view stops rendering it.
                    PlayerController.pause()
                    findViewById<PlayerView>(ViewIds.playerView).player = null

                    // Opens full-screen playback for the same document with request code 4212.
                    startActivityForResult(
                        FullScreenPortraitVideoActivity.newIntent(
                            this,
                            document
                        ), 4212, options.toBundle()
                    )
                }
            }
        }

    }

    companion object {
        private const val EXTRA_DOCUMENT = "extra_document"

        private const val EXTRA_IMAGE_URL = "extra_image_url"

        /**
         * imageUrl defaults to null, so callers without an image rely on the computed URL in
         * showPremiumContent.
         */
        fun createIntent(
            context: Context,
            document: Document,
            imageUrl: String? = null
        ): Intent {
            val intent = Intent(context, PremiumDocumentActivity::class.java)
            intent.putExtra(EXTRA_DOCUMENT, document)
            intent.putExtra(EXTRA_IMAGE_URL, imageUrl)
            return intent
        }
    }


}
