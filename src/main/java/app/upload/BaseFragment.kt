/*
 * Gives fragments a main-thread coroutine scope, reports the screen name on attach, and sends a
 * Document from an activity result to hooks that subclasses can override. The hosting activity is
 * kept as a ViewReadyListener in onAttach, told in onViewCreated that the view is ready, and
 * dropped in onDetach, where running coroutines are also cancelled.
 */
package app.upload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.support.AnalyticsTracker
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talberex.common.models.Document
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

abstract class BaseFragment : Fragment(), CoroutineScope {

    /**
     * Because this is a SupervisorJob, one child failing does not cancel its siblings.
     */
    private val scope = SupervisorJob()
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + scope

    private var listener: ViewReadyListener? = null

    abstract fun getScreenName(): String

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A returned document may also be flagged as deleted
        if (requestCode == 837 && resultCode == Activity.RESULT_OK && data != null) {
            val document = data.getParcelableExtra<Document?>("document")
            document?.let(::onDocumentSelected)
            // The delete flag is checked even when the document extra is missing, so
            // onDocumentDeleted can get null; when a document is present, onDocumentSelected runs
            // first.
            if (data.getBooleanExtra("delete", false)) {
                onDocumentDeleted(document)
            }
        }
    }

    open fun onDocumentSelected(document: Document) {

    }

    open fun onDocumentDeleted(document: Document?) {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ViewReadyListener) listener = context
        // An empty screen name skips logging, the Crashlytics key and the analytics event
        // together.
        if (getScreenName().isNotEmpty()) {
            Timber.tag("Screen").d("Current Screen : ${getScreenName()}")
            FirebaseCrashlytics.getInstance().setCustomKey("screen", getScreenName())
            AnalyticsTracker.logScreenView(requireActivity(), getScreenName(), this::class.java.simpleName)
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        // cancelChildren leaves the job itself active, so the fragment can launch again after it
        // is re-attached.
        scope.cancelChildren()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener?.onViewReady()
    }

    interface ViewReadyListener {
        fun onViewReady()
    }
}
