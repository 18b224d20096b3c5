package app.api

import com.talberex.common.models.UploadResponse
import ef.MultipartBody
import ef.RequestBody
import sg.Multipart
import sg.POST
import sg.Part
import sg.Url
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class UploadRepository(private val retrofitService: ApiClient, private val configurationRepository: ConfigurationRepository) {
    suspend fun uploadFile(file: RequestBody, name: String): UploadResponse {
        val uploadApi = retrofitService.retrofit.create(UploadApi::class.java)
        val fileName = "Explorer_".plus(SimpleDateFormat("dd-MM-yyyy_HH:mm:ss", Locale.getDefault()).format(Date())).plus("_").plus(name)
        val filePart = MultipartBody.Part.createFormData("file", fileName, file)
        // Falls back to the default upload endpoint when the configuration has no upload URL
        return uploadApi.upload(
            configurationRepository.configuration.uploadURL ?: retrofitService.endpoint.plus("upload/std"),
            filePart
        )
    }

    interface UploadApi {
        @POST
        @Multipart
        suspend fun upload(@Url uploadUrl: String, @Part file: MultipartBody.Part): UploadResponse
    }
}
