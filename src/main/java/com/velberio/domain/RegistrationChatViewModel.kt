/*
 * Uploads a registration agreement and client photos from coroutines in the view model scope, and
 * reports results through LiveData rather than return values. On a successful response, each call
 * posts the caller's callback, and for photos also the original path. Any failure posts a
 * localized message to errorLiveData instead. Photos are compressed, read fully into memory and
 * Base64-encoded before sending.
 */
package com.velberio.domain

import android.content.Context
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velberio.R
import com.velberio.common.MediaUtils
import com.velberio.common.PreferencesManager
import com.velberio.data.api.ApiService
import com.velberio.data.api.SaveClientAgreementRequest
import com.velberio.data.api.SaveClientImageRequest
import java.io.File
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.apache.commons.io.FileUtils

class RegistrationChatViewModel @Inject constructor(var context: Context):ViewModel() {
    /**
     * The value is the lambda itself, so observers receive code to run rather than data.
     */
    var sendDocAgreementLiveData = MutableLiveData<()->Unit>()
    /**
     * Pairs the photo callback with the original, uncompressed path it should be given.
     */
    var sendPhotoLiveData = MutableLiveData<Pair<(String)->Unit, String>>()
    var errorLiveData = MutableLiveData<String>()
    @Inject
    lateinit var apiService: ApiService

    @Inject
    lateinit var preferencesManager: PreferencesManager

    fun sendDocAgreement(document: String, action:()->Unit ) {
        viewModelScope.launch {
            try {
                val response =
                    apiService.saveClientAgreement(SaveClientAgreementRequest(document))

                if (response.isSuccessful) {
                    // If several values are posted before the main thread dispatches them,
                    // observers see only the last one.
                    sendDocAgreementLiveData.postValue(action)

                } else {
                    errorLiveData.postValue(context.resources.getString(R.string.unknown_error))
                }
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(context.resources.getString(R.string.server_unavailable))
                e.stackTrace
            } catch (e: Exception) {
                errorLiveData.postValue(context.resources.getString(R.string.unknown_error))
                e.stackTrace
            }

        }
    }
    fun sendPhoto(photoPath: String, isLast:Boolean, action:(String)->Unit ) {
        viewModelScope.launch {
            try {
                val compressedImageFile = MediaUtils.compressImage(photoPath, context)
                val file = File(compressedImageFile)

                val imageBytes = FileUtils.readFileToByteArray(file)
                // Base64.DEFAULT inserts line breaks into the output, so the request carries
                // wrapped text.
                val base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT)
                val response =
                    apiService.saveClientImage(SaveClientImageRequest(base64Image,file.name,isLast))

                if (response.isSuccessful) {
                    // The compressed copy is removed before the result is reported
                    file.delete()
                    // Posts photoPath rather than the compressed file's path, since that file was
                    // just deleted.
                    sendPhotoLiveData.postValue(Pair(action,photoPath))
                } else {
                    errorLiveData.postValue(context.resources.getString(R.string.unknown_error))
                }
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(context.resources.getString(R.string.server_unavailable))
                e.stackTrace
            } catch (e: Exception) {
                errorLiveData.postValue(context.resources.getString(R.string.unknown_error))
                e.stackTrace
            }

        }
    }
}
