/*
 * Shows the details of one apartment inside MapsActivity, either as a full page or as a small card
 * above a hidden full page. onCreate injects dependencies, gets the ApartmentViewModel and reads
 * the apartment JSON and the mini flag from the arguments. onViewCreated sets visibility for the
 * chosen mode, starts observing the ViewModel and then asks it for the apartment by id. When the
 * reply arrives, setData fills every view and list. The close buttons read mapHelper, clusterItem
 * and bitmap at click time to reset the map marker's icon, then hand control back to the activity,
 * which also handles booking, favorites and the registration dialog.
 */
package com.velberio.presentation.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.gson.Gson
import com.velberio.App
import com.velberio.R
import com.velberio.common.ApartmentClusterItem
import com.velberio.common.MapHelper
import com.velberio.common.PreferencesManager
import com.velberio.common.gone
import com.velberio.common.intOrString
import com.velberio.common.pluralDigit
import com.velberio.common.visible
import com.velberio.data.api.wrapper.response.MODERATION_SUCCESS
import com.velberio.data.app.ApartmentApp
import com.velberio.data.app.ApartmentAttributeApp
import com.velberio.data.model.ApartmentLight
import com.velberio.data.model.Parameter
import com.velberio.data.model.Place
import com.velberio.domain.ApartmentViewModel
import com.velberio.presentation.activity.MapsActivity
import com.velberio.presentation.adapter.ApartmentPhotosPagerAdapter
import com.velberio.presentation.adapter.CalendarSearchAdapter
import com.velberio.presentation.adapter.FacilitiesAdapter
import com.velberio.presentation.adapter.MultiSelectRoomAdapter
import com.velberio.presentation.adapter.OtherApartmentsAdapter
import com.velberio.presentation.adapter.ParametersApartmentAdapter
import com.velberio.presentation.adapter.RulesApartmentAdapter
import com.velberio.presentation.adapter.SelectedPlacesAdapter
import com.velberio.presentation.interfaces.OnApartmentClickListener
import com.mironex.common.dpToPx
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_apartment.*

class ApartmentFragment : BaseFragment(), OnApartmentClickListener {

    // Layout whose views the kotlinx synthetic import reaches by id, such as apartment_main,
    // btn_close and rv_facilities.
    override fun getLayoutId(): Int {
        return R.layout.fragment_apartment
    }

    // The three injected fields are filled by App.component.inject in onCreate, which must run
    // before viewModelFactory is passed to ViewModelProvider.
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject
    lateinit var preferencesManager : PreferencesManager
    @Inject
    lateinit var picasso: Picasso
    // Assigned only inside setData, so reading it before the first ViewModel reply throws
    // UninitializedPropertyAccessException.
    lateinit var adapterFacilities: FacilitiesAdapter
    lateinit var adapterCalendarSearch: CalendarSearchAdapter
    lateinit var adapterRooms: MultiSelectRoomAdapter
    lateinit var adapterSelectedPlaces: SelectedPlacesAdapter
    // Read from the NEED_MINI_APARTMENT argument; false, the default, selects the full layout in
    // onViewCreated.
    var isNeedMini = false
    private lateinit var viewModel: ApartmentViewModel
    var selectedPlaces = arrayListOf<Place>()
    var selectedFacilities = arrayListOf<ApartmentAttributeApp>()
    // Replaced by the second element of each apartmentLiveData pair and shown by
    // OtherApartmentsAdapter in rv_other.
    var apartmentsLight = arrayListOf<ApartmentLight>()
    // Starts as the argument's parsed copy, which supplies only the id for the request, and is
    // then replaced by the ViewModel's reply before setData runs.
    var apartment: ApartmentApp? = null
    // clusterItem, mapHelper and bitmap are never assigned in this class; the close buttons change
    // the marker icon only when all three are non-null at click time.
    var clusterItem : ApartmentClusterItem? = null
    var mapHelper: MapHelper? = null
    var bitmap : Bitmap? = null
    private var bedroomCount = 0

