/*
 * Uploads a report for an order as one multipart request made of the order id, an optional message
 * and image files. sendFixFlaws builds the parts and calls apiService.sendViolations on
 * viewModelScope. It reports the outcome only through the success and fail callbacks it is given.
 * apiService must be injected before the call.
 */
package com.velberio.domain

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velberio.data.api.ApiService
import java.io.File
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class FixFlawsViewModel @Inject constructor(var context: Context) :
    ViewModel() {

    @Inject
    lateinit var apiService: ApiService

    var apartmentsLiveData = MutableLiveData<Int>()
    var errorLiveData = MutableLiveData<String>()

    fun sendFixFlaws(orderId: String, message: String, files: ArrayList<File>, success: () -> Unit, fail: () -> Unit) {
        viewModelScope.launch {

            try {
                val list = ArrayList<MultipartBody.Part>()
                files.indices.forEach { i ->
                    if (files[i] != null) {
                        // The part name and the file name both join the current time in
                        // milliseconds with the index i, so index 2 gives "image <millis> 2". The
                        // index keeps names distinct when several files are added within one
                        // millisecond.
                        val fileName = "image " + System.currentTimeMillis() + " " + i
                        val fileBody = files[i].asRequestBody("multipart/form-data".toMediaTypeOrNull())
                        val filePart =
                            MultipartBody.Part.createFormData("image " + System.currentTimeMillis() + " " + i, fileName, fileBody)
                        list.add(filePart)
                    }
                }
                val orderIdBody = orderId.toRequestBody(MultipartBody.FORM)
                // An empty message sends null for that part.
                val messageBody: RequestBody? = if (message.length > 0) {
                    message.toRequestBody(MultipartBody.FORM)
                } else {
                    null
                }
                with(apiService.sendViolations(orderIdBody, messageBody, list)) {
                    if (isSuccessful) {
                        body()?.let {
                            // Only a positive result counts as success. Zero, a negative result, a
                            // missing body, an HTTP error and any exception all end in fail.
                            if (it.result > 0) {
                                success()
                            } else {
                                fail()
                            }
                        } ?: fail()
                    } else {
                        fail()
                    }
                }
            } catch (e: UnknownHostException) {
                fail()
            } catch (e: Exception) {
                fail()
            }
        }
    }

    private fun getString(resId: Int): String {
        return context.resources.getString(resId)
    }
}
