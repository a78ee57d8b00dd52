/*
 * Loads apartment, address, attribute, settings, moderation, reservation, favorite and lock data
 * from ApiService for a screen that observes this ViewModel. Each public method launches one
 * coroutine in viewModelScope, so the work is cancelled when the ViewModel is cleared. Each
 * coroutine makes its request and converts the server models through the converter objects. It
 * then publishes the result either through a MutableLiveData field or through caller-supplied
 * callbacks. Most failures become a localized message on errorLiveData. Settings, moderation
 * status and attribute lists are also written into preferencesManager, which makes
 * PreferencesManager the state shared with the rest of the app.
 */
package com.velberio.domain

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.data.api.ApiService
import com.velberio.data.api.wrapper.request.ApartmentFilterRequest
import com.velberio.data.api.wrapper.response.MODERATION_SKIPPED
import com.velberio.data.app.ApartmentApp
import com.velberio.data.app.ReservationApp
import com.velberio.data.converters.ApartmentAttributeConverter
import com.velberio.data.converters.ApartmentConverter
import com.velberio.data.converters.ReservationConverter
import com.velberio.data.model.Place

import java.net.UnknownHostException

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * Context is constructor-injected and is used only to resolve string resources for error messages.
 */
class MapsViewModel @Inject constructor(
    var context: Context
) : ViewModel() {

    /**
     * Field-injected, so the injector must fill it before any public method runs; otherwise the
     * first access throws UninitializedPropertyAccessException inside the coroutine. The catch-all
     * Exception handlers would then turn that into an unknown_error message.
     */
    @Inject
    lateinit var apiService: ApiService

    /**
     * Receives settings, the moderation status and attribute catalogs, so other screens can read
     * the values last fetched here.
     */
    @Inject
    lateinit var preferencesManager: PreferencesManager

    /**
     * Every LiveData here is written with postValue. If several values are posted before the main
     * thread runs, observers may see only the last one.
     */
    var apartmentsLiveData = MutableLiveData<ArrayList<ApartmentApp>>()
    var addressSearchLiveData = MutableLiveData<ArrayList<Place>>()
    var attributesLiveData = MutableLiveData<Any>()
    /**
     * Shared by almost every request in this class and carries already-localized text, not
     * resource ids. Observers cannot tell which request failed.
     */
    var errorLiveData = MutableLiveData<String>()
    var moderationStatusLiveData = MutableLiveData<Int>()
    var currentReservationsLiveData = MutableLiveData<ArrayList<ReservationApp>>()
    var checkModerationPeriodLiveData = MutableLiveData<Long>()
    var apartmentToShowToClient = MutableLiveData<ApartmentApp>()

    /**
     * Emits the converted list on apartmentsLiveData, or exactly one error message.
     */
    fun getApartments(apartmentFilterRequest: ApartmentFilterRequest) {
        viewModelScope.launch {
            try {
                val response = apiService.filterApartments(apartmentFilterRequest)
                if (response.isSuccessful) {
                    response.body()?.let { apartments ->
                        val apartmentsApp = arrayListOf<ApartmentApp>()
                        // Converts one element at a time, preserving the server order before the
                        // sort.
                        apartments.forEach {
                            apartmentsApp.add(
                                ApartmentConverter.convert(it)
                            )
                        }
                        // Enabled apartments come before disabled ones
                        apartmentsApp.sortBy {
                            // sortBy on a Boolean orders false before true and is stable. For
                            // example, server order [A(disabled), B, C(disabled), D] becomes [B,
                            // D, A, C], and relative order within each group is kept.
                            it.disabled
                        }
                        apartmentsLiveData.postValue(apartmentsApp)
                    } ?: run {
                        // A successful response with no body is reported the same way as an HTTP
                        // error.
                        errorLiveData.postValue(getString(R.string.unknown_error))
                    }
                } else {
                    errorLiveData.postValue(getString(R.string.unknown_error))
                }
            } catch (e: UnknownHostException) {
                // UnknownHostException is caught before the general Exception so DNS and offline
                // failures get the more specific server_unavailable message.
                errorLiveData.postValue(getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Turns address suggestions into Place objects for addressSearchLiveData; a null body or null
     * suggestions list reports unknown_error instead.
     */
    fun getAddressByString(searchText: String) {
        viewModelScope.launch {
            try {
                val response = apiService.getDataAddress(searchText)
                if (response.isSuccessful) {
                    response.body()?.let { body ->
                        body.suggestions?.let { suggestions ->
                            val list = arrayListOf<Place>()
                            // map is used only for its side effect of filling list; its own result
                            // is discarded.
                            suggestions.map {
                                list.add(
                                    Place().apply {
                                        address = it.value
                                        // Coordinates arrive as strings and may be absent, so they
                                        // go through getCoordFromString rather than a direct
                                        // parse.
                                        latitude = getCoordFromString(it.data?.geoLat)
                                        longitude = getCoordFromString(it.data?.geoLng)
                                    }
                                )
                            }

                            // An empty suggestions list still posts, as an empty list, so
                            // observers can clear old results.
                            addressSearchLiveData.postValue(list)
                        } ?: run {
                            errorLiveData.postValue(getString(R.string.unknown_error))
                        }
                    } ?: run {
                        errorLiveData.postValue(getString(R.string.unknown_error))
                    }
                } else {
                    errorLiveData.postValue(getString(R.string.unknown_error))
                }
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Parses a coordinate string and falls back to 0.0. For example, "55.75" gives 55.75, while
     * null, "" or "n/a" give 0.0, which places the point at latitude or longitude zero.
     */
    private fun getCoordFromString(loc: String?): Double = loc?.toDoubleOrNull() ?: 0.0

    /**
     * Posts nothing on success; results are visible only through preferencesManager. A null body
     * or any failure posts an error and leaves the stored lists unchanged.
     */
    fun getApartmentsAttributes() {
        viewModelScope.launch {
            try {
                val response = apiService.getApartmentAttributes()
                if (response.isSuccessful) {
                    // apply makes the response body the receiver, so names like bathroomList below
                    // are the body's properties, not PreferencesManager's.
                    response.body()?.apply {
                        // Every catalog follows the same pattern. Convert each entry, copy the
                        // result into an ArrayList, and store an empty list when the server sent
                        // null, so a missing catalog overwrites any earlier one with an empty
                        // list.
                        preferencesManager.bathroomList = bathroomList
                                ?.map { ApartmentAttributeConverter.convert(it) }
                                ?.let { ArrayList(it) } ?: arrayListOf()
                        preferencesManager.bedsList = bedsList
                                ?.map { ApartmentAttributeConverter.convert(it) }
                                ?.let { ArrayList(it) } ?: arrayListOf()
                        preferencesManager.furnitureList = furnitureList
                                ?.map { ApartmentAttributeConverter.convert(it) }
                                ?.let { ArrayList(it) } ?: arrayListOf()
                        preferencesManager.metroList = metroList
                                ?.map { ApartmentAttributeConverter.convert(it) }
                                ?.let { ArrayList(it) } ?: arrayListOf()
                        preferencesManager.peopleList = peopleList
                                ?.map { ApartmentAttributeConverter.convert(it) }
                                ?.let { ArrayList(it) } ?: arrayListOf()
                        preferencesManager.roomsList = roomsList
                                ?.map { ApartmentAttributeConverter.convert(it) }
                                ?.let { ArrayList(it) } ?: arrayListOf()
                        preferencesManager.ruleHouseList = ruleHouseList
                                ?.map { ApartmentAttributeConverter.convert(it) }
                                ?.let { ArrayList(it) } ?: arrayListOf()
                        preferencesManager.statusList = statusList
                                ?.map { ApartmentAttributeConverter.convert(it) }
                                ?.let { ArrayList(it) } ?: arrayListOf()
                    } ?: run {
                        errorLiveData.postValue(getString(R.string.unknown_error))
                    }
                } else {
                    errorLiveData.postValue(getString(R.string.unknown_error))
                }
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Unlike the other fetchers, this one has no UnknownHostException branch, so network failures
     * show unknown_error.
     */
    fun shouldShowApartmentToClient() {
        viewModelScope.launch {
            try {
                val response = apiService.shouldShowApartmentToClient()
                if (response.isSuccessful) {
                    response.body()?.let {
                        // When shouldShow is false nothing is posted and no error is reported.
                        if (it.shouldShow) {
                            // The second request runs only after the first one succeeds,
                            // sequentially inside the same coroutine.
                            val apartment = apiService.getApartmentById(it.apartmentId)
                            if (apartment.isSuccessful) {
                                // A successful response whose body or apartmentMobile is null
                                // posts neither an apartment nor an error.
                                apartment.body()?.apartmentMobile?.let { mobile ->
                                    apartmentToShowToClient.postValue(
                                        ApartmentConverter.convert(mobile)
                                    )
                                }
                            } else {
                                errorLiveData.postValue(getString(R.string.unknown_error))
                            }
                        }
                    }
                } else {
                    errorLiveData.postValue(getString(R.string.unknown_error))
                }
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Refreshes the stored settings only; an unsuccessful HTTP response is ignored silently and
     * the previous values stay in place.
     */
    fun getSettings() {
        viewModelScope.launch {
            try {
                val response = apiService.getClientSettings()
                if (response.isSuccessful) {
                    // A missing interval falls back to 30 * 1000L = 30000; the value is stored as
                    // given, with no unit conversion.
                    val interval =
                        response.body()?.intervalValidateClientStatus?.toLong() ?: 30 * 1000L
                    preferencesManager.checkModerationPeriod = interval
                    // body() is read separately for each field. A null body takes all three
                    // defaults: a 30000 interval, an empty currentDate and 90 calendar days.
                    val currentDate = response.body()?.currentDate ?: ""
                    preferencesManager.currentDate = currentDate
                    val filterPeriod = response.body()?.filterCalendarPeriodDays ?: 90
                    preferencesManager.filterCalendarPeriodDays = filterPeriod
                }
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Repeats the getSettings refresh, then checks moderation, so the stored interval and date are
     * current before the status is read.
     */
    fun getModerationStatus() {
        viewModelScope.launch {
            try {
                val response = apiService.getClientSettings()
                if (response.isSuccessful) {
                    val interval =
                        response.body()?.intervalValidateClientStatus?.toLong() ?: 30L * 1000
                    preferencesManager.checkModerationPeriod = interval
                    val currentDate = response.body()?.currentDate ?: ""
                    preferencesManager.currentDate = currentDate
                    val filterPeriod = response.body()?.filterCalendarPeriodDays ?: 90
                    preferencesManager.filterCalendarPeriodDays = filterPeriod
                } else {
                    errorLiveData.postValue(getString(R.string.unknown_error))
                    // Leaves the coroutine so no moderation request is sent when settings could
                    // not be loaded.
                    return@launch
                }
                val moderationResponse = apiService.checkClientModeration()
                if (moderationResponse.isSuccessful) {
                    moderationResponse.body()?.let { moderation ->
                        val status = moderation.result?.toInt() ?: MODERATION_SKIPPED
                        preferencesManager.moderationStatus = status
                        moderationStatusLiveData.postValue(status)
                    } ?: run {
                        errorLiveData.postValue(getString(R.string.unknown_error))
                    }
                } else {
                    errorLiveData.postValue(getString(R.string.unknown_error))
                }
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Unlike the other fetchers, a null body or non-success response here reports
     * server_unavailable, not unknown_error.
     */
    fun getCurrentReservations() {
        viewModelScope.launch {
            try {
                val response = apiService.getReservationsLists()
                if (response.isSuccessful) {
                    response.body()?.let { reservations ->
                        val list = arrayListOf<ReservationApp>()
                        reservations.forEach {
                            list.add(ReservationConverter.convert(it))
                        }
                        currentReservationsLiveData.postValue(list)
                    } ?: run {
                        errorLiveData.postValue(getString(R.string.server_unavailable))
                    }
                } else {
                    errorLiveData.postValue(getString(R.string.server_unavailable))
                }
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Reports only success. Any failure, a null body or an exception produces no callback and no
     * error message, so a caller waiting on success may never hear back. The callback runs on the
     * coroutine's dispatcher, which for viewModelScope is the main one.
     */
    fun getCurrentReservationForPin(success: (reservations: ArrayList<ReservationApp>) -> Unit) {
        viewModelScope.launch {
            try {
                val response = apiService.getReservationsLists()
                if (response.isSuccessful) {
                    response.body()?.let { reservations ->
                        val list = arrayListOf<ReservationApp>()
                        reservations.forEach {
                            list.add(ReservationConverter.convert(it))
                        }
                        success.invoke(list)
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Sends one request chosen by isActive: true adds the apartment, false removes it. The
     * response and any exception are ignored, so the caller gets no confirmation.
     */
    fun setFavorite(apartmentId: Int, isActive: Boolean) {
        viewModelScope.launch {
            try {
                if (isActive) {
                    apiService.addToFavorite(apartmentId)
                } else {
                    apiService.removeFromFavorite(apartmentId)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * The fetched favorites are not published anywhere in this class. Only a thrown exception
     * produces output, as an error message.
     */
    fun getFavorites() {
        viewModelScope.launch {
            try {
                apiService.getFavorites()
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Exactly one of success or fail is called per invocation.
     */
    fun cancelReservation(reservationId: Int, success: () -> Unit, fail: () -> Unit) {
        viewModelScope.launch {
            try {
                val response = apiService.cancelReservation(reservationId)
                if (response.isSuccessful) {
                    response.body()?.let {
                        // A positive result counts as cancelled. For example, a result of 1 calls
                        // success, while 0 or -1 calls fail.
                        if (it.result > 0) {
                            success.invoke()
                        } else {
                            fail.invoke()
                        }
                    } ?: run {
                        fail.invoke()
                    }
                } else {
                    fail.invoke()
                }
            } catch (ignored: Exception) {
                fail.invoke()
            }
        }
    }

    /**
     * Same outcome mapping as cancelReservation, but it calls the no-refund endpoint.
     */
    fun cancelReservationNoRefund(reservationId: Int, success: () -> Unit, fail: () -> Unit) {
        viewModelScope.launch {
            try {
                val response = apiService.cancelReservationNoRefund(reservationId)
                if (response.isSuccessful) {
                    response.body()?.let {
                        if (it.result > 0) {
                            success.invoke()
                        } else {
                            fail.invoke()
                        }
                    } ?: run {
                        fail.invoke()
                    }
                } else {
                    fail.invoke()
                }
            } catch (ignored: Exception) {
                fail.invoke()
            }
        }
    }

    /**
     * success runs only when canBeOpened is true. Every other outcome calls fail: canBeOpened false,
     * null body, unsuccessful response, or an exception.
     */
    fun getApartmentLockData(
        lockname: String,
        success: (lockData: String, lockMac: String) -> Unit,
        fail: () -> Unit
    ) {
        viewModelScope.launch {
            try {
                val response = apiService.getLockData(lockname)
                if (response.isSuccessful) {
                    response.body()?.let {
                        if (it.canBeOpened) {
                            // lockData and lockMac are handed over in that order, unmodified from
                            // the response.
                            success.invoke(it.lockData, it.lockMac)
                        } else {
                            fail.invoke()
                        }
                    } ?: fail.invoke()
                } else {
                    fail.invoke()
                }
            } catch (ignored: Exception) {
                fail.invoke()
            }
        }
    }

    /**
     * Resolves a resource id against the injected context, so messages follow that context's
     * configuration, such as its locale.
     */
    private fun getString(resId: Int): String {
        return context.resources.getString(resId)
    }
}