    companion object {
        /**
         * Argument keys: APARTMENT holds an ApartmentApp serialized as a JSON string for Gson, and
         * NEED_MINI_APARTMENT holds a Boolean.
         */
        const val APARTMENT = "APARTMENT"
        const val NEED_MINI_APARTMENT = "NEED_MINI_APARTMENT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        App.component.inject(this)

        // Keyed to this fragment, so the same ApartmentViewModel and its LiveData are reused while
        // the fragment lives.
        viewModel = ViewModelProvider(
            this,
            viewModelFactory
        )[ApartmentViewModel::class.java]

        // Without arguments, apartment stays null, so no request is made, no close listeners are
        // set in onViewCreated, and setData does nothing.
        arguments?.let {
            apartment = Gson().fromJson(it.getString(APARTMENT), ApartmentApp::class.java)
            isNeedMini = it.getBoolean(NEED_MINI_APARTMENT,false)
        }
    }

    // Loads a URL into an ImageView in two steps. The first request is restricted to Picasso's
    // cache; only its onError starts a second request that may use the network. An empty URL
    // leaves the view unchanged, and a failed second attempt is only logged.
    private fun loadImage(imageUrl: String, view: ImageView) {
        if(imageUrl.isEmpty()) return
        // Try the cache first, then fall back to the network
        val imageLoad = picasso.load(imageUrl).fit().networkPolicy(NetworkPolicy.OFFLINE)
        imageLoad.into(view, object : Callback {
            override fun onSuccess() {}
            override fun onError() {
                val imageLoadWeb = picasso.load(imageUrl).fit()
                imageLoadWeb.into(view, object : Callback {
                    override fun onSuccess() {}
                    override fun onError() {
                        Log.v("Picasso", "Could not fetch image")
                    }
                })
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In mini mode the small card and its spinner are shown. The full content stays in the
        // layout at alpha 0, so it keeps its space while invisible; the getters near the end
        // expose these views.
        if(isNeedMini){
            apartment_mini.visible()
            progress_mini.visible()
            apartment_main.alpha = 0f
            booking_shadow.alpha = 0f
            booking_layout.alpha = 0f
        } else {
            // Full mode shows the main spinner, which stays until apartmentLiveData or
            // errorLiveData emits.
            progress_view.visible()
            apartment_main.alpha = 1f
            booking_shadow.alpha = 1f
            booking_layout.alpha = 1f
            progress_mini.gone()
            apartment_mini.gone()
        }

        // The reply arrives through apartmentLiveData, observed once per view and tied to
        // viewLifecycleOwner, and then fills the screen via setData.
        observeViewModel(viewModel)
        // Must follow observeViewModel so the observers are registered before the request starts.
        apartment?.let { viewModel.getApartmentInfo(it.id) }

        // The click handlers capture nothing but the activity cast. The marker fields are read
        // when a button is pressed, so values set after this point are still used.
        apartment?.let { apartment ->
            menu.setOnClickListener { (activity as MapsActivity).openMenuApartment(apartment) }

            btn_close.setOnClickListener { _ ->
                mapHelper?.apply {
                    clusterItem?.let {
                        bitmap?.let { customMarker ->
                            val marker = renderer?.getMarker(it)
                            marker?.setIcon(BitmapDescriptorFactory.fromBitmap(customMarker))
                        }
                    }
                }
                (activity as MapsActivity).closeApartment()
            }

            btn_close_mini.setOnClickListener { _ ->
                mapHelper?.apply {
                    clusterItem?.let {
                        bitmap?.let { customMarker ->
                            val marker = renderer?.getMarker(it)
                            marker?.setIcon(BitmapDescriptorFactory.fromBitmap(customMarker))
                        }
                    }
                }
                (activity as MapsActivity).closeApartment()
            }
        }

        context?.let {
            val arrImage = arrayListOf<String>()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    private fun observeViewModel(viewModel: ApartmentViewModel) {

        // Each emission is a pair of the full apartment and the other apartments. Both spinners
        // are hidden whatever the mode, and then setData rebuilds the screen.
        viewModel.apartmentLiveData.observe(viewLifecycleOwner, Observer {
            apartment = it.first
            apartmentsLight = it.second
            progress_view.gone()
            progress_mini.gone()
            setData()
        })

        // An error only stops the spinners. setData is not called, so the views keep what they
        // showed before.
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer {
            progress_view.gone()
            progress_mini.gone()
        })
    }

    // Sets the same two close handlers as onViewCreated, but only when apartment is non-null. It
    // needs a live view, because the synthetic button references are resolved through it.
    fun updateCloseListeners(){
        apartment?.let { _ ->
            btn_close.setOnClickListener { _ ->
                mapHelper?.apply {
                    clusterItem?.let {
                        bitmap?.let { customMarker ->
                            val marker = renderer?.getMarker(it)
                            marker?.setIcon(BitmapDescriptorFactory.fromBitmap(customMarker))
                        }
                    }
                }
                (activity as MapsActivity).closeApartment()
            }

            btn_close_mini.setOnClickListener { _ ->
                mapHelper?.apply {
                    clusterItem?.let {
                        bitmap?.let { customMarker ->
                            val marker = renderer?.getMarker(it)
                            marker?.setIcon(BitmapDescriptorFactory.fromBitmap(customMarker))
                        }
                    }
                }
                (activity as MapsActivity).closeApartment()
            }
        }
    }

    // Same handlers as updateCloseListeners, without the apartment check.
    fun updateClose(){
        btn_close.setOnClickListener { _ ->
            mapHelper?.apply {
                clusterItem?.let {
                    bitmap?.let { customMarker ->
                        val marker = renderer?.getMarker(it)
                        marker?.setIcon(BitmapDescriptorFactory.fromBitmap(customMarker))
                    }
                }
            }
            (activity as MapsActivity).closeApartment()
        }

        btn_close_mini.setOnClickListener { _ ->
            mapHelper?.apply {
                clusterItem?.let {
                    bitmap?.let { customMarker ->
                        val marker = renderer?.getMarker(it)
                        marker?.setIcon(BitmapDescriptorFactory.fromBitmap(customMarker))
                    }
                }
            }
            (activity as MapsActivity).closeApartment()
        }
    }

    // Fills the whole screen from apartment and apartmentsLight. It exits without effect when
    // there is no context or apartment. Each call creates fresh adapters and listeners, so
    // repeated emissions replace the earlier ones.
    private fun setData(){
        context?.let { ctx ->
            apartment?.let {
                booking_btn.setOnClickListener { _ ->
                    (activity as MapsActivity).openBooking(it)
                }

                // Assigned before this call's listener is attached, so setting the initial state
                // does not call setFavorite.
                favorite_chb.isChecked = apartment?.isFavorite ?: false

                favorite_chb.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        // Only users with MODERATION_SUCCESS can change favorites. Anyone else
                        // has the toggle undone and is shown the registration dialog instead.
                        if(preferencesManager.moderationStatus == MODERATION_SUCCESS)
                            (activity as MapsActivity).setFavorite(it.id, isChecked)
                        else {
                            // Revert the check without triggering this listener again
                            favorite_chb.setOnCheckedChangeListener(null)
                            // Example: an unmoderated user unchecks the box, so isChecked is false
                            // and the box is set back to true. Removing the listener first keeps
                            // this from running onCheckedChanged a second time.
                            favorite_chb.isChecked = !isChecked
                            favorite_chb.setOnCheckedChangeListener(this)
                            (activity as MapsActivity).openDialogRegister()
                        }}})

                booking_btn_mini.setOnClickListener { _ ->
                    (activity as MapsActivity).openBooking(it)
                }

                // Both the full and the mini title fall back to the same fixed text when the name
                // is null.
                title_apartment_tv.text = it.apartmentName ?: "Название отсутствует"
                title_apartment.text = it.apartmentName ?: "Название отсутствует"

                // Only the first metro entry is shown; with none, the text is cleared and the icon
                // keeps whatever it had.
                if(!it.metroName.isNullOrEmpty())
                    metro_tv.text = it.metroName[0].name ?: ""
                else metro_tv.text = ""
                if(it.metroName.isNotEmpty())
                    loadImage(it.metroName[0].icon, metro_icon)
                if(it.images.isNotEmpty())
                    loadImage(it.images[0], image_apaartment_mini)
                // The minutes are truncated, not rounded: a distance of 12.7 is shown as "(12"
                // followed by the min string and ")".
                distance_to_metro_tv.text =
                    "(${it.distanceToMetro.toInt()}" + ctx.resources.getString(R.string.min) + ")"

                // Shown only for a positive value. A zero or negative value leaves the view with
                // whatever visibility the layout gives it.
                if(it.distanceToMetroPublic > 0) {
                    distance_to_metro_tv_public.visible()
                    distance_to_metro_tv_public.text =
                        "(${it.distanceToMetroPublic.toInt()}" + requireContext().resources.getString(
                            R.string.min
                        ) + ")"
                }

                address_apartment_tv.text = it.fullAddress ?: ""
                address_mini.text = it.fullAddress ?: ""

                // The date is read as year-month-day T hour:minute:second with no zone, treated as
                // GMT. It is then shown as day and full month name in the device locale, followed
                // by the first_free_date string.
                if(it.firstFreeDate.isNotEmpty()){
                    val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                        timeZone = TimeZone.getTimeZone("GMT")
                    }
                    val date = parser.parse(it.firstFreeDate)
                    if (date != null) {
                        val formattedTime = SimpleDateFormat("dd MMMM", Locale.getDefault()).format(date)
                        next_date.text = formattedTime + ctx.resources.getString(R.string.first_free_date)
                    }
                }
                else
                    next_date.text = ""

                // The trailing empty lambda means taps on a photo do nothing here.
                val adapterPhoto = ApartmentPhotosPagerAdapter(ctx, it.images, picasso){}

                vp_apartment_photos.adapter = adapterPhoto

                val people = Parameter()
                // The guest count picks one of three word forms: result 1 picks the first, 2 to 4
                // the second, and anything else the third. A name that is not an Int gives null
                // and so takes the third form.
                val peopleWord =
                    when ((it.peopleName.name.intOrString() as? Int)?.let(::pluralDigit)) {
                        1 -> "гость"
                        2, 3, 4 -> "гостя"
                        else -> "гостей"
                    }
                people.name = "${it.peopleName.name} $peopleWord"
                people.image = it.peopleName.icon

                val beds = Parameter()
                // The bed count always uses one fixed word form, whatever the number.
                beds.name = "${it.bedsName.name} местная кровать"
                beds.image = it.bedsName.icon

                val room = Parameter()
                val roomWord =
                    when (val rooms = it.roomName.name.intOrString()) {
                        is Int -> {
                            when (pluralDigit(rooms)) {
                                1 -> "$rooms комната"
                                2, 3, 4 -> "$rooms комнаты"
                                else -> "$rooms комнат"
                            }
                        }
                        else -> {
                            "$rooms"
                        }
                    }

                room.name = roomWord
                room.image = it.roomName.icon

                val bathroom = Parameter()
                val roomBathWord =
                    when ((it.bathroomName.name.intOrString() as? Int)?.let(::pluralDigit)) {
                        1 -> "уборная"
                        2, 3, 4 -> "уборные"
                        else -> "уборных"
                    }
                bathroom.name = "${it.bathroomName.name} $roomBathWord"
                bathroom.image = it.bathroomName.icon

                // Flexbox places the parameter chips left to right, starting at the left, and
                // wraps them onto new rows when they do not fit.
                val layoutManager = FlexboxLayoutManager(context)
                layoutManager.flexDirection = FlexDirection.ROW
                layoutManager.justifyContent = JustifyContent.FLEX_START
                rv_parameters.layoutManager = layoutManager

                // The chips always appear in this order: guests, beds, rooms, bathrooms.
                val parameters = arrayListOf(
                    people, beds, room, bathroom
                )
                val parametersAdapter = ParametersApartmentAdapter(parameters, ctx, picasso)
                rv_parameters.adapter = parametersAdapter

                adapterFacilities = FacilitiesAdapter(
                    context,
                    it.furnitureNames,
                    picasso,
                    null
                )
                rv_facilities.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                rv_facilities.adapter = adapterFacilities
                // suppressLayout(true) blocks the list's own scrolling and layout requests, so the
                // list stays a fixed block whose visible part is set only by its height.
                rv_facilities.suppressLayout(true)

                // Collapsed height unless there are few enough items to show them all
                var height = 126f.dpToPx(requireContext()).toInt()
                when(it.furnitureNames.size){
                    0, 1, 2, 3 -> {
                        showAllFacilities.gone()
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }

                setHeightRvFacilities(height)

                // Expanding happens only once: the button hides itself and the list grows to its
                // full height.
                showAllFacilities.setOnClickListener {
                    showAllFacilities.gone()
                    setHeightRvFacilities(ViewGroup.LayoutParams.WRAP_CONTENT)
                }

                val rulesAdapter = RulesApartmentAdapter(
                    context,
                    it.ruleHouseNames,
                    picasso
                )
                // Rules sit in a 3-column grid, so up to 3 rules fit in one row; more are cut to
                // 140dp until showAllRules is tapped.
                rv_rules.layoutManager = GridLayoutManager(ctx, 3)
                rv_rules.adapter = rulesAdapter
                rv_rules.suppressLayout(true)

                var heightRules = 140f.dpToPx(requireContext()).toInt()
                when(it.ruleHouseNames.size){
                    0, 1, 2, 3 -> {
                        showAllRules.gone()
                        heightRules = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }

                setHeightRvRules(heightRules)

                showAllRules.setOnClickListener {
                    showAllRules.gone()
                    setHeightRvRules(ViewGroup.LayoutParams.WRAP_CONTENT)
                }

                // The fragment passes itself as the OnApartmentClickListener. Favorite changes and
                // the registration dialog are passed to MapsActivity through the two lambdas.
                OtherApartmentsAdapter(apartmentsLight, ctx, picasso, this, preferencesManager, {
                    id, isFavorite -> (activity as MapsActivity).setFavorite(id, isFavorite)
                },{(activity as MapsActivity).openDialogRegister()}).apply {
                rv_other.layoutManager = LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false)
                rv_other.adapter = this }

                // The daily price is truncated to whole roubles: a cost of 2499.9 shows as 2499.
                costApartmentMini.text = "${it.cost.toInt()}₽ сутки"
                costApartment.text = "${it.cost.toInt()}₽ сутки"
            }
        }
    }

    // The cast requires rv_facilities to sit in a LinearLayout; any other parent's LayoutParams
    // would throw ClassCastException. requestLayout makes the new height take effect.
    internal fun setHeightRvFacilities(height: Int){
        rv_facilities.layoutParams = (rv_facilities.layoutParams as LinearLayout.LayoutParams).apply { this.height = height }
        rv_facilities.requestLayout()
    }

    // Same approach for rv_rules, with the same LinearLayout parent requirement.
    internal fun setHeightRvRules(height: Int){
        rv_rules.layoutParams = (rv_rules.layoutParams as LinearLayout.LayoutParams).apply { this.height = height }
        rv_rules.requestLayout()
    }

    // The getters return the synthetic views, which resolve through the fragment's current view.
    // The mini-mode alpha-0 views are reached through them.
    fun getApartmentMain(): View? = apartment_main

    fun getBookingShadow(): View? = booking_shadow

    fun getBookingLayout(): View? = booking_layout

    fun getApartmentMini(): View = apartment_mini

    // Taps on another apartment in rv_other are forwarded to MapsActivity.
    override fun onApartmentClick(apartment: ApartmentApp) {
        (activity as MapsActivity).onApartmentClick(apartment)
    }

    // Marker clicks from the adapter are ignored here.
    override fun onApartmentClickMarker(apartment: ApartmentApp) {}

}
