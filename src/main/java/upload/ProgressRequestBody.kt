/*
 * Wraps a file as an OkHttp request body whose content type is guessed from the file name, with
 * application/octet-stream as the fallback, and whose length is the file's size. writeTo copies
 * the file to the sink in segments and reports progress in whole percents.
 */
package upload

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import java.io.File
import java.net.URLConnection

/**
 * Request body that streams a file and reports the share already written, in percent (0..100),
 * each time that share changes.
 */
class ProgressRequestBody(
    private val file: File,
    private val onProgress: (Long) -> Unit
) : RequestBody() {

    override fun contentType(): MediaType? =
        (URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream").toMediaTypeOrNull()

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        var lastPercent = -1L
        file.source().use { source ->
            while (true) {
                // Reads at most 8192 bytes straight into the sink's buffer; -1 marks the end of
                // the file.
                val read = source.read(sink.buffer, SEGMENT_SIZE)
                if (read == -1L) break
                written += read
                // Flushing after each segment sends the bytes out before their percent is
                // reported.
                sink.flush()
                // Integer division rounds down: 12000 of 16384 bytes gives 73. A zero total gives
                // 100 instead of dividing by zero.
                val percent = if (total > 0) written * 100 / total else 100
                // lastPercent starts at -1, so the first segment always reports; later segments
                // that leave the percent unchanged report nothing.
                if (percent != lastPercent) {
                    lastPercent = percent
                    onProgress(percent)
                }
            }
        }
    }

    private companion object {
        const val SEGMENT_SIZE = 8192L
    }
}
