/*
 * Uploads one file as a multipart POST. The file name is stamped with the local time, the body is
 * wrapped as the "file" form part, and it is sent to the configured upload URL or to upload/std
 * under the client's endpoint.
 */
package app.api

import com.talberex.common.models.UploadResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class UploadRepository(private val retrofitService: ApiClient, private val configurationRepository: ConfigurationRepository) {
    suspend fun uploadFile(file: RequestBody, name: String): UploadResponse {
        val uploadApi = retrofitService.retrofit.create(UploadApi::class.java)
        // The timestamp has one-second resolution, so two uploads with the same name within one
        // second get identical file names.
        val fileName = "Explorer_".plus(SimpleDateFormat("dd-MM-yyyy_HH:mm:ss", Locale.getDefault()).format(Date())).plus("_").plus(name)
        val filePart = MultipartBody.Part.createFormData("file", fileName, file)
        // Falls back to the default upload endpoint when the configuration has no upload URL
        return uploadApi.upload(
            configurationRepository.getConfiguration().uploadURL ?: retrofitService.getEndpoint().plus("upload/std"),
            filePart
        )
    }

    interface UploadApi {
        @POST
        @Multipart
        suspend fun upload(@Url uploadUrl: String, @Part file: MultipartBody.Part): UploadResponse
    }
}
