/*
 * Shows the favorite apartments in a list inside the host MapsActivity. onCreate injects
 * dependencies and obtains CardsViewModel. onViewCreated wires the back button, subscribes to
 * apartmentsLiveData and then requests the favorites. Each non-null list replaces the
 * RecyclerView's adapter. Favorite toggles and register requests from that adapter are forwarded
 * to the activity.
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
import com.velberio.presentation.adapter.FavoriteAdapter
import com.velberio.presentation.interfaces.OnApartmentClickListener
import com.squareup.picasso.Picasso
import javax.inject.Inject

class FavoriteFragment : BaseFragment(), OnApartmentClickListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var picasso: Picasso

    private lateinit var viewModel: CardsViewModel

    override fun getLayoutId() = R.layout.fragment_favorite

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before the next line reads viewModelFactory, because reading an unset
        // lateinit field throws.
        App.component.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(CardsViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the host is not a MapsActivity, and so do the adapter callbacks
        // below.
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            (activity as MapsActivity).closeFavorite()
        }
        // The observer is tied to viewLifecycleOwner, so it stops receiving updates when this
        // fragment's view is destroyed.
        observeViewModel(viewModel)
        viewModel.getFavorites()
    }

    private fun observeViewModel(viewModel: CardsViewModel) {
        viewModel.apartmentsLiveData.observe(viewLifecycleOwner, { apartments ->
            if (apartments == null) return@observe
            // Every emission builds a new layout manager and a new adapter instead of updating the
            // current ones.
            requireView().findViewById<RecyclerView>(R.id.rv_favorite).apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = FavoriteAdapter(
                    apartments, picasso, viewModel.preferencesManager,
                    { apartmentId, isSetFavorite ->
                        (activity as MapsActivity).setFavorite(apartmentId, isSetFavorite)
                    },
                    {
                        (activity as MapsActivity).openDialogRegister()
                    }
                )
            }
        })
    }

    /**
     * These click callbacks do nothing, and this fragment is not handed to FavoriteAdapter as a
     * listener.
     */
    override fun onApartmentClickMarker(apartment: ApartmentApp) {
    }

    override fun onApartmentClick(apartment: ApartmentApp) {
    }
}
