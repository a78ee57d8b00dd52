/*
 * Runs apartment-related server calls in viewModelScope coroutines and hands their results back to
 * the screen. Apartment details and order-opening errors are posted to LiveData fields, while
 * reservation, calendar, order closing and price results go to caller-supplied callbacks. The
 * calendar path is the most involved: it turns server timestamps into day strings, builds a run of
 * days starting from the date stored in preferencesManager, and marks each day as busy, in season
 * or open for check-out. apiService and preferencesManager are field-injected and must be set
 * before any method runs.
 */
package com.velberio.domain

import android.content.Context
import android.text.format.DateFormat
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.data.api.ApiService
import com.velberio.data.api.CreateReservationRequest
import com.velberio.data.api.PriceByPeriodRequest
import com.velberio.data.app.ApartmentApp
import com.velberio.data.converters.ApartmentConverter
import com.velberio.data.model.ApartmentLight
import com.velberio.data.model.DateModel
import java.net.UnknownHostException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * context is used only to resolve string resources and to show Toasts.
 */
class ApartmentViewModel @Inject constructor(var context: Context) : ViewModel() {

    @Inject
    lateinit var apiService: ApiService

    @Inject
    lateinit var preferencesManager: PreferencesManager

    /**
     * Holds the converted apartment paired with its light list; the list is empty when the server
     * sends none.
     */
    var apartmentLiveData: MutableLiveData<Pair<ApartmentApp,ArrayList<ApartmentLight>>> = MutableLiveData()
    var apartmentCalendarLiveData: MutableLiveData<ArrayList<String>> = MutableLiveData()
    /**
     * Receives a localized message: server_unavailable for UnknownHostException, unknown_error for
     * all other failures.
     */
    var errorLiveData: MutableLiveData<String> = MutableLiveData()
    var createReservationLiveData: MutableLiveData<Int> = MutableLiveData()

