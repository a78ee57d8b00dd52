/*
 * Asks the backend how many apartments match a filter and publishes the outcome through two
 * LiveData fields: the count on success, or a localized message otherwise. getApartmentsCount runs
 * the request on viewModelScope, so it is cancelled when the ViewModel is cleared. apiService must
 * be injected before the first call.
 */
package com.velberio.domain

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velberio.R
import com.velberio.data.api.ApiService
import com.velberio.data.api.wrapper.request.ApartmentFilterRequest
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.launch

class FilterViewModel @Inject constructor(var context: Context) :
    ViewModel() {

    @Inject
    lateinit var apiService: ApiService

    var apartmentsCountLiveData = MutableLiveData<Int>()
    var errorLiveData = MutableLiveData<String>()

    fun getApartmentsCount(apartmentFilterRequest: ApartmentFilterRequest) {
        viewModelScope.launch {

            try {
                with(apiService.getApartmentCount(apartmentFilterRequest)) {
                    if (isSuccessful) {
                        body()?.let {
                            // A successful body with a null count is posted as 0 rather than as an
                            // error.
                            apartmentsCountLiveData.postValue(it.count ?: 0)
                        } ?: errorLiveData.postValue(getString(R.string.unknown_error))
                    } else {
                        errorLiveData.postValue(getString(R.string.unknown_error))
                    }
                }
            } catch (e: UnknownHostException) {
                // UnknownHostException is caught before the general Exception, so a host that
                // cannot be resolved yields the server_unavailable text instead of unknown_error.
                errorLiveData.postValue(getString(R.string.server_unavailable))
            } catch (e: Exception) {
                errorLiveData.postValue(getString(R.string.unknown_error))
            }
        }
    }

    private fun getString(resId: Int): String {
        return context.resources.getString(resId)
    }
}
