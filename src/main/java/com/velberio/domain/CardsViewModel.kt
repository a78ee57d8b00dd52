/*
 * Runs the app's card, payment, reservation, favorites, FAQ, history, user and agreement requests
 * against apiService, each inside its own viewModelScope coroutine. Most methods post the response
 * body to their own LiveData field and route every failure to the shared errorLiveData as a
 * localized message. The remaining methods report through caller-supplied success and fail
 * callbacks instead. apiService and preferencesManager are field-injected after construction, so
 * they must be set before any request method is called. Because errorLiveData is shared, an
 * observer cannot tell which request produced a given error.
 */
package com.velberio.domain

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.data.api.ApiService
import com.velberio.data.api.BaseVelberioResponse
import com.velberio.data.api.Card
import com.velberio.data.api.Faq
import com.velberio.data.api.PaymentRequest
import com.velberio.data.api.SaveClientAgreementRequest
import com.velberio.data.api.UserInfoClient
import com.velberio.data.model.ApartmentFavorite
import com.velberio.data.model.ApartmentHistory
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The context is used only by getString, to turn string resource ids into error messages.
 */
class CardsViewModel @Inject constructor(var context: Context) : ViewModel() {

    /**
     * lateinit with field injection: calling any request method before injection throws
     * UninitializedPropertyAccessException inside the coroutine, and the generic catch then
     * reports it as an unknown error.
     */
    @Inject
    lateinit var apiService: ApiService

    /**
     * Written only by getUserInfo, which caches the user's first name here.
     */
    @Inject
    lateinit var preferencesManager: PreferencesManager

    /**
     * Receives the redirectUrl from a successful authorizeCard response.
     */
    var authorizeCardLiveData: MutableLiveData<String?> = MutableLiveData()
    var cardsLiveData: MutableLiveData<ArrayList<Card>?> = MutableLiveData()
    var paymentLiveData: MutableLiveData<BaseVelberioResponse?> = MutableLiveData()
    /**
     * Shared sink for the error strings of authorizeCard, getCards, payForOrder, getFavorites,
     * getFaq, getHistory and getUserInfo.
     */
    var errorLiveData: MutableLiveData<String?> = MutableLiveData()
    var apartmentsLiveData: MutableLiveData<ArrayList<ApartmentFavorite>?> = MutableLiveData()
    var apartmentsHistoryLiveData: MutableLiveData<ArrayList<ApartmentHistory>?> = MutableLiveData()
    var apartmentsFaqLiveData: MutableLiveData<ArrayList<Faq>?> = MutableLiveData()
    var userInfoLiveData: MutableLiveData<UserInfoClient?> = MutableLiveData()
    val sendCodeLiveData: MutableLiveData<Any?> = MutableLiveData()

