/*
 * Builds an ApartmentFilterRequest from a filter sheet and keeps a live count of matching
 * apartments on the show button. The sheet has facility and room checkboxes, a date choice of
 * today, tomorrow or a custom range, a price slider tied to two text fields, and counters for
 * beds, bedrooms and guests. Every handler writes into the shared apartmentFilterRequest and then
 * calls requestCount, which debounces through one Handler so that only the last change within 500
 * ms asks FilterViewModel for a count. The show button and the close button hand off to
 * MapsActivity. Places picked in PlacesFragment return through onSelectedPlaceChanged.
 */
package com.velberio.presentation.fragment

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.velberio.App
import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.common.isVisible
import com.velberio.common.onRightDrawableClicked
import com.velberio.data.api.wrapper.request.ApartmentFilterRequest
import com.velberio.data.app.ApartmentAttributeApp
import com.velberio.data.model.Facility
import com.velberio.domain.FilterViewModel
import com.velberio.presentation.activity.MapsActivity
import com.velberio.presentation.adapter.CalendarSearchAdapter
import com.velberio.presentation.adapter.MultiSelectFacilitiesAdapter
import com.velberio.presentation.adapter.MultiSelectRoomAdapter
import com.velberio.presentation.adapter.SelectedPlacesAdapter
import com.velberio.presentation.interfaces.FilterDataChangedListener
import com.velberio.presentation.interfaces.OnFacilitiesChangedListener
import com.velberio.presentation.interfaces.OnSelectedPlaceChangedListener
import com.velberio.presentation.interfaces.OnSelectedPlaceClickListener
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_filters.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Serves as the callback for its own adapters, the calendar adapter and PlacesFragment, so every
 * list or calendar change comes back here and updates apartmentFilterRequest.
 */
