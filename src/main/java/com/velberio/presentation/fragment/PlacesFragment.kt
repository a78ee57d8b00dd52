/*
 * Lets the user search a list of places read from preferences and tick several of them, showing
 * the ticked ones as wrapped chips above the results. Typing filters the list after a 500 ms
 * pause. Clicking a result adds or removes a chip, and removing a chip unticks the matching
 * result, with both sides matched by name. The selection lives in selectedPlaces, which the caller
 * fills through putSelectedPlaces together with a listener. Closing hands that list back to the
 * listener and removes the fragment.
 */
package com.velberio.presentation.fragment

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.velberio.App
import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.app.ApartmentAttributeApp
import com.velberio.domain.FilterViewModel
import com.velberio.presentation.adapter.MultiSelectPlacesAdapter
import com.velberio.presentation.adapter.SelectedPlacesAdapter
import com.velberio.presentation.interfaces.OnFoundedPlaceClickListener
import com.velberio.presentation.interfaces.OnSelectedPlaceChangedListener
import com.velberio.presentation.interfaces.OnSelectedPlaceClickListener
import com.mironex.common.hideKeyboard
import com.squareup.picasso.Picasso

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_places.*

import javax.inject.Inject

class PlacesFragment: BaseFragment(), OnFoundedPlaceClickListener, OnSelectedPlaceClickListener {

    private lateinit var viewModel: FilterViewModel

    lateinit var adapterSelected: SelectedPlacesAdapter
    lateinit var adapterPlaces: MultiSelectPlacesAdapter

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var picasso: Picasso

    @Inject
    lateinit var preferencesManager: PreferencesManager

    var foundedPlaces = ArrayList<ApartmentAttributeApp>()
    /**
     * The selected-places adapter is built on this same list instance, so putSelectedPlaces
     * refills it in place rather than replacing it.
     */
    var selectedPlaces = ArrayList<ApartmentAttributeApp>()

    var metroList = ArrayList<ApartmentAttributeApp>()

    /**
     * Set only by putSelectedPlaces; while it is null, closing reports nothing.
     */
    var listener: OnSelectedPlaceChangedListener? = null

    override fun getLayoutId() = R.layout.fragment_places

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must run first, because the factory and preferencesManager are read right
        // below.
        App.component.inject(this)

        viewModel = ViewModelProvider(this, viewModelFactory).get(FilterViewModel::class.java)

        metroList = preferencesManager.metroList
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupFoundedPlaces()
        setupSelectedPlaces()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Copies into the existing list instead of assigning a new one, so an adapter already bound to
     * selectedPlaces keeps pointing at the current data.
     */
    fun putSelectedPlaces(selected: ArrayList<ApartmentAttributeApp>, listener: OnSelectedPlaceChangedListener) {
        selectedPlaces.clear()
        selectedPlaces.addAll(selected)
        this.listener = listener
    }

    private fun setupSelectedPlaces() {
        // Lays chips out left to right, starting at the leading edge and wrapping onto new rows.
        var manager = FlexboxLayoutManager(context)
        manager.flexDirection = FlexDirection.ROW
        manager.justifyContent = JustifyContent.FLEX_START
        rv_selected_places.layoutManager = manager

        adapterSelected = SelectedPlacesAdapter(selectedPlaces, context, this)
        rv_selected_places.adapter = adapterSelected
    }

    private fun setupFoundedPlaces() {
        foundedPlaces.clear()
        // Starts unfiltered, showing every stored place.
        foundedPlaces.addAll(preferencesManager.metroList)
        adapterPlaces = MultiSelectPlacesAdapter(context, foundedPlaces, this, picasso)
        rv_founded_places.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv_founded_places.adapter = adapterPlaces
    }

    private fun setupViews() {

        close_search.setOnClickListener {
            // Reports the selection before the fragment removes itself.
            listener?.onSelectedPlaceChanged(selectedPlaces)
            hideKeyboard(activity)
            activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commit()
        }

        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The untrimmed text decides the branch. Whitespace-only input such as "  " takes
                // the search path, trims to an empty string, and getArray then returns the full
                // metroList.
                if (et_search.text.toString().isNotEmpty()) {
                    // Cancels any pending search. Typing "a" then "b" within 500 ms leaves only
                    // the run scheduled after "b".
                    handler.removeCallbacksAndMessages(null)
                    delete_search_tv.visible()
                    // Filter only after typing has paused for 500 ms
                    handler.postDelayed({
                        // Reads the field when the delay ends, not when the key was pressed, so
                        // the latest text is the one searched.
                        val searched: String = et_search.text.toString()
                        Observable.just(getArray(searched.trim()))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                adapterPlaces.updateItems(it ?: arrayListOf())
                                // "Nothing found" shows only when the search returned no places.
                                if (it.isEmpty()) search_failed.visible() else search_failed.gone()
                                if (it.isEmpty()) rv_founded_places.gone() else rv_founded_places.visible()
                            }
                    }, 500)
                } else {
                    // An empty field shows the full list at once, with no delay.
                    search_failed.gone()
                    adapterPlaces.updateItems(metroList)
                    rv_founded_places.visible()
                    delete_search_tv.gone()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        delete_search_tv.setOnClickListener {
            // Clearing the text fires afterTextChanged, whose empty branch restores the full list
            // and hides this button.
            et_search.setText("")
        }
    }

    /**
     * Created with the fragment on the constructing thread's looper. All searches share it, so a
     * single removeCallbacksAndMessages(null) cancels whichever one is pending.
     */
    internal var handler = Handler()

    override fun onDestroyView() {
        super.onDestroyView()
        // A search still waiting would read the search field of the destroyed view.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Empty input returns metroList itself, not a copy. Otherwise matching is a case-sensitive
     * substring test on name: "Park" matches "Central Park" but not "park lane".
     */
    internal fun getArray(searched: String): ArrayList<ApartmentAttributeApp> {
        if (searched.isEmpty()) {
            return metroList
        } else {

            val matchingPlaces: ArrayList<ApartmentAttributeApp> = arrayListOf()

            metroList.forEach {
                if(it.name.contains(searched)) {
                    matchingPlaces.add(it)
                }
            }

            return matchingPlaces
        }
    }

    /**
     * Reads isChecked as the place's new state. A checked place adds a chip. An unchecked one
     * removes the first selected entry with the same name, found by index so the removal can be
     * animated.
     */
    override fun onFoundedPlaceClicked(place: ApartmentAttributeApp) {
        if (place.isChecked) {
            adapterSelected.addItem(place)
        } else {
            for (i in 0 until selectedPlaces.size) {
                if (selectedPlaces[i].name == place.name) {
                    selectedPlaces.removeAt(i)
                    adapterSelected.notifyItemRemoved(i)
                    break
                }
            }
        }

    }

    /**
     * Unticks the first result whose name matches the removed chip, then redraws the whole results
     * list.
     */
    override fun onRemovePlaceClicked(place: ApartmentAttributeApp) {
        for (i in 0 until foundedPlaces.size) {
            if (place.name == foundedPlaces[i].name) {
                foundedPlaces[i].isChecked = false
                adapterPlaces.notifyDataSetChanged()
                break
            }
        }
    }
}
