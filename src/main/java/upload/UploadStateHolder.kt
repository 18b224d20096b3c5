package upload

import app.camera.DocumentRepository
import com.talberex.camera.UploadService
import com.talberex.common.models.Document

/**
 * Where the running UploadService reports its state; each report goes on to the screens listening
 * to the upload dispatcher. Called on the main thread.
 */
class UploadStateHolder(private val dispatcher: DocumentRepository) {

    /** The service that uploads now, or null once it stops. */
    fun setListener(service: UploadService?) {
        dispatcher.attach(service)
    }

    /** A document's upload began: the service reports it from now on (MainActivity's upload bar, a notification). */
    fun setDocument(document: Document) {
        dispatcher.uploadService()?.markUploading()
        dispatcher.dispatch { it.onDocumentUploaded(document) }
    }

    fun setProgress(progress: Long) {
        dispatcher.dispatch { it.onUploadProgress(progress) }
    }

    fun setDone() {
        dispatcher.dispatch { it.uploadFinished() }
    }

    fun setError(error: String?) {
        dispatcher.dispatch { it.onUploadError(error) }
    }
}