    /**
     * Calls apiService.authorizeCard and posts either the redirect URL or one of two localized
     * error strings.
     */
    fun authorizeCard() {
        viewModelScope.launch {
            try {
                val result = apiService.authorizeCard()
                if (result.isSuccessful) {
                    result.body()?.let {
                        authorizeCardLiveData.postValue(it.redirectUrl)
                        // These return@launch jumps are needed because without them both branches
                        // would fall through to the generic error post below, sending a value and
                        // an error for the same response.
                        return@launch
                    } ?: run {
                        errorLiveData.postValue(getString(R.string.unknown_error))
                        return@launch
                    }
                }
                // Reached only when isSuccessful is false, meaning the server answered with an
                // error status.
                errorLiveData.postValue(getString(R.string.unknown_error))
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Same flow as authorizeCard, but the whole card list body goes to cardsLiveData.
     */
    fun getCards() {
        viewModelScope.launch {
            try {
                val result = apiService.getCards()
                if (result.isSuccessful) {
                    result.body()?.let {
                        cardsLiveData.postValue(it)
                        return@launch
                    } ?: run {
                        errorLiveData.postValue(getString(R.string.unknown_error))
                        return@launch
                    }
                }
                errorLiveData.postValue(getString(R.string.unknown_error))
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Sends the payment request and posts the server's BaseVelberioResponse unchanged, so the
     * observer must inspect it for business-level outcome.
     */
    fun payForOrder(paymentRequest: PaymentRequest) {
        viewModelScope.launch {
            try {
                val result = apiService.payments(paymentRequest)
                if (result.isSuccessful) {
                    result.body()?.let {
                        paymentLiveData.postValue(it)
                        return@launch
                    } ?: run {
                        errorLiveData.postValue(getString(R.string.unknown_error))
                        return@launch
                    }
                }
                errorLiveData.postValue(getString(R.string.unknown_error))
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Reports only through callbacks and never touches errorLiveData. Success needs a successful
     * response whose body has result greater than zero: for example, result 1 calls success and
     * result 0 calls fail. viewModelScope runs on the main dispatcher, so both callbacks run
     * there.
     */
    fun cancelReservationNoRefund(reservationId: Int, success: () -> Unit, fail: () -> Unit) {
        viewModelScope.launch {
            try {
                val result = apiService.cancelReservationNoRefund(reservationId)
                if (result.isSuccessful) {
                    result.body()?.let {
                        if (it.result > 0) {
                            success()
                        } else {
                            fail()
                        }
                        return@launch
                    } ?: run {
                        fail()
                        return@launch
                    }
                }
                // A non-successful response, a missing body and any exception all end in the same
                // fail callback, with no message.
                fail()
            } catch (e: UnknownHostException) {
                fail()
            } catch (e: Exception) {
                fail()
            }
        }
    }

    /**
     * Resolves the text through the injected context's resources, so the message follows that
     * context's configuration.
     */
    private fun getString(resId: Int): String {
        return context.resources.getString(resId)
    }

    /**
     * Posts the favorites list to apartmentsLiveData, with the same error handling as getCards.
     */
    fun getFavorites() {
        viewModelScope.launch {
            try {
                val result = apiService.getFavorites()
                if (result.isSuccessful) {
                    result.body()?.let {
                        apartmentsLiveData.postValue(it)
                        return@launch
                    } ?: run {
                        errorLiveData.postValue(getString(R.string.unknown_error))
                        return@launch
                    }
                }
                errorLiveData.postValue(getString(R.string.unknown_error))
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Posts the FAQ list, with the same success and error paths as getFavorites.
     */
    fun getFaq() {
        viewModelScope.launch {
            try {
                val result = apiService.getFaq()
                if (result.isSuccessful) {
                    result.body()?.let {
                        apartmentsFaqLiveData.postValue(it)
                        return@launch
                    } ?: run {
                        errorLiveData.postValue(getString(R.string.unknown_error))
                        return@launch
                    }
                }
                errorLiveData.postValue(getString(R.string.unknown_error))
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Posts the history list, with the same success and error paths as getFavorites.
     */
    fun getHistory() {
        viewModelScope.launch {
            try {
                val result = apiService.getHistory()
                if (result.isSuccessful) {
                    result.body()?.let {
                        apartmentsHistoryLiveData.postValue(it)
                        return@launch
                    } ?: run {
                        errorLiveData.postValue(getString(R.string.unknown_error))
                        return@launch
                    }
                }
                errorLiveData.postValue(getString(R.string.unknown_error))
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Besides posting the user, this stores the first name in preferences before the post, so an
     * observer reacting to userInfoLiveData already sees the stored name.
     */
    fun getUserInfo() {
        viewModelScope.launch {
            try {
                val result = apiService.getUserInfo()
                if (result.isSuccessful) {
                    result.body()?.let { user ->
                        preferencesManager.firstname = user.firstname ?: ""
                        userInfoLiveData.postValue(user)
                        return@launch
                    } ?: run {
                        errorLiveData.postValue(getString(R.string.unknown_error))
                        return@launch
                    }
                }
                errorLiveData.postValue(getString(R.string.unknown_error))
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Deletes the cards one after another in list order and stops at the first non-successful
     * response. Deletions that already succeeded stay done. success fires only after every
     * eligible card is processed, so an empty list calls success immediately without any request.
     */
    fun deleteCards(cards: ArrayList<Card>, success: () -> Unit, fail: () -> Unit) {
        viewModelScope.launch {
            try {
                cards.forEach {
                    // A card is skipped, with no request made, when its bindingId's string form is
                    // empty.
                    if (it.bindingId.toString().isNotEmpty()) {
                        val result = apiService.deleteCard(it.bindingId)
                        if (result.isSuccessful) {
                            result.body()
                        } else {
                            fail()
                            return@launch
                        }
                    }
                }
                success()
            } catch (e: UnknownHostException) {
                fail()
            } catch (e: Exception) {
                fail()
            }
        }
    }

    /**
     * Unlike the other methods, a successful response is accepted without reading its body. On
     * failure the caller receives a ready-to-show message.
     */
    fun sendDocAgreement(document: String, actionSuccess: () -> Unit, fail: (message: String) -> Unit) {
        viewModelScope.launch {
            try {
                val result = apiService.saveClientAgreement(SaveClientAgreementRequest(document))
                if (result.isSuccessful) {
                    actionSuccess()
                } else {
                    // Parses the error body as a BaseVelberioResponse and uses its
                    // informationMessage. If the parse yields null or the message is null, it
                    // falls back to the unknown_error string.
                    val error = Gson().fromJson(result.errorBody()?.charStream(), BaseVelberioResponse::class.java)
                        ?.informationMessage ?: getString(R.string.unknown_error)
                    fail(error)
                }
            } catch (e: UnknownHostException) {
                // An unresolved host reaches fail with the server_unavailable text instead of a
                // server message.
                fail(getString(R.string.server_unavailable))
                e.stackTrace
            } catch (e: Exception) {
                fail(getString(R.string.unknown_error))
                e.stackTrace
            }
        }

    }
}
