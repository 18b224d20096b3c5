/*
 * Chooses which screen a document opens in, launches it, then logs the choice to analytics.
 * openDocument tests the document's type, status and owner, premium and subscription flags, web
 * view URL and deep link in a fixed order, and the first match picks one private launcher. When a
 * fragment is passed, the launchers start the activity from it so the result returns to that
 * fragment; otherwise they start it from the activity. The mutable fields must be set before
 * openDocument is called, because the launchers read them at launch time.
 */
package app.document.detail

import android.app.Activity
import android.app.ActivityOptions
import android.util.Pair
import android.view.View
import androidx.fragment.app.Fragment
import app.support.AnalyticsTracker
import app.support.DeepLinkParser
import app.support.UserSession
import app.upload.BaseActivity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.talberex.billing.PremiumDocumentActivity
import com.talberex.common.models.Document
import com.talberex.common.models.DocumentStatus
import com.talberex.common.models.DocumentType
import com.talberex.common.views.WebViewActivity
import com.talberex.contest.ContestActivity
import com.talberex.document.views.DocumentListActivity
import com.talberex.document.views.DocumentSwitchActivity
import com.talberex.document.views.EditDocumentActivity

/**
 * As a data class, equality and copy cover only document, url and ratio; the fields declared in
 * the body are not part of them.
 */
data class DocumentHandler(val document: Document,
                           val url: String,
                           val ratio: Double? = null) {
    /**
     * Only the edit and switch launchers pass the scene transition bundle, and only when this is
     * true.
     */
    var transitionEnabled = false
    var documents: List<Document>? = null
    var source: String? = null
    var forceSwitch = false

    val sharedElements = mutableListOf<Pair<View, String>>()

    private fun startEditActivity(activity: Activity, fragment: Fragment?) {
        val options = ActivityOptions.makeSceneTransitionAnimation(activity, *sharedElements.toTypedArray())
        val intent = EditDocumentActivity.newIntent(activity, document, url)
        // Every launcher except openWebView uses request code 837, so the caller's result handling
        // sees the same code whichever screen opened.
        if(fragment != null) fragment.startActivityForResult(intent, 837, if(transitionEnabled) options.toBundle() else null)
        else activity.startActivityForResult(intent, 837, if(transitionEnabled) options.toBundle() else null)
    }

    private fun startContestActivity(activity: Activity, fragment: Fragment?) {
        val options = ActivityOptions.makeSceneTransitionAnimation(activity, *sharedElements.toTypedArray())
        // The contest screen always starts without transition options, even when transitionEnabled
        // is set.
        if(fragment != null) fragment.startActivityForResult(ContestActivity.createIntent(activity, document), 837, null)
        else activity.startActivityForResult(ContestActivity.createIntent(activity, document), 837, null)
    }

    private fun startSwitchActivity(activity: Activity, fragment: Fragment?) {
        val options = ActivityOptions.makeSceneTransitionAnimation(activity, *sharedElements.toTypedArray())
        // source is passed as searchId, documents as previousDocuments and forceSwitch as vote,
        // and ratio may be null.
        val intent = DocumentSwitchActivity.createIntent(activity,
            document = document, imageUrl = url, imageRatio = ratio, searchId = source, previousDocuments = documents, vote = forceSwitch
        )
        if(fragment != null) fragment.startActivityForResult(intent, 837, if(transitionEnabled) options.toBundle() else null)
        else activity.startActivityForResult(intent, 837, if(transitionEnabled) options.toBundle() else null)
    }

    private fun startDocumentListActivity(activity: Activity, fragment: Fragment?) {
        val options = ActivityOptions.makeSceneTransitionAnimation(activity, *sharedElements.toTypedArray())
        if(fragment != null) fragment.startActivityForResult(DocumentListActivity.createIntent(activity, document), 837, null)
        else activity.startActivityForResult(DocumentListActivity.createIntent(activity, document), 837, null)
    }

    private fun startPremiumActivity(activity: Activity, fragment: Fragment?) {
        val options = ActivityOptions.makeSceneTransitionAnimation(activity, *sharedElements.toTypedArray())
        // This always starts from the activity, even when a fragment is given, so the result goes
        // to the activity.
        activity.startActivityForResult(PremiumDocumentActivity.createIntent(activity, document, url), 837)
    }

    private fun openWebView(activity: Activity) {
        // The non-null assertion holds only because openDocument calls this after checking
        // webViewUrl; a missing title is passed as empty.
        activity.startActivity(WebViewActivity.createIntent(activity,
            document.webViewUrl!!, document.title ?: ""
        ))
    }

    fun openDocument(activity: Activity, fragment: Fragment? = null) {
        // action starts as the type name and keeps it for the list, contest and switch branches,
        // while the other branches overwrite it.
        var action = document.documentType.name
        if (document.documentType == DocumentType.LIST) startDocumentListActivity(activity, fragment)
        else if (document.documentType == DocumentType.CONTEST) startContestActivity(activity, fragment)
        else if (document.documentStatus != DocumentStatus.PUBLISHED && document.user.id == UserSession.currentUser?.id) {
            startEditActivity(activity, fragment)
            action = "Edit"
        } else if (document.premium && !document.subscribed) {
            startPremiumActivity(activity, fragment)
            action = "Premium"
        } else if (document.webViewUrl != null) {
            openWebView(activity)
            action = "Articles"
        } else if (!document.deepLink.isNullOrEmpty() && activity is BaseActivity) {
            activity.navigateTo(DeepLinkParser.parse(document.deepLink))
            action = "LINK"
        } else {
            startSwitchActivity(activity, fragment)
        }
        // For example, a premium, unsubscribed document that is not a list or contest logs
        // "Open_Doc_Premium".
        AnalyticsTracker.logEvent("Clicked", "Open_Doc_$action")
        // The match ignores case, and none of the overwritten labels contain "Video", so only a
        // kept type name can trigger this event.
        if (action.contains("Video", true)) {
            Adjust.trackEvent(AdjustEvent("eaa6f6"))
        }
    }

    companion object
}
