/*
 * Runs a phone-number sign-in flow against ApiService and reports each outcome to the UI through
 * LiveData. Every public method launches in viewModelScope and posts success to its own LiveData.
 * Failures go to the shared errorLiveData as a localized message: an UnknownHostException becomes
 * the server-unavailable text, and anything else becomes the unknown-error text. sendCode and
 * sendRegistrationSettings also write the session token, name, registration and moderation state
 * into PreferencesManager.
 */
package com.velberio.domain

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.data.api.ApiService
import com.velberio.data.api.BindTokenRequest
import com.velberio.data.api.wrapper.request.UserRegistrationRequest

import com.velberio.data.api.wrapper.response.MODERATION_NEW_USER
import com.velberio.data.api.wrapper.response.MODERATION_ON_CHECK
import java.net.UnknownHostException

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * context is used only for string resources and the device-token SharedPreferences; apiService and
 * preferencesManager are field-injected and must be set before any method runs, or the lateinit
 * access throws inside the coroutine and is reported as an unknown error.
 */
class AuthorizationViewModel @Inject constructor(
    var context: Context
) : ViewModel() {

    @Inject
    lateinit var apiService: ApiService

    @Inject
    lateinit var preferencesManager: PreferencesManager

    /**
     * Both signal LiveDatas carry no data; each success posts a new Any() as a plain event.
     */
    var sendPhoneLiveData: MutableLiveData<Any> = MutableLiveData()
    var sendRegistrationSettingsLiveData: MutableLiveData<Any> = MutableLiveData()
    var errorLiveData: MutableLiveData<String> = MutableLiveData()
    /**
     * Outcome codes from sendCode: 0 means there is no user info or no first name, 1 means status
     * MODERATION_NEW_USER, and 2 means any other status, null included.
     */
    val sendCodeLiveData: MutableLiveData<Int> = MutableLiveData()

    fun sendPhone(phone: String) {
        viewModelScope.launch {
            try {
                // Only the HTTP status decides success; the response body is never read.
                val response = apiService.sendPhone(phone)
                if (response.isSuccessful) {
                    sendPhoneLiveData.postValue(Any())
                } else {
                    errorLiveData.postValue(getString(R.string.unknown_error))
                }
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
                e.stackTrace
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
                e.stackTrace
            }
        }
    }

    fun sendCode(phone: String, code: String) {
        viewModelScope.launch {
            try {
                val response = apiService.sendCode(phone, code)
                if (response.isSuccessful && response.body() != null) {
                    val result = response.body() ?: return@launch
                    // A null isSuccessfully ends the coroutine silently, so neither
                    // sendCodeLiveData nor errorLiveData receives anything.
                    val successfully = result.isSuccessfully ?: return@launch
                    if (!successfully) {
                        errorLiveData.postValue(getString(R.string.unknown_error))
                        return@launch
                    }
                    // The token is saved before userInfo is checked, so even outcome 0 leaves a
                    // stored session token.
                    preferencesManager.token = result.token
                    val userInfo = result.userInfo
                    if (userInfo == null) {
                        sendCodeLiveData.postValue(0)
                        return@launch
                    }
                    // The device token comes from its own "device_token" preferences file and is
                    // bound only when non-empty; if the bind call throws, the catch posts an error
                    // although the token was already saved.
                    val prefs = context.getSharedPreferences("device_token", Context.MODE_PRIVATE)
                    val deviceToken = prefs.getString("device_token", "")
                    if (!deviceToken.isNullOrEmpty()) {
                        val request = BindTokenRequest(deviceToken)
                        apiService.bindDeviceToken(request)
                    }
                    val firstname: String? = userInfo.firstname
                    // A null or empty first name gives outcome 0 and leaves isRegistrationComplete
                    // unchanged.
                    if (firstname.isNullOrEmpty()) {
                        sendCodeLiveData.postValue(0)
                        return@launch
                    } else {
                        preferencesManager.firstname = firstname
                    }
                    preferencesManager.isRegistrationComplete = true
                    val status = userInfo.status
                    // MODERATION_NEW_USER leaves the moderation-viewed and chat-bot flags as they were.
                    if (status == MODERATION_NEW_USER) {
                        preferencesManager.moderationStatus = MODERATION_NEW_USER
                        sendCodeLiveData.postValue(1)
                        return@launch
                    } else {
                        // For every status except MODERATION_NEW_USER, the denied-viewed flag is
                        // reset and the chat-bot step is marked complete.
                        preferencesManager.isModerationDeniedWasViewed = false
                        preferencesManager.isRegistrationChatBotComplete = true
                        // A null status is stored as MODERATION_ON_CHECK.
                        preferencesManager.moderationStatus = userInfo.status ?: MODERATION_ON_CHECK
                        sendCodeLiveData.postValue(2)
                    }
                } else {
                    errorLiveData.postValue(getString(R.string.unknown_error))
                }
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
                e.stackTrace
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
                e.stackTrace
            }
        }
    }

    fun sendRegistrationSettings(
        firstname: String,
        lastname: String,
        middlename: String,
        email: String,
    ) {
        viewModelScope.launch {
            try {
                // The constructor takes email first, unlike this method's parameter order.
                val request = UserRegistrationRequest(
                    email, firstname,
                    lastname, middlename
                )
                val response = apiService.sendRegistrationSettings(request)
                if (response.isSuccessful) {
                    // The first name is cached only after the server accepts the request.
                    preferencesManager.firstname = firstname
                    sendRegistrationSettingsLiveData.postValue(Any())
                } else {
                    errorLiveData.postValue(getString(R.string.unknown_error))
                }
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
                e.stackTrace
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
                e.stackTrace
            }
        }
    }

    /**
     * Resolves every error message through the injected context's resources.
     */
    private fun getString(resId: Int): String {
        return context.resources.getString(resId)
    }
}
