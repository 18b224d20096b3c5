/*
 * Runs a single file upload in the background as a started Android service, either attaching the
 * file to a newly created document or setting it as the user's profile image. onStartCommand reads
 * the file path and mode from the intent extras, registers the service with the shared upload
 * state holder and launches an IO coroutine. That coroutine reports progress, completion or errors
 * back to the state holder on the main thread and then stops the service. Document uploads are
 * retried through uploadFile and uploadError, which share the attempt counter, and notifications
 * appear only after markUploading has been called.
 */
package com.talberex.camera

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.api.DocumentRepository
import app.api.UploadRepository
import app.api.UserRepository
import upload.ProgressRequestBody
import upload.UploadStateHolder
import com.talberex.R
import com.talberex.common.models.Document
import com.talberex.home.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import java.io.File
import timber.log.Timber

class UploadService : Service() {

    /**
     * Gates every notification and the progress updates to the state holder; it is false until
     * markUploading is called, and nothing in this class sets it back.
     */
    private var uploading = false
    /**
     * The coroutine of the current upload, kept so onCancel can cancel it.
     */
    private var uploadJob: Job? = null
    /**
     * Assigned in onStartCommand before either upload starts; reading it earlier throws because it
     * is lateinit.
     */
    lateinit var file: File

    private val stateHolder by inject<UploadStateHolder>()
    private val uploadRepository by inject<UploadRepository>()
    private val documentRepository by inject<DocumentRepository>()
    private val userRepository by inject<UserRepository>()
    private val notificationManager by lazy { getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    private var channel: NotificationChannel? = null
    /**
     * Counts calls to uploadFile for this service instance; uploadError compares it with three to
     * decide whether to retry.
     */
    private var uploadAttempts = 0

    /**
     * Creates the low-importance channel with lights and vibration off; it is only needed on API
     * 26 and later, where a notification must name an existing channel to be shown.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel2(id: String) {
        channel = NotificationChannel(id, "Upload", NotificationManager.IMPORTANCE_LOW)
        channel?.description = ""
        channel?.enableLights(false)
        channel?.enableVibration(false)
        channel?.let {
            notificationManager.createNotificationChannel(it)
        }
    }

    private fun showResultNotification(success: Boolean) {
        if (channel == null && Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel2("import_media")
        }
        // Success and failure pick different title and body strings; the body uses BigTextStyle so
        // a long message is not cut to one line.
        val title = if (success) R.string.actionbar_media_posted else R.string.notification_post_media_error_title
        val description = if (success) R.string.notification_post_media_success_description else R.string.notification_post_media_error_description

        val builder = NotificationCompat.Builder(this@UploadService, "import_media")
                .setContentTitle(getString(title))
                .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(getString(description)))
                .setAutoCancel(true)
        builder.setSmallIcon(R.drawable.logo_explorers)

        val resultIntent = Intent(this@UploadService, MainActivity::class.java)
        resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val stackBuilder = TaskStackBuilder.create(this@UploadService)
        stackBuilder.addNextIntentWithParentStack(resultIntent)
        val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentIntent(resultPendingIntent)
        // Uses notification id 1 like the progress notification, so the result replaces the
        // progress bar instead of adding a second entry.
        notificationManager.notify(1, builder.build())
    }

    private fun postFileToDocument() {
        this.uploadJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                // The empty document is created before the upload so its id reaches the state
                // holder while the file is still sending; a failure here lands in the catch below
                // with no retry.
                val document = documentRepository.createEmptyDocument()
                withContext(Dispatchers.Main) {
                    stateHolder.setDocument(document)
                }
                // uploadFile does its own retries and final error reporting, so the catch below
                // mostly covers document creation.
                uploadFile(document)
            } catch (e: Exception) {
                Timber.tag("NetworkError").e(e)
                withContext(Dispatchers.Main) {
                    if (uploading) {
                        showResultNotification(false)
                    }
                    stateHolder.setError(e.message)
                    stopSelf()
                }
            }
        }
    }

    private fun postFileToUser() {
        this.uploadJob = GlobalScope.launch(Dispatchers.IO) {
            try {
                // Profile uploads make one attempt only and never touch uploadAttempts or post a
                // result notification.
                val response = uploadRepository.uploadFile(ProgressRequestBody(file) { progress ->
                    updateProgression(progress)
                }, file.name)
                userRepository.updateProfileImage(response.name)

                // Only temporary files with this prefix are deleted, and only after the upload
                // succeeded; other files stay on disk.
                if (file.name.startsWith("Explorer_Temp_")) {
                    file.delete()
                }
                withContext(Dispatchers.Main) {
                    stateHolder.setDone()
                    stopSelf()
                }
            } catch (e: Exception) {
                Timber.tag("NetworkError").e(e)
                withContext(Dispatchers.Main) {
                    stateHolder.setError(e.message)
                    stopSelf()
                }
            }
        }
    }

    private fun showProgressNotification(progress: Long) {
        if (channel == null && Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel2("import_media")
        }
        val builder = NotificationCompat.Builder(this@UploadService, "import_media")
                .setContentTitle(getString(R.string.notification_post_media_title))
        // Progress is shown as a whole percent, so 42 becomes "42%" and fills 42 of the 100 steps
        // in the bar below.
        builder.setContentText(String.format("%d%%", progress))
        builder.setSmallIcon(R.drawable.logo_explorers)

        val resultIntent = Intent(this@UploadService, MainActivity::class.java)
        resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Marks a tap as coming from an upload in progress; since both notifications use request
        // code 0 with FLAG_UPDATE_CURRENT, the later result notification replaces these extras.
        resultIntent.putExtra("extra_open_document_waiting", true)
        val stackBuilder = TaskStackBuilder.create(this@UploadService)
        stackBuilder.addNextIntentWithParentStack(resultIntent)
        val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentIntent(resultPendingIntent)

        builder.setProgress(100, progress.toInt(), false)
        notificationManager.notify(1, builder.build())
    }

    private fun updateProgression(progress: Long) {
        if (uploading) {
            // Moves the state and notification updates to the main thread, as the other state
            // holder calls in this class are.
            GlobalScope.launch(Dispatchers.Main) {
                stateHolder.setProgress(progress)
                showProgressNotification(progress)
            }
        }
    }

    fun onCancel(documentId: String) {
        // Cancels the running upload, then deletes the document on the server; stopSelf sits in
        // finally so the service stops even if the delete fails.
        GlobalScope.launch {
            try {
                uploadJob?.cancel()

                withContext(Dispatchers.IO) {
                    documentRepository.deleteDocument(documentId)
                }
            } catch (e: Exception) {
                Timber.tag("UploadService").d(e, "Error cancel upload")
            } finally {
                stopSelf()
            }
        }
    }

    /**
     * Binding is not supported; callers start the service with an intent instead.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    fun markUploading() {
        uploading = true
    }

    override fun onDestroy() {
        // Drops the reference registered in onStartCommand so the state holder no longer points at
        // a destroyed service.
        stateHolder.setListener(null)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val uri = intent?.extras?.getString(EXTRA_FILE_PATH)
        if (uri != null) {
            file = File(uri)
            stateHolder.setListener(this)

            // If both flags are set, the document upload wins because it is checked first; with
            // neither, the service stops right away.
            val uploadDocument = intent.extras?.getBoolean(EXTRA_UPLOAD_DOCUMENT) ?: false
            val uploadUser = intent.extras?.getBoolean(EXTRA_UPLOAD_USER) ?: false
            when {
                uploadDocument -> postFileToDocument()
                uploadUser -> postFileToUser()
                else -> stopSelf()
            }
        } else {
            stopSelf()
        }
        // With START_NOT_STICKY the system does not restart a killed service, so an interrupted
        // upload is not resumed.
        return START_NOT_STICKY
    }

    // Retries the upload until more than three attempts have been made, then reports the error
    internal suspend fun uploadError(document: Document, e: Exception? = null) {
        // The counter is incremented at the start of each uploadFile, so attempts 1 to 3 retry and
        // the fourth failure reports the error, giving at most four uploads.
        if (uploadAttempts <= 3) {
            uploadFile(document)
        } else {
            withContext(Dispatchers.Main) {
                if (uploading) showResultNotification(false)
                // A null response carries no exception, so the fallback message is used.
                stateHolder.setError(e?.message ?: "Unknown error")
                stopSelf()
            }
        }
    }

    internal suspend fun uploadFile(document: Document) {
        uploadAttempts++
        try {
            val response = uploadRepository.uploadFile(ProgressRequestBody(file) {
                updateProgression(it)
            }, file.name)
            // A null response counts as a failed attempt, just like an exception.
            if (response != null) {
                // The document is completed with the server-side name returned by the upload.
                documentRepository.completeDocument(document.id, response.name)

                if (file.name.startsWith("Explorer_Temp_")) {
                    file.delete()
                }
                withContext(Dispatchers.Main) {
                    if (uploading) showResultNotification(true)
                    stateHolder.setDone()
                    stopSelf()
                }
            } else {
                uploadError(document)
            }
        } catch (e: Exception) {
            Timber.tag("NetworkError").e(e)
            uploadError(document, e)
        }
    }

    companion object {
        /**
         * Intent extra keys read in onStartCommand; the path is required, and the two booleans
         * choose the upload mode.
         */
        const val EXTRA_FILE_PATH = "extra_file_path"
        const val EXTRA_UPLOAD_DOCUMENT = "extra_upload_document"
        const val EXTRA_UPLOAD_USER = "extra_upload_user"
    }

}