class FiltersFragment : BaseFragment(), OnSelectedPlaceClickListener, OnSelectedPlaceChangedListener,
    OnFacilitiesChangedListener, FilterDataChangedListener, OnCalendarChangedListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var picasso: Picasso

    @Inject
    lateinit var preferencesManager: PreferencesManager

    private lateinit var viewModel: FilterViewModel
    /**
     * This same list instance is given to SelectedPlacesAdapter and to PlacesFragment, so all
     * three share one collection.
     */
    var selectedPlaces: ArrayList<ApartmentAttributeApp> = arrayListOf()
    var selectedFacilities: ArrayList<Facility> = arrayListOf()

    /**
     * Counters shown in the UI, kept between 0 and 9 by the plus and minus handlers. They are
     * separate from the ids sent in the request, which are looked up from the preference lists.
     */
    private var bedCount = 0
    private var bedroomCount = 0
    private var guestCount = 0

    /**
     * Single mutable request shared by every handler and read by the debounced count call and by
     * showOnMain. A count that is still pending therefore sees whatever the request holds when it
     * fires, not what it held when the count was scheduled.
     */
    var apartmentFilterRequest = ApartmentFilterRequest()

    lateinit var adapterFacilities: MultiSelectFacilitiesAdapter
    lateinit var adapterRooms: MultiSelectRoomAdapter
    lateinit var adapterSelectedPlaces: SelectedPlacesAdapter

    /**
     * Toggle flags for the today and tomorrow chips. A second tap on a checked chip clears the
     * date instead of selecting it again.
     */
    private var isCalendarTodayAlreadyChecked = false
    private var isCalendarTomorrowAlreadyChecked = false
    lateinit var adapterCalendarSearch: CalendarSearchAdapter


    override fun getLayoutId() = R.layout.fragment_filters

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.component.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[FilterViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new view starts with every date chip unselected, so the request dates and the toggle
        // flags are cleared to match.
        apartmentFilterRequest.timeBegin = null
        apartmentFilterRequest.timeEnd = null
        isCalendarTodayAlreadyChecked = false
        isCalendarTomorrowAlreadyChecked = false

        // setupViews sets the starting price range, and observeViewModel runs last so the observer
        // is attached after all views and adapters exist.
        setupFacilities()
        setupRooms()
        setupCalendar()
        setupSelectedPlaces()
        setupViews()
        observeViewModel(viewModel)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    private fun setupSelectedPlaces() {
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START

        rv_selected_places.layoutManager = layoutManager
        adapterSelectedPlaces = SelectedPlacesAdapter(selectedPlaces, context, this)
        rv_selected_places.adapter = adapterSelectedPlaces
    }

    private fun setupFacilities() {

        // Entries whose id is in the request's furnitureList get isChecked set on the objects
        // taken from preferencesManager before the adapter shows them. A null furnitureList leaves
        // every entry as it was loaded.
        val allFacilities = preferencesManager.furnitureList

        // Mark the facilities already present in the filter as checked
        apartmentFilterRequest.furnitureList?.let {
            for (i in it) {

                allFacilities.forEach { facility ->

                    if (facility.id == i) {
                        facility.isChecked = true
                    }
                }
            }
        }

        adapterFacilities = MultiSelectFacilitiesAdapter(
                context, allFacilities, this, picasso)

        rv_facilities.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv_facilities.adapter = adapterFacilities
    }

    private fun setupRooms() {
        val allRooms = preferencesManager.roomsList

        // Same check-marking as for facilities, matched by room id against roomsList.
        apartmentFilterRequest.roomsList?.let {
            for (i in it) {
                allRooms.forEach { room ->

                    if (room.id == i) {
                        room.isChecked = true
                    }
                }
            }
        }

        adapterRooms = MultiSelectRoomAdapter(context, allRooms, this)
        rv_rooms_count.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv_rooms_count.adapter = adapterRooms

    }

    private fun calendarSearchVisibility(visibility: Int) {

        // Only calendar_layout is animated, and the fade or resize lasts 200 ms.
        val transition = AutoTransition()
        transition.duration = 200
        transition.addTarget(R.id.calendar_layout)
        transition.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {}
            override fun onTransitionEnd(transition: Transition) {}
            override fun onTransitionCancel(transition: Transition) {}
            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionResume(transition: Transition) {}
        })

        // beginDelayedTransition must come before the visibility change, because it records the
        // current state and animates to the state found on the next frame. Setting visibility
        // first would show or hide the layout with no animation.
        TransitionManager.beginDelayedTransition(
            main_sheet_root,
            transition
        )

        calendar_layout.visibility = visibility
    }

    private fun setupCalendar() {

        today.setOnClickListener {

            // A second tap on the already checked chip unselects it, restores the neutral label
            // and chip style, and removes the date filter from the request.
            if (isCalendarTodayAlreadyChecked) {
                available_apartments_date.text = "КВАРТИРЫ ДОСТУПНЫЕ"
                today.background = today.context.getDrawable(R.drawable.round_corners_white_gray_borders)
                today.setTextColor(ContextCompat.getColor(today.context, R.color.colorBlack))
                isCalendarTodayAlreadyChecked = false

                apartmentFilterRequest.timeBegin = null
                apartmentFilterRequest.timeEnd = null

                requestCount()

                return@setOnClickListener
            }

            // Choosing today clears the tomorrow flag, closes the custom calendar and discards any
            // range picked in it, so only one date mode is active at a time.
            isCalendarTomorrowAlreadyChecked = false
            isCalendarTodayAlreadyChecked = true
            calendarSearchVisibility(View.GONE)
            adapterCalendarSearch.reset()

            choose_date.text = choose_date.resources.getString(R.string.choose_date)
            choose_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

            available_apartments_date.text = "КВАРТИРЫ ДОСТУПНЫЕ СЕГОДНЯ"
            today.background = today.context.getDrawable(R.drawable.round_corners_violet_gray_borders)
            today.setTextColor(ContextCompat.getColor(today.context, R.color.colorWhite))

            tomorrow.background = tomorrow.context.getDrawable(R.drawable.round_corners_white_gray_borders)
            tomorrow.setTextColor(ContextCompat.getColor(tomorrow.context, R.color.colorBlack))

            choose_date.background = choose_date.context.getDrawable(R.drawable.round_corners_white_gray_borders)
            choose_date.setTextColor(ContextCompat.getColor(choose_date.context, R.color.colorBlack))

            // Begin and end are the same day, in yyyy-MM-dd format for the default locale.
            apartmentFilterRequest.timeBegin = getTodayDate()
            apartmentFilterRequest.timeEnd = getTodayDate()

            requestCount()
        }

        tomorrow.setOnClickListener {

            // Mirror of the today handler with the roles of the two chips swapped.
            if (isCalendarTomorrowAlreadyChecked) {
                available_apartments_date.text = "КВАРТИРЫ ДОСТУПНЫЕ"
                tomorrow.background = tomorrow.context.getDrawable(R.drawable.round_corners_white_gray_borders)
                tomorrow.setTextColor(ContextCompat.getColor(tomorrow.context, R.color.colorBlack))
                isCalendarTomorrowAlreadyChecked = false

                apartmentFilterRequest.timeBegin = null
                apartmentFilterRequest.timeEnd = null

                requestCount()

                return@setOnClickListener
            }

            isCalendarTodayAlreadyChecked = false
            isCalendarTomorrowAlreadyChecked = true
            calendarSearchVisibility(View.GONE)
            adapterCalendarSearch.reset()

            choose_date.text = choose_date.resources.getString(R.string.choose_date)
            choose_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

            available_apartments_date.text = "КВАРТИРЫ ДОСТУПНЫЕ ЗАВТРА"
            tomorrow.background = tomorrow.context.getDrawable(R.drawable.round_corners_violet_gray_borders)
            tomorrow.setTextColor(ContextCompat.getColor(tomorrow.context, R.color.colorWhite))

            today.background = today.context.getDrawable(R.drawable.round_corners_white_gray_borders)
            today.setTextColor(ContextCompat.getColor(today.context, R.color.colorBlack))

            choose_date.background = choose_date.context.getDrawable(R.drawable.round_corners_white_gray_borders)
            choose_date.setTextColor(ContextCompat.getColor(choose_date.context, R.color.colorBlack))

            apartmentFilterRequest.timeBegin = getTomorrowDate()
            apartmentFilterRequest.timeEnd = getTomorrowDate()

            requestCount()
        }

        choose_date.setOnClickListener {

            isCalendarTodayAlreadyChecked = false
            isCalendarTomorrowAlreadyChecked = false

            // Opens or closes the inline calendar. The handler only changes the UI and the chip
            // flags; the request dates change through onCalendarChangedListener or the clear
            // actions.
            if (calendar_layout.isVisible()) {
                calendarSearchVisibility(View.GONE)

            } else {
                calendarSearchVisibility(View.VISIBLE)
            }

            // The label shows the adapter's current choice, and the adapter's placeholder text
            // means nothing is picked yet.
            choose_date.text = adapterCalendarSearch.getChosenDate()

            // A real range gives a filled violet chip with a delete icon. The placeholder gives a
            // violet-outlined chip that shows the calendar is open with nothing chosen.
            if (choose_date.text != resources.getString(R.string.choose_date)) {
                choose_date.background = choose_date.context.getDrawable(R.drawable.round_corners_violet_gray_borders)
                choose_date.setTextColor(ContextCompat.getColor(choose_date.context, R.color.colorWhite))
                choose_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_delete_calendar, 0)

            } else {
                choose_date.background = choose_date.context.getDrawable(R.drawable.round_corners_white_violet_borders)
                choose_date.setTextColor(ContextCompat.getColor(choose_date.context, R.color.colorViolet))
            }

            available_apartments_date.text = "КВАРТИРЫ ДОСТУПНЫЕ"
            tomorrow.background = tomorrow.context.getDrawable(R.drawable.round_corners_white_gray_borders)
            tomorrow.setTextColor(ContextCompat.getColor(tomorrow.context, R.color.colorBlack))

            today.background = today.context.getDrawable(R.drawable.round_corners_white_gray_borders)
            today.setTextColor(ContextCompat.getColor(today.context, R.color.colorBlack))
        }

        // Tapping the delete icon clears the chosen date range
        choose_date.onRightDrawableClicked {

            // With the calendar open the chip keeps the violet outline; with it closed the chip
            // goes back to the neutral gray style.
            calendar_layout.let {

                if (it.isVisible()) {
                    choose_date.background = choose_date.context.getDrawable(R.drawable.round_corners_white_violet_borders)
                    choose_date.setTextColor(ContextCompat.getColor(choose_date.context, R.color.colorViolet))

                } else {
                    choose_date.background = choose_date.context.getDrawable(R.drawable.round_corners_white_gray_borders)
                    choose_date.setTextColor(ContextCompat.getColor(choose_date.context, R.color.colorBlack))
                }
            }

            choose_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            choose_date.text = choose_date.resources.getString(R.string.choose_date)
            adapterCalendarSearch.reset()
            // Scrolls back to the first day so the month label and the list start from today
            // again.
            rv_calendar.smoothScrollToPosition(0)

            apartmentFilterRequest.timeBegin = null
            apartmentFilterRequest.timeEnd = null

            requestCount()
        }


        adapterCalendarSearch = CalendarSearchAdapter(context, preferencesManager, this)
        rv_calendar.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv_calendar.adapter = adapterCalendarSearch

        rv_calendar.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Show the month of the first fully visible day
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Each adapter position is taken as one day after now. For example, position 30
                // gives now plus 30 days, and that month's name goes into month_calendar.
                val firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                val timeStamp = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(firstVisibleItemPosition.toLong())
                // LLLL is the standalone month name. It is formatted in Russian, and each
                // space-separated word is capitalized before display.
                val sdf = SimpleDateFormat("LLLL", Locale("ru"))
                val formattedStamp: String = sdf.format(Date(timeStamp))

                if (formattedStamp != month_calendar.text.toString()) {
                    // The label is written only when the month changes, not on every scroll pixel.
                    month_calendar.text = formattedStamp
                        .split(' ').joinToString(separator = " ", transform = { it.capitalize() })
                }
            }
        }

        )

        // Clears the picked range while the calendar stays open, so the chip returns to the
        // violet-outlined placeholder look and the date filter is removed.
        reset_calendar.setOnClickListener {
            adapterCalendarSearch.reset()
            choose_date.background = choose_date.context.getDrawable(R.drawable.round_corners_white_violet_borders)
            choose_date.setTextColor(ContextCompat.getColor(choose_date.context, R.color.colorViolet))

            choose_date.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            choose_date.text = choose_date.resources.getString(R.string.choose_date)

            rv_calendar.smoothScrollToPosition(0)
            apartmentFilterRequest.timeBegin = null
            apartmentFilterRequest.timeEnd = null

            requestCount()
        }
    }

    private var isFirstEnter = true

    private fun setupViews() {


        // Only a MapsActivity host can close the sheet; under any other activity the button does
        // nothing.
        btn_close.setOnClickListener(View.OnClickListener {
            if (activity is MapsActivity) {
                (activity as MapsActivity).closeFiltersBottomSheet()
            }
        })

        btn_show_apartments.setOnClickListener {
            showOnMain()
        }

        et_search.setOnClickListener{

            // PlacesFragment gets the shared selectedPlaces list and this fragment as its
            // listener. It is added on top inside containerFilters, not as a replacement, so this
            // fragment stays underneath.
            val placesFragment = PlacesFragment()
            placesFragment.putSelectedPlaces(selectedPlaces, this)

            activity?.run {
                supportFragmentManager
                        .beginTransaction()
                        .add(R.id.containerFilters, placesFragment)
                        .commit()
            }
        }


        // The fields and the request start at 0 to 50000. Adding the watchers afterwards keeps
        // these initial setText calls from firing them.
        min_price_et.setText("0")
        max_price_et.setText("50000")

        apartmentFilterRequest.costFrom = 0.0
        apartmentFilterRequest.costTo = 50000.0

        min_price_et.addTextChangedListener(minTextWatcher)
        max_price_et.addTextChangedListener(maxTextWatcher)

        rsb_price.setOnRangeChangedListener(object : OnRangeChangedListener {

            override fun onRangeChanged(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean) {

                // Only drags by the user are handled. setProgress calls from the text watchers
                // come back here as not from the user and are ignored, which prevents a loop
                // between the slider and the fields.
                if (!isFromUser)
                    return

                // The watchers are detached while the fields are rewritten, so this update does
                // not echo back into the slider or schedule extra counts.
                min_price_et.removeTextChangedListener(minTextWatcher)
                max_price_et.removeTextChangedListener(maxTextWatcher)

                // Slider values are in thousands: 12.5 becomes 12500, in plain digits as the watchers
                // parse them.
                min_price_et.setText((leftValue * 1000).toInt().toString())
                max_price_et.setText((rightValue * 1000).toInt().toString())

                min_price_et.addTextChangedListener(minTextWatcher)
                max_price_et.addTextChangedListener(maxTextWatcher)

                // The smaller thumb value becomes costFrom even if the thumbs crossed. For
                // example, left 40.0 and right 10.0 give costFrom 10000 and costTo 40000.
                apartmentFilterRequest.costFrom = ((if (leftValue > rightValue) rightValue else leftValue) * 1000).toDouble()
                apartmentFilterRequest.costTo = ((if (leftValue > rightValue) leftValue else rightValue) * 1000).toDouble()

                // The first user-driven change updates the costs but sends no count of its own; a
                // count still pending then reads the new costs.
                if (isFirstEnter) {
                    isFirstEnter = false
                    return
                }

                requestCount()
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                return
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {}
        })

        // The slider is in thousands. Because costFrom and costTo were just set to 0 and 50000,
        // this gives setProgress(0, 50). Any exception from setProgress is swallowed and the
        // slider keeps its state.
        try {
            if (apartmentFilterRequest.costFrom != null && apartmentFilterRequest.costTo != null) {

                rsb_price.setProgress((apartmentFilterRequest.costFrom!! / 1000).toFloat(),
                        (apartmentFilterRequest.costTo!! / 1000).toFloat())

            } else {
                rsb_price.setProgress(0f, 50f)
            }
        } catch (e: Exception) {
        }

        plus_bed.setOnClickListener {

            // Upper bound of the counter: a tap at 9 changes nothing and sends no request.
            if (bedCount == 9) {

                return@setOnClickListener
            }

            bedCount++
            count_bed_tv.text = bedCount.toString()
            // selectedId falls back to the count itself and is replaced by the id of the bedsList entry
            // whose name parses to that count. A name that is not a number throws and stops the
            // search. The finally block still stores whatever selectedId holds at that point.
            var selectedId = bedCount

            try {
                val list = preferencesManager.bedsList

                for (i in list) {

                    // For example, with bedCount going from 2 to 3 and a bedsList entry named 3
                    // with id 17, the request gets bedsList [17]. With no matching entry the
                    // request gets [3].
                    if (i.name.toInt() == bedCount) {
                        selectedId = i.id
                    }
                }
            } catch (e: Exception) {
            } finally {
                apartmentFilterRequest.bedsList = arrayListOf(selectedId)
                requestCount()
            }
        }

        // Restores the bed counter from an existing request by finding the entry whose id equals
        // the first bedsList id. An empty list or a non-numeric name throws and is swallowed, and
        // the counter text is left unchanged.
        try {
            apartmentFilterRequest.bedsList?.let {

                val list = preferencesManager.bedsList

                for (i in list) {

                    if (it[0] == i.id) {
                        bedCount = i.name.toInt()
                    }
                }

                count_bed_tv.text = bedCount.toString()
            }

        } catch (e: Exception) {

        }

        minus_bed.setOnClickListener {

            // Lower bound: a tap at 0 changes nothing and sends no request.
            if (bedCount == 0)
                return@setOnClickListener

            bedCount--
            count_bed_tv.text = bedCount.toString()
            var selectedId = bedCount

            try {
                val list = preferencesManager.bedsList

                for (i in list) {

                    if (i.name.toInt() == bedCount) {
                        selectedId = i.id
                    }
                }
            } catch (e: Exception) {
            } finally {
                // Reaching 0 (selectedId of 0) removes the bed filter instead of sending id 0.
                apartmentFilterRequest.bedsList = if (selectedId != 0) arrayListOf(selectedId) else null
                requestCount()
            }
        }

        // The bedroom counter looks its ids up in preferencesManager.bathroomList and writes them
        // to the request's bathroomList. Otherwise it follows the same id lookup and 0 to 9 bounds
        // as the bed counter.
        plus_bedroom.setOnClickListener {

            if (bedroomCount == 9)
                return@setOnClickListener

            bedroomCount++
            count_bedroom_tv.text = bedroomCount.toString()
            var selectedId = bedroomCount

            try {
                val list = preferencesManager.bathroomList

                for (i in list) {

                    if (i.name.toInt() == bedroomCount) {
                        selectedId = i.id
                    }
                }
            } catch (e: Exception) {
            } finally {
                apartmentFilterRequest.bathroomList = arrayListOf(selectedId)
                requestCount()
            }
        }

        // Restores bedroomCount from the first bathroomList id, the same way the bed counter is
        // restored.
        try {
            apartmentFilterRequest.bathroomList?.let {

                val list = preferencesManager.bathroomList

                for (i in list) {

                    if (it[0] == i.id) {
                        bedroomCount = i.name.toInt()
                    }
                }

                count_bedroom_tv.text = bedroomCount.toString()
            }
        } catch (e: Exception) {
        }

        minus_bedroom.setOnClickListener {

            if (bedroomCount == 0)
                return@setOnClickListener

            bedroomCount--
            count_bedroom_tv.text = bedroomCount.toString()
            var selectedId = bedroomCount

            try {
                val list = preferencesManager.bathroomList

                for (i in list) {

                    if (i.name.toInt() == bedroomCount) {
                        selectedId = i.id
                    }
                }
            } catch (e: Exception) {
            } finally {
                apartmentFilterRequest.bathroomList = if (selectedId != 0) arrayListOf(selectedId) else null
                requestCount()
            }
        }

        // The guest counter stores a single id in peopleId rather than a list, and uses the same
        // name-to-id lookup in peopleList.
        plus_guest.setOnClickListener {

            if (guestCount == 9)
                return@setOnClickListener

            guestCount++
            count_guest_tv.text = guestCount.toString()
            var selectedId = guestCount

            try {
                val list = preferencesManager.peopleList

                for (i in list) {

                    if (i.name.toInt() == guestCount) {
                        selectedId = i.id
                    }
                }
            } catch (e: Exception) {
            } finally {
                apartmentFilterRequest.peopleId = selectedId
                requestCount()
            }
        }

        // Restores guestCount from peopleId by matching the id in peopleList; a non-numeric name
        // throws and leaves the counter unchanged.
        try {
            apartmentFilterRequest.peopleId?.let {

                val list = preferencesManager.peopleList

                for (i in list) {

                    if (it == i.id) {
                        guestCount = i.name.toInt()
                    }
                }

                count_guest_tv.text = guestCount.toString()
            }
        } catch (e: Exception) {
        }


        minus_guest.setOnClickListener {

            if (guestCount == 0)
                return@setOnClickListener

            guestCount--
            count_guest_tv.text = guestCount.toString()
            var selectedId = guestCount

            try {
                val list = preferencesManager.peopleList

                for (i in list) {

                    if (i.name.toInt() == guestCount) {
                        selectedId = i.id
                    }
                }
            } catch (e: Exception) {
            } finally {
                // At zero the guest filter is removed by setting peopleId to null.
                apartmentFilterRequest.peopleId = if (selectedId != 0) selectedId else null
                requestCount()
            }
        }

    }

    /**
     * Hands the current request to MapsActivity to show matching apartments. Under any other host
     * nothing happens.
     */
    internal fun showOnMain() {
        (activity as? MapsActivity)?.showFoundedApartmentsAfterFilters(apartmentFilterRequest)
    }

    override fun onRemovePlaceClicked(place: ApartmentAttributeApp) {
        // Removes the place's id from the request's metroList and schedules a new count; a null
        // metroList is skipped.
        apartmentFilterRequest.metroList?.remove(place.id)
        requestCount()
    }

    override fun onSelectedPlaceChanged(places: ArrayList<ApartmentAttributeApp>) {
        // The adapter receives the places, while metroList is rebuilt only from this call's
        // places, replacing any earlier ids.
        adapterSelectedPlaces.addItems(places)

        val ids = arrayListOf<Int>()
        for (i in places) {
            ids.add(i.id)
        }

        apartmentFilterRequest.metroList = ids
        requestCount()
    }

    override fun onFacilityChanged() {

        val list = adapterFacilities.all.filter {
            it.isChecked
        }

        // The list is rebuilt from every checked facility in the adapter, so unchecking them all
        // leaves an empty list, not null.
        apartmentFilterRequest.furnitureList = arrayListOf()

        list.forEach {
            apartmentFilterRequest.furnitureList?.add(it.id)
        }

        requestCount()
    }

    override fun onRoomsChanged() {

        val list = adapterRooms.getSelected()
        val newList = arrayListOf<Int>()

        for (i in list) {
            newList.add(i.id)
        }

        // roomsList is replaced by the ids of the currently selected rooms, rebuilt in full on
        // each change.
        apartmentFilterRequest.roomsList = newList
        requestCount()
    }

    /**
     * A Handler created with no argument uses the looper of the thread that builds the fragment.
     * The delayed count runs on that thread.
     */
    private val handler = Handler()

    // Debounces the count request so rapid filter changes trigger a single call
    private fun requestCount() {
        // Clearing every pending callback first means a burst of changes yields one count, 500 ms
        // after the last one. The price watchers also clear this handler before they call here.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            viewModel.getApartmentsCount(apartmentFilterRequest)
        }, 500)
    }

    private fun observeViewModel(viewModel: FilterViewModel) {
        // The button shows the pluralised offer count for the latest filter, or "no offers" and
        // no action for zero.
        viewModel.apartmentsCountLiveData.observe(viewLifecycleOwner, FiltersButtonObserver(viewModel, this))
        // Errors are observed with an empty observer, so a failed count leaves the button as it
        // was.
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer { })
    }

    // Picks the Russian plural form of the offer count
    internal fun getStringOffer(amount: Int): String {

        // The form depends on the last digit, with any number whose tens digit is 1 forced to the
        // many form. For example, 21 gives single, 23 gives few, 12 and 111 give many, and 0 gives
        // many.
        val lastNumber = amount % 10

        val penultimateNumber = amount / 10
        // penultimate is the tens digit. For 112, amount divided by 10 is 11, whose last character
        // is 1, so the result stays in the many form.
        val penultimate = penultimateNumber.toString().last().toString()

        var string = resources.getString(R.string.show_offer_many, amount)

        if (penultimate == "1")
            return string

        when (lastNumber) {
            1 -> {
                string = resources.getString(R.string.show_offer_single, amount)
            }
            2, 3, 4 -> {
                string = resources.getString(R.string.show_offer_few, amount)
            }
        }

        return string
    }

    /**
     * Today's and tomorrow's dates use the device calendar, in the same yyyy-MM-dd format as
     * custom ranges.
     */
    private fun getTodayDate(): String {
        val calendar = Calendar.getInstance()
        val time = calendar.time
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time)
    }

    private fun getTomorrowDate(): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val time = calendar.time
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time)
    }

    /**
     * Formats an epoch-millisecond value as yyyy-MM-dd in the default time zone and locale.
     */
    private fun getDate(timestamp: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        val time = calendar.time
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time)
    }

    override fun onCalendarChangedListener(startPosition: Int, endPosition: Int, today: Long) {

        // A position of -1 on either end means no complete range, so the date filter is cleared
        // instead of sending half a range.
        if (startPosition == -1 || endPosition == -1) {
            apartmentFilterRequest.timeBegin = null
            apartmentFilterRequest.timeEnd = null

            requestCount()

            return
        }

        // Positions count days from the adapter's today value. For example, start 2 and end 5 give
        // today plus 2 days through today plus 5 days.
        apartmentFilterRequest.timeBegin =
            if (startPosition == -1) null
            else getDate(today + TimeUnit.DAYS.toMillis(startPosition.toLong()))

        apartmentFilterRequest.timeEnd =
            if (endPosition == -1) null
            else getDate(today + TimeUnit.DAYS.toMillis(endPosition.toLong()))
        requestCount()
    }

    val minTextWatcher: TextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {

            // A leading zero is dropped and the method returns, for example 05 becomes 5. The
            // setText call runs this watcher again while it is still attached, and that second
            // pass does the rest of the work.
            if (min_price_et.text.toString().length > 1) {
                if (min_price_et.text[0].toString() == "0") {
                    min_price_et.setText(min_price_et.text.toString().replaceFirst("0", ""))
                    return
                }
            }

            // Both watchers are detached while the fields are corrected, so these edits cannot
            // re-enter either watcher.
            min_price_et.removeTextChangedListener(this)
            max_price_et.removeTextChangedListener(maxTextWatcher)

            val minPri = min_price_et.text.toString().toIntOrNull()
            if (minPri != null) {
                if (minPri < 0) {
                    min_price_et.setText("0")
                }
                // Values above 100000 clamp both fields to 100000, which keeps min no greater than
                // max.
                if (minPri > 100000) {
                    min_price_et.setText("100000")
                    max_price_et.setText("100000")
                }

                val maxPri = max_price_et.text.toString().toIntOrNull()
                if (maxPri != null) {
                    // A min above max pulls max up to match. For example, min 30000 with max 20000
                    // makes max 30000, and an empty max takes the min value.
                    if (minPri > maxPri) {
                        max_price_et.setText(min_price_et.text.toString())
                    }
                } else {
                    max_price_et.setText(minPri.toString())
                }


            } else {
                // An empty or non-numeric min field becomes 0, so the toInt calls below get a
                // number.
                min_price_et.setText("0")
            }

            min_price_et.addTextChangedListener(this)
            max_price_et.addTextChangedListener(maxTextWatcher)

            // The cursor goes to the end of both fields, because setText would otherwise place it
            // at the start.
            min_price_et.setSelection(min_price_et.text.length)
            max_price_et.setSelection(max_price_et.text.length)

            val minPrice = min_price_et.text.toString().toInt()
            val maxPrice = max_price_et.text.toString().toInt()

            try {
                // Integer division by 1000 maps the prices to slider units. For example, 12500
                // becomes 12, so the slider can differ from the typed value by up to 999.
                rsb_price.setProgress((minPrice / 1000).toFloat(), (maxPrice / 1000).toFloat())
            } catch (_: Exception) {
            }

            handler.removeCallbacksAndMessages(null)


            // The bounds are ordered again before they are stored, so costFrom is never above
            // costTo.
            apartmentFilterRequest.costFrom = ((if (minPrice > maxPrice) maxPrice else minPrice).toDouble())
            apartmentFilterRequest.costTo = ((if (minPrice > maxPrice) minPrice else maxPrice).toDouble())

            requestCount()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }


    val maxTextWatcher: TextWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {

            // Same leading-zero handling as the min field: the re-entered pass continues with the
            // trimmed text.
            if (max_price_et.text.toString().length > 1) {
                if (max_price_et.text[0].toString() == "0") {
                    max_price_et.setText(max_price_et.text.toString().replaceFirst("0", ""))
                    return
                }
            }


            max_price_et.removeTextChangedListener(this)
            min_price_et.removeTextChangedListener(minTextWatcher)


            // The max field is corrected only on its own. An empty value becomes 0, and a value
            // below 0 or above 100000 becomes 100000. The min field is left as is, and the order
            // is settled below.
            val maxPri = max_price_et.text.toString().toIntOrNull()
            if (maxPri != null) {
                if (maxPri < 0) {
                    max_price_et.setText("100000")
                }
                if (maxPri > 100000) {
                    max_price_et.setText("100000")
                }
            } else {
                max_price_et.setText("0")
            }

            max_price_et.addTextChangedListener(this)
            min_price_et.addTextChangedListener(minTextWatcher)

            min_price_et.setSelection(min_price_et.text.length)
            max_price_et.setSelection(max_price_et.text.length)

            val minPrice = min_price_et.text.toString().toInt()
            val maxPrice = max_price_et.text.toString().toInt()

            try {
                rsb_price.setProgress((minPrice / 1000).toFloat(), (maxPrice / 1000).toFloat())
            } catch (_: Exception) {
            }

            handler.removeCallbacksAndMessages(null)

            // Because max can be typed below min, the two bounds are ordered before storing. For
            // example, min 30000 with max 2000 gives costFrom 2000 and costTo 30000.
            apartmentFilterRequest.costFrom = ((if (minPrice > maxPrice) maxPrice else minPrice).toDouble())
            apartmentFilterRequest.costTo = ((if (minPrice > maxPrice) minPrice else maxPrice).toDouble())

            requestCount()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
