package app.camera

import android.app.Activity
import com.talberex.camera.UploadService
import com.talberex.common.models.Document
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Upload dispatcher and document event bus (not the network app.api.DocumentRepository). The
 * running [UploadService] reports through upload.UploadStateHolder, which hands each step to
 * this class; screens hear them, and the documents posted or removed meanwhile, as [Listener]s.
 */
class DocumentRepository {

    /**
     * Every callback runs on the main thread and does nothing unless overridden.
     */
    interface Listener {
        /** The upload created its document on the server. */
        fun onDocumentUploaded(document: Document) {}

        /** Share of the file sent so far, in percent. */
        fun onUploadProgress(progress: Long) {}

        fun uploadFinished() {}

        fun onUploadError(error: String?) {}

        /** A document was posted or removed through putAndNotify / removeAndNotify. */
        fun onDocumentsUpdated() {}
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    private val documents = LinkedHashMap<String, Document>()

    private var service: UploadService? = null

    /** The upload service while it runs, else null. */
    fun uploadService(): UploadService? = service

    /** Follows uploads on behalf of [activity] while it is a [Listener]. */
    fun bind(activity: Activity) {
        if (activity is Listener) addListener(activity)
    }

    fun unbind(activity: Activity) {
        if (activity is Listener) removeListener(activity)
    }

    fun addListener(listener: Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun putAndNotify(document: Document) {
        documents[document.id] = document
        dispatch { it.onDocumentsUpdated() }
    }

    fun removeAndNotify(documentId: String?) {
        documentId?.let { documents.remove(it) }
        dispatch { it.onDocumentsUpdated() }
    }

    internal fun attach(service: UploadService?) {
        this.service = service
    }

    internal fun dispatch(event: (Listener) -> Unit) {
        listeners.forEach(event)
    }
}