    fun getApartmentInfo(id: Int) {
        viewModelScope.launch {
            try {
                val response = apiService.getApartmentById(id)
                if (response.isSuccessful && response.body() != null) {
                    // A successful response with a null apartmentMobile falls through to the
                    // unknown_error post below.
                    response.body()?.apartmentMobile?.let {
                        val app = ApartmentConverter.convert(it)
                        apartmentLiveData.postValue(Pair(app,response.body()!!.apartmentLights ?: arrayListOf()))
                        // Returning here skips the error post that handles every unsuccessful
                        // path.
                        return@launch
                    }
                }
                errorLiveData.postValue(context.resources.getString(R.string.unknown_error))
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(context.resources.getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(context.resources.getString(R.string.unknown_error))
            }
        }
    }

    fun createReservation(apartmentId: Int,
                          selectedDates: Pair<String, String>,
                          success: (Int) -> Unit,
                          fail: (message: String) -> Unit) {
        viewModelScope.launch {
            try {
                // The two strings in the pair go into the request in pair order, without being
                // checked or reformatted.
                val response = apiService.createReservation(CreateReservationRequest(apartmentId, selectedDates.first, selectedDates.second))
                if (response.isSuccessful) {
                    response.body()?.let {
                        // The server's informationMessage goes to fail, and any result other than
                        // -1 counts as the new reservation's value.
                        if (it.result == -1) { // Ошибка
                            fail(it.informationMessage)
                        } else {
                            success(it.result)
                        }
                        return@launch
                    }
                }
                // Non-success responses, empty bodies and all exceptions call fail with an empty
                // message, so the caller cannot tell them apart.
                fail("")
            } catch (e: UnknownHostException) {
                fail("")
            } catch (e: Exception) {
                fail("")
            }
        }
    }

    fun getCalendarApartment(id: Int,
                          success: (list: ArrayList<DateModel>) -> Unit,
                          fail: () -> Unit) {
        viewModelScope.launch {
            try {
                val response = apiService.getCalendarForApartmentById(id)
                if (response.isSuccessful) {
                    response.body()?.let {
                        val busy = ArrayList<String>()
                        val season = ArrayList<String>()
                        // Busy timestamps are cut to yyyy-MM-dd so they can be matched against the
                        // generated day strings; a bad timestamp throws into the generic catch,
                        // which shows a Toast and calls fail.
                        for (date in it.dates) {
                            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            val dayFormat = SimpleDateFormat("yyyy-MM-dd")
                            busy.add(dayFormat.format(sdf.parse(date)!!))
                        }
                        for (date in it.seasons) {
                            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            val dayFormat = SimpleDateFormat("yyyy-MM-dd")
                            season.add(dayFormat.format(sdf.parse(date)!!))
                        }
                        // The start point is the current date kept in preferences, in the same
                        // timestamp format as the server dates.
                        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(preferencesManager.currentDate)!!
                        var currentDateTime = date.time
                        // milliseconds() returns 11:00 on the same day, so before 11:00 the run
                        // starts one day earlier: at 09:00, 11:00 is later and a day is
                        // subtracted, while at 14:00 the start stays.
                        if (milliseconds(DateFormat.format("yyyy-MM-dd", currentDateTime).toString()) > currentDateTime) {
                            currentDateTime -= TimeUnit.DAYS.toMillis(1)
                        }
                        val dateAvailable = ArrayList<DateModel>()
                        // Builds filterCalendarPeriodDays consecutive days; zero or a negative
                        // value gives an empty list, which still goes to success.
                        for (i in 0 until preferencesManager.filterCalendarPeriodDays) {
                            val item = DateModel()
                            // Steps by fixed 24-hour blocks from the start instant, and each day
                            // string is formatted in the device time zone.
                            item.dateMillis = currentDateTime + TimeUnit.DAYS.toMillis(i.toLong())
                            item.date = DateFormat.format("yyyy-MM-dd", item.dateMillis!!).toString()
                            item.isBusy = busy.contains(item.date!!)
                            item.isSeason = season.contains(item.date!!)

                            // Выезд недоступен в первый день и в день после занятого.
                            if (dateAvailable.isNotEmpty()) {
                                // Index i - 1 is always the previous day, because exactly one item
                                // is added on every pass; days after a free day keep DateModel's
                                // default check-out flag.
                                if (dateAvailable[i - 1].isBusy) {
                                    item.isAvailableForCheckOut = false
                                }
                            } else {
                                item.isAvailableForCheckOut = false
                            }
                            dateAvailable.add(item)
                        }

                        success(dateAvailable)
                        return@launch
                    } ?: Toast.makeText(context, "Response body is null", Toast.LENGTH_LONG).show()
                } else {
                    // For a non-success HTTP status, its message is shown before falling through
                    // to fail.
                    Toast.makeText(context, response.message(), Toast.LENGTH_LONG).show()
                }
                // Reached when the body is null or the status is unsuccessful.
                fail()
            } catch (e: UnknownHostException) {
                // viewModelScope runs on the main dispatcher, so Toasts can be shown directly from
                // this coroutine.
                Toast.makeText(context, e.localizedMessage ?: "", Toast.LENGTH_LONG).show()
                fail()
            } catch (e: Exception) {
                Toast.makeText(context, e.localizedMessage ?: "", Toast.LENGTH_LONG).show()
                fail()
            }
        }
    }

    /**
     * Parses yyyy-MM-dd at midnight in the default time zone and returns that instant; on a parse
     * error it returns 0 with no offset added.
     */
    fun milliseconds(date: String): Long {
        var milliseconds: Long = 0

        val f = SimpleDateFormat("yyyy-MM-dd")
        try {
            val d = f.parse(date)
            milliseconds = d.time
        } catch (e: ParseException) {
            e.printStackTrace()
            return 0
        }
        // Сдвиг на 11 часов
        milliseconds += 39600000

        return milliseconds
    }

    /**
     * Only success has a callback; every failure is reported through errorLiveData instead.
     */
    fun openOrder(orderId: Int, success: () -> Unit) {
        viewModelScope.launch {
            try {
                val response = apiService.openOrder(orderId)
                if (response.isSuccessful) {
                    success()
                    return@launch
                }
                errorLiveData.postValue(context.resources.getString(R.string.unknown_error))
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(context.resources.getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(context.resources.getString(R.string.unknown_error))
            }
        }
    }

    /**
     * Every failure both calls actionFail and posts to errorLiveData, but for an unsuccessful
     * status the callback runs before the post, and in the catches the post runs first.
     */
    fun closeOrder(orderId: Int, actionSuccess: () -> Unit, actionFail: () -> Unit) {
        viewModelScope.launch {
            try {
                val response = apiService.closeOrder(orderId)
                if (response.isSuccessful) {
                    actionSuccess()
                } else {
                    actionFail()
                    errorLiveData.postValue(context.resources.getString(R.string.unknown_error))
                }
            } catch (e: UnknownHostException) {
                errorLiveData.postValue(context.resources.getString(R.string.server_unavailable))
                actionFail()
            } catch (e: Exception) {
                errorLiveData.postValue(context.resources.getString(R.string.unknown_error))
                actionFail()
            }
        }
    }

    fun getPriceByPeriod(priceByPeriodRequest: PriceByPeriodRequest, actionSuccess: (price: Double) -> Unit, actionFail: () -> Unit) {
        viewModelScope.launch {
            try {
                val response = apiService.getApartmentPriceByPeriod(priceByPeriodRequest)
                // A successful response with a null price is treated the same as a failure.
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.price?.let {
                        actionSuccess(it)
                        return@launch
                    }
                }
                actionFail()
            } catch (e: UnknownHostException) {
                actionFail()
            } catch (e: Exception) {
                actionFail()
            }
        }
    }

}
