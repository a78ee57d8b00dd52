/*
 * Shows the viewing history of apartments in a list inside the host MapsActivity. onCreate injects
 * dependencies and obtains CardsViewModel. onViewCreated wires the back button, subscribes to
 * apartmentsHistoryLiveData and then calls getHistory. Each non-null list gets a new
 * HistoryAdapter, and the stored value is then reset to null. Favorite toggles and register
 * requests from the adapter go to the activity.
 */
package com.velberio.presentation.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velberio.App
import com.velberio.R
import com.velberio.data.app.ApartmentApp
import com.velberio.domain.CardsViewModel
import com.velberio.presentation.activity.MapsActivity
import com.velberio.presentation.adapter.HistoryAdapter
import com.velberio.presentation.interfaces.OnApartmentClickListener
import com.squareup.picasso.Picasso
import javax.inject.Inject

class HistoryFragment : BaseFragment(), OnApartmentClickListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var picasso: Picasso

    private lateinit var viewModel: CardsViewModel

    override fun getLayoutId() = R.layout.fragment_history

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come before viewModelFactory is read on the next line, or the lateinit
        // access throws.
        App.component.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(CardsViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            (activity as MapsActivity).closeHistory()
        }
        // Because getHistory is called on every view creation, a recreated view asks for the list
        // again instead of relying on the value that was reset.
        observeViewModel(viewModel)
        viewModel.getHistory()
    }

    private fun observeViewModel(viewModel: CardsViewModel) {
        viewModel.apartmentsHistoryLiveData.observe(viewLifecycleOwner, { apartments ->
            if(apartments == null){
                return@observe
            }
            requireView().findViewById<RecyclerView>(R.id.rv_history).apply {
                layoutManager = LinearLayoutManager(requireContext())
                // This fragment is passed as the OnApartmentClickListener, so clicks the adapter
                // reports reach the empty methods below.
                adapter = HistoryAdapter(
                    apartments,
                    this@HistoryFragment,
                    picasso,
                    viewModel.preferencesManager,
                    { apartmentId, isFavorite ->
                        (activity as MapsActivity).setFavorite(apartmentId, isFavorite)
                    },
                    {
                        (activity as MapsActivity).openDialogRegister()
                    }
                )
                // Clearing the LiveData keeps a consumed list from being delivered again. The null
                // that arrives later hits the early return above, so the adapter just built stays
                // in place.
                viewModel.apartmentsHistoryLiveData.postValue(null)
            }
        })
    }

    /**
     * Both callbacks are left empty, so apartment and marker clicks from the history list have no
     * effect here.
     */
    override fun onApartmentClickMarker(apartment: ApartmentApp) {
    }

    override fun onApartmentClick(apartment: ApartmentApp) {
    }

}
