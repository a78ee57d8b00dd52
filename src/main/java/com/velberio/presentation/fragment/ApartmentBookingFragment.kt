/*
 * Shows a booked apartment inside the host's bottom sheet and switches that sheet between booking
 * states as time passes. onCreate rebuilds the apartment from a JSON argument; onViewCreated fills
 * the views from it and picks a first state from the model's current time, the order start and the
 * order status. The host then calls setTime with fresh times. setTime refreshes the countdown
 * texts, closes the order once no time remains, and moves to one of three states:
 * setStateLessWeek, setStateNotActivated or setSliderToEnded. Once isActivatedAlready is true,
 * setTime stops changing state. The code casts the host activity to MapsActivity throughout, so
 * any other host fails at the first cast.
 */
package com.velberio.presentation.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.velberio.App
import com.velberio.R
import com.velberio.common.DateUtils
import com.velberio.common.PreferencesManager
import com.velberio.common.gone
import com.velberio.common.intOrString
import com.velberio.common.pluralDigit
import com.velberio.common.visible
import com.velberio.data.app.ApartmentApp
import com.velberio.data.app.OrderApartmentInfoModel
import com.velberio.data.app.ReservationApp
import com.velberio.data.model.ApartmentLight
import com.velberio.data.model.Facility
import com.velberio.data.model.Parameter
import com.velberio.data.model.Place
import com.velberio.domain.ApartmentViewModel
import com.velberio.presentation.activity.FixFlawsActivity
import com.velberio.presentation.activity.MapsActivity
import com.velberio.presentation.adapter.ApartmentPhotosPagerAdapter
import com.velberio.presentation.adapter.CalendarSearchAdapter
import com.velberio.presentation.adapter.FacilitiesAdapter
import com.velberio.presentation.adapter.MultiSelectRoomAdapter
import com.velberio.presentation.adapter.OrderApartmentInfoAdapter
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
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_apartment_booking.*

@SuppressLint("CheckResult")
class ApartmentBookingFragment : BaseFragment(), OnApartmentClickListener {


    // BaseFragment inflates this layout; the synthetic view references used in this class resolve
    // against it.
    override fun getLayoutId(): Int = R.layout.fragment_apartment_booking

    // Filled by App.component.inject in onCreate, which must run before the ViewModelProvider call
    // that reads it.
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    // Shared Picasso instance used by loadImage and loadPopupImage and handed to the list and
    // pager adapters.
    @Inject
    lateinit var picasso: Picasso

    // Its ordersList holds order ids that setTime has already opened the welcome screen for, so
    // openWelcome is skipped for an id found there.
    @Inject
    lateinit var preferencesManager: PreferencesManager

    lateinit var adapterRooms: MultiSelectRoomAdapter
    lateinit var adapterSelectedPlaces: SelectedPlacesAdapter
    // Assigned only in onViewCreated and only when an apartment was passed, so reading it without
    // an apartment throws UninitializedPropertyAccessException.
    lateinit var adapterFacilities : FacilitiesAdapter
    lateinit var adapterCalendarSearch: CalendarSearchAdapter
    // Set from the arguments in onCreate and replaced by setTime with reservationApp.apartment. It
    // stays null when no arguments exist, and then onViewCreated leaves the content views
    // unfilled.
    var apartment: ApartmentApp? = null
    private var bedroomCount: Int = 0
    private var bedCount: Int = 0
    lateinit var viewModel: ApartmentViewModel
    var selectedPlaces: ArrayList<Place> = arrayListOf()
    var selectedFacilities: ArrayList<Facility> = arrayListOf()
    // Passed to OtherApartmentsAdapter in onViewCreated as the data for the horizontal list of
    // other apartments.
    var apartmentsLight: ArrayList<ApartmentLight> = arrayListOf()
    // Set to true when the booking enters the ended-slider state, either because the status is 10
    // or because the start point passed while a pin code exists. After that, setTime only updates
    // texts and checks for expiry.
    var isActivatedAlready = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to happen here, before viewModelFactory is used on the next line.
        App.component.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(ApartmentViewModel::class.java)
        // The apartment arrives as a JSON string under APARTMENT. If that key is missing,
        // getString returns null, Gson.fromJson returns null for a null string, and apartment
        // stays null.
        if (arguments != null) {
            apartment = Gson().fromJson(requireArguments().getString(APARTMENT), ApartmentApp::class.java)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bookingMiniLayout looks the view up through view?, so this is a no-op if the lookup
        // finds nothing.
        bookingMiniLayout?.visible()
        // Slides are made transparent rather than gone, so they keep their space until showSlides
        // sets alpha back to 1.
        hideSlides()

        (activity as MapsActivity).removeCallbackApartmentBooking()
        (activity as MapsActivity).addCallbackApartmentMiniBooking()

        // The state methods make this visible again; until one runs, the full slide row stays
        // hidden.
        slide_layout.gone()

        // help, support and support_btn all open the same complaint screen on the activity.
        help.setOnClickListener {
            (activity as MapsActivity).openComplain()
        }

        support.setOnClickListener {
            (activity as MapsActivity).openComplain()
        }

        support_btn.setOnClickListener {
            (activity as MapsActivity).openComplain()
        }

        // The second argument is 1 for the no-refund button and 0 for the refund button. A null
        // apartment sends -1 as the order id.
        cancel_book_btn_without_refund.setOnClickListener {
            (activity as MapsActivity).openDialogCancelReservation(apartment?.orderId ?: -1, 1)
        }

        cancel_book_btn_with_refund.setOnClickListener {
            (activity as MapsActivity).openDialogCancelReservation(apartment?.orderId ?: -1, 0)
        }

        // Does nothing when apartment is null; otherwise FixFlawsActivity receives the order id
        // under the "ORDER_ID" extra.
        fix.setOnClickListener {
            apartment?.let {
                val orderId = it.orderId
                val intent = Intent(context, FixFlawsActivity::class.java)
                intent.putExtra("ORDER_ID", orderId)
                startActivity(intent)
            }
        }
        // A local val is needed because apartment is a mutable property that setTime can replace,
        // so Kotlin will not smart-cast it to non-null.
        val bookedApartment = apartment
        if (bookedApartment != null) {
            extend.setOnClickListener(OpenProlongationListener(bookedApartment, this))

            // Replaced a few lines below by apartmentName; the address is shown in
            // address_apartment_tv instead.
            title_apartment_tv.text = bookedApartment.fullAddress
            // Both layouts stay hidden until setSliderToEnded makes them visible.
            actions_btn_layout.gone()
            remaining_time_layout.gone()
            favorite_chb.isChecked = apartment?.isFavorite ?: false
            favorite_chb.setOnCheckedChangeListener(FavoriteCheckListener(bookedApartment, this))


            // The pattern has no zone, so parsing uses the device's default time zone. A start or
            // end time that does not match it makes parse throw ParseException and stops
            // onViewCreated.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

            val startMillis = format.parse(bookedApartment.timeStartOrder)!!.time
            val endMillis =  format.parse(bookedApartment.timeEndOrder)!!.time

            // The day prints without a leading zero, followed by the full month name in the
            // Russian locale. The header shows start and end joined by " - ".
            val sdf = SimpleDateFormat("d MMMM", Locale("ru"))
            val dateStringInit = sdf.format(Date(startMillis))
            val dateStringEnd = sdf.format(Date(endMillis))

            booking_date_tv.text = "$dateStringInit - $dateStringEnd"

            title_apartment_tv.text = bookedApartment.apartmentName
            title_apartment_booking.text = bookedApartment.apartmentName

            // Only the first metro entry is shown. With no metro entries, both metro texts are
            // cleared.
            if (!bookedApartment.metroName.isNullOrEmpty()) {
                metro_tv.text = bookedApartment.metroName[0].name
                metro_tv_mini_booking.text = bookedApartment.metroName[0].name
            } else {
                metro_tv.text = ""
                metro_tv_mini_booking.text = ""
            }
            // The icon is loaded into the full and the mini layout; loadImage skips an empty icon
            // URL.
            if (bookedApartment.metroName.isNotEmpty()) {
                loadImage(bookedApartment.metroName[0].icon, metro_icon)
                loadImage(bookedApartment.metroName[0].icon, metro_icon_)
            }

            // The first image serves as the cover; with no images, the cover view keeps its layout
            // default.
            if (bookedApartment.images.isNotEmpty()) {
                loadImage(bookedApartment.images[0], apartment_booking_image)
            }

            // Minutes are truncated, not rounded: a distanceToMetro of 7.9 shows as "(7" followed
            // by the min string and ")".
            distance_to_metro_tv.text = "(${bookedApartment.distanceToMetro.toInt()}" + resources.getString(R.string.min) + ")"
            // The public-transport distance becomes visible only when it is above 0; otherwise the
            // view keeps its layout visibility.
            if (bookedApartment.distanceToMetroPublic > 0) {
                distance_to_metro_tv_public.visible()
                distance_to_metro_tv_public.text = "(${bookedApartment.distanceToMetroPublic.toInt()}" + resources.getString(R.string.min) + ")"
            }
            address_apartment_tv.text = bookedApartment.fullAddress
            address_apartment_tv_mini_booking.text = bookedApartment.fullAddress

            // Current time is taken from the apartment model, not the device clock. The start is
            // converted with DateUtils.convertToMoscowStart, separately from the SimpleDateFormat
            // parsing above.
            val currentTimeMillis = DateUtils.getMillis(bookedApartment.currentTime)
            val startOrderTime = DateUtils.convertToMoscowStart(bookedApartment.timeStartOrder).time
            val resultTime = DateUtils.timeInString(requireContext(), currentTimeMillis, startOrderTime)
            // The same string comparison appears in setTime; both places must change together if
            // timeInString's zero text changes.
            if (resultTime == "0 минут") {
                send_in_desc_tv.text = "Мы вышлем информацию"
                send_in_tv.text = "в ближайшее время"
            } else {
                send_in_desc_tv.text = "Мы вышлем информацию через:"
                send_in_tv.text = resultTime
            }


            frontDoor_tv.text = bookedApartment.frontDoor.toString()
            floor_tv.text = bookedApartment.floor.toString()
            flatnum_tv.text = bookedApartment.flatNum.toString()
            intercom_tv.text = bookedApartment.intercom
            portalcode_tv.text = bookedApartment.portalCode
            // The pin is inserted into a string resource, and info_rv below uses the same
            // formatting.
            pincode_tv.text = resources.getString(R.string.apartment_pincode, bookedApartment.apartmentPinCode)
            book_number.text = "№${bookedApartment.orderId}"
            wifiText.text = bookedApartment.wifi
            wifiPasswordText.text = bookedApartment.wifiPassword

            // The empty lambda makes taps on the photos do nothing.
            val pagerAdapter = ApartmentPhotosPagerAdapter(requireContext(), bookedApartment.images, picasso) {}
            vp_apartment_photos.adapter = pagerAdapter

            val people = Parameter()
            // The word form is picked from the count's last digit: 1 gives "гость", 2 to 4 give
            // "гостя", anything else keeps "гостей". For example, 21 gives "гость", while 11 to 14
            // stay "гостей". A name that is not an Int keeps the default form.
            val intPeopleCount: Any = bookedApartment.peopleName.name.intOrString()
            var peopleCountString = "гостей"
            if (intPeopleCount is Int) {
                when (pluralDigit(intPeopleCount)) {
                    1 -> {
                        peopleCountString = "гость"
                    }

                    2, 3, 4 -> {
                        peopleCountString = "гостя"
                    }
                }
            }
            people.name = (bookedApartment.peopleName.name + " " + peopleCountString)
            people.image = (bookedApartment.peopleName.icon)

            // Beds get a fixed suffix with no plural rule, unlike guests, rooms and toilets.
            val beds = Parameter()
            beds.name = (bookedApartment.bedsName.name + " местная кровать")
            beds.image = (bookedApartment.bedsName.icon)

            // Same last-digit rule, but the number is put into the text. For example, 3 gives "3
            // комнаты" and 5 gives "5 комнат". A non-Int name is shown as it is.
            val intRoomCount: Any = bookedApartment.roomName.name.intOrString()
            val roomCountString: String
            if (intRoomCount is Int) {
                roomCountString = when (pluralDigit(intRoomCount)) {
                    1 -> {
                        "$intRoomCount комната"
                    }
                    2, 3, 4 -> {
                        "$intRoomCount комнаты"
                    }
                    else -> {
                        "$intRoomCount комнат"
                    }
                }
            } else {
                roomCountString = intRoomCount.toString()
            }

            val room = Parameter()
            room.name = (roomCountString)
            room.image = (bookedApartment.roomName.icon)

            val bathroom = Parameter()

            // Same last-digit rule for toilets: 1 gives "уборная", 2 to 4 give "уборные", and
            // anything else or a non-Int name gives "уборных". The name is put in front, so 2
            // gives "2 уборные".
            val intBathroomCount = bookedApartment.bathroomName.name.intOrString()
            var bathCountString = "уборных"
            if (intBathroomCount is Int) {
                bathCountString = when (pluralDigit(intBathroomCount)) {
                    1 -> "уборная"
                    2, 3, 4 -> "уборные"
                    else -> "уборных"
                }
            }
            bathroom.name = (bookedApartment.bathroomName.name + " " + bathCountString)
            bathroom.image = (bookedApartment.bathroomName.icon)
            // Flexbox lays the parameter chips in rows from the left and wraps them when a row is
            // full.
            val layoutManager = FlexboxLayoutManager(context)
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.justifyContent = JustifyContent.FLEX_START

            rv_parameters.layoutManager = layoutManager
            // This order, guests, beds, rooms, toilets, is the order the chips appear in.
            val parameters = arrayListOf(people, beds, room, bathroom)
            rv_parameters.adapter =
                ParametersApartmentAdapter(parameters, requireContext(), picasso)

            adapterFacilities = FacilitiesAdapter(
                context, bookedApartment.furnitureNames,
                picasso, null
            )
            rv_facilities.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            rv_facilities.adapter =
                adapterFacilities
            // suppressLayout stops the RecyclerView from laying out and scrolling its children, so
            // the list stays at whatever height setHeightRvFacilities gives it.
            rv_facilities.suppressLayout(true)

            // With four or more facilities the list is clipped to 126dp and showAllFacilities
            // expands it. With 0 to 3, the button is hidden and the list wraps its content. For
            // example, 5 facilities start at 126dp with the button shown.
            var heightDevElements = dpToPx(126F, requireContext()).toInt()
            when (bookedApartment.furnitureNames.size) {
                0, 1, 2, 3 -> {
                    showAllFacilities.gone()
                    heightDevElements = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            setHeightRvFacilities(heightDevElements)
            // Expansion is one-way; once tapped, the button is gone and there is no collapse.
            showAllFacilities.setOnClickListener {
                showAllFacilities.gone()
                setHeightRvFacilities(ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            val adapterRules =
                RulesApartmentAdapter(context, bookedApartment.ruleHouseNames, picasso)
            // Three columns, so four or more rules need at least two rows. That is where the 140dp
            // clip below applies.
            rv_rules.layoutManager = GridLayoutManager(requireContext(), 3)

            rv_rules.adapter = adapterRules
            rv_rules.suppressLayout(true)
            // Same scheme as facilities: 0 to 3 rules wrap their content and hide showAllRules,
            // while more rules start at 140dp.
            var heightRulesElements = dpToPx(140F, requireContext()).toInt()
            when (bookedApartment.ruleHouseNames.size) {
                0, 1, 2, 3 -> {
                    showAllRules.gone()
                    heightRulesElements = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            setHeightRvRules(heightRulesElements)
            showAllRules.setOnClickListener {
                showAllRules.gone()
                setHeightRvRules(ViewGroup.LayoutParams.WRAP_CONTENT)
            }


            // Favourite toggles go to the activity's setFavorite, the second lambda opens the
            // registration dialog, and this fragment is passed as the OnApartmentClickListener.
            val adapterOtherApartments =
                OtherApartmentsAdapter(
                    apartmentsLight,
                    requireContext(),
                    picasso, this,
                    preferencesManager, { id, isFavorite ->
                        (activity as MapsActivity).setFavorite(id, isFavorite)
                    }, {
                        (activity as MapsActivity).openDialogRegister()
                    })
            rv_other.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

            rv_other.adapter = adapterOtherApartments

            // Repeats the door, floor, flat, intercom and code values shown in the single text
            // views, as label and value pairs for info_rv.
            val details = ArrayList<OrderApartmentInfoModel>()
            details.add(OrderApartmentInfoModel("Подъезд: ", bookedApartment.frontDoor.toString()))
            details.add(OrderApartmentInfoModel("Этаж: ", bookedApartment.floor.toString()))
            details.add(OrderApartmentInfoModel("Квартира: ", bookedApartment.flatNum.toString()))
            details.add(OrderApartmentInfoModel("Домофон: ", bookedApartment.intercom))
            details.add(OrderApartmentInfoModel("Код тамбура: ", bookedApartment.portalCode))
            details.add(OrderApartmentInfoModel("Код для двери: ",
                resources.getString(R.string.apartment_pincode, bookedApartment.apartmentPinCode)))

            val infoLayoutManager = FlexboxLayoutManager(context)
            infoLayoutManager.flexDirection = FlexDirection.ROW
            infoLayoutManager.justifyContent = JustifyContent.FLEX_START

            info_rv.layoutManager = infoLayoutManager
            info_rv.adapter =
                OrderApartmentInfoAdapter(
                    details,
                    requireContext()
                )
            // The bookedApartment listeners are attached only while the fragment has a context.
            context?.let {
                slide_apartment.onSlideCompleteListener = SlideCompleteListener(this)
                slide_apartment_mini.onSlideCompleteListener = MiniSlideCompleteListener(this)
            }

            // Status 10 means the order is already in progress
            if (bookedApartment.orderStatus != 10) {
                // Both checks compare the current time against a point 1,800,000 ms, that is 30
                // minutes, after the order start.
                if (DateUtils.isLess30Minutes(currentTimeMillis, startOrderTime + 1800000L)) {
                    // With no pin code yet, the activity's reservation30MinTimer is started
                    // instead of changing the layout.
                    if (bookedApartment.apartmentPinCode.isNotEmpty()) {
                        if (DateUtils.isStarted(currentTimeMillis, startOrderTime + 1800000L)) {
                            isActivatedAlready = true
                            setSliderToEnded()
                        } else {
                            setStateNotActivated()
                        }
                    } else {
                        (activity as MapsActivity).reservation30MinTimer()
                    }
                } else if (DateUtils.isLess7Days(currentTimeMillis, startOrderTime)) {
                    setStateLessWeek()
                }

            } else {
                // An order in progress goes straight to the ended-slider state, and setTime will
                // not change the state again.
                isActivatedAlready = true
                setSliderToEnded()
            }
        }
    }

    // The cast requires rv_facilities to sit directly in a LinearLayout; height is a pixel value
    // or WRAP_CONTENT. requestLayout makes the new height take effect.
    private fun setHeightRvFacilities(height: Int) {
        val layoutParams = rv_facilities.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = height
        rv_facilities.layoutParams = layoutParams
        rv_facilities.requestLayout()
    }

    // Same as setHeightRvFacilities, for the rules grid, with the same LinearLayout parent
    // requirement.
    private fun setHeightRvRules(height: Int) {
        val layoutParams = rv_rules.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = height
        rv_rules.layoutParams = layoutParams
        rv_rules.requestLayout()
    }

    override fun onApartmentClick(apartment: ApartmentApp) {

    }

    override fun onApartmentClickMarker(apartment: ApartmentApp) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    // Reservation handlers are removed before the request and again on success. After a failure
    // the handlers stay removed, the booking stays open and an error is shown.
    // A missing apartment sends order id 0.
    fun closeOrder() {
        (activity as MapsActivity).removeReservationHandlers()
        viewModel.closeOrder(
            apartment?.orderId ?: 0,
            {
                (activity as MapsActivity).removeReservationHandlers()
                (activity as MapsActivity).finishBook()
            },
            {
                showErrorToast(getString(R.string.unknown_error))
            })
    }

    override fun onResume() {
        super.onResume()
    }

    // The first request reads only from Picasso's cache (NetworkPolicy.OFFLINE). On a miss,
    // onError retries the same URL with the network allowed, and LoadImageErrorCallback receives a
    // second failure. An empty URL returns at once and leaves the view unchanged.
    private fun loadImage(imageUrl: String, view: ImageView) {
        if (imageUrl.isEmpty()) {
            return
        }
        // fit() scales the image to the ImageView's measured size, which keeps large photos from
        // being decoded at full resolution.
        picasso.load(imageUrl)
            .fit()
            .networkPolicy(NetworkPolicy.OFFLINE)
            .into(view, object : Callback {
                override fun onSuccess() {

                }

                override fun onError() {
                    picasso.load(imageUrl)
                        .fit()
                        .into(view, LoadImageErrorCallback())
                }

            })
    }

    // Same cache-then-network sequence as loadImage, but without fit(), so the popup image loads
    // at its own size. Failures end in LoadPopupImageErrorCallback.
    private fun loadPopupImage(imageUrl: String, view: ImageView) {
        if (imageUrl.isEmpty()) {
            return
        }
        picasso.load(imageUrl)
            .networkPolicy(NetworkPolicy.OFFLINE)
            .into(view, object : Callback {
                override fun onSuccess() {
                }

                override fun onError() {
                    picasso.load(imageUrl)
                        .into(view, LoadPopupImageErrorCallback())
                }

            })
    }

    // Takes its times from the caller, rather than from the apartment as onViewCreated does, and
    // repeats onViewCreated's state choice for the current moment. It also handles two things only
    // this path does: closing an expired order and the first-entry welcome.
    @SuppressLint("SetTextI18n")
    fun setTime(currentTimeMillis: Long, startOrderTimeMillis: Long, endOrderTimeMillis: Long, reservationApp: ReservationApp) {
        // Returns when the fragment has no view yet or any longer, since the synthetic references
        // below need one.
        if (view?.findViewById<TextView>(R.id.send_in_tv) == null) {
            return
        }
        val time = DateUtils.timeInString(requireContext(), currentTimeMillis, startOrderTimeMillis)
        if(time == "0 минут") {
            send_in_desc_tv.text = "Мы вышлем информацию"
            send_in_tv.text = "в ближайшее время"
        } else {
            send_in_desc_tv.text = "Мы вышлем информацию через:"
            send_in_tv.text = time
        }


        // When timeInEndString returns an empty text, closeOrder runs and no state change follows.
        val remainingTime = DateUtils.timeInEndString(currentTimeMillis, endOrderTimeMillis)

        time_remaining_tv.text = remainingTime

        if(remainingTime.isEmpty()) {
            closeOrder()
            return
        }

        // After activation, only the texts above and the expiry check are updated on later calls.
        if (isActivatedAlready) {
            return
        }
        // The reservation's apartment replaces the field before any status or state check, so the
        // popups in setSliderToEnded read the newest data.
        apartment = reservationApp.apartment

        // Status 10 means the order is already in progress
        if ((apartment?.orderStatus ?: 3) == 10) {

            return
        }

        // 1,800,000 ms is 30 minutes after the start, the same point onViewCreated uses.
        val targetTimestamp = startOrderTimeMillis + 1800000L

        if (DateUtils.isLess30Minutes(currentTimeMillis, targetTimestamp)) {
            // The pin is read from reservationApp, not from the apartment model.
            if (reservationApp.apartmentPinCode.isNotEmpty()) {
                if (DateUtils.isStarted(currentTimeMillis, targetTimestamp)) {
                    isActivatedAlready = true
                    // A null apartment gives -1, and -1 is both looked up and, if absent, stored.
                    if (!preferencesManager.ordersList.contains(apartment?.orderId ?: -1)) {
                        (activity as MapsActivity).openWelcome()
                        val orderId = apartment?.orderId ?: -1
                        // An id of 0 opens the welcome screen but is never saved, so the list
                        // never records it.
                        if (orderId != 0) {
                            // The list is read, extended and assigned back, so that the
                            // preferences setter runs with the new contents.
                            val ordersList = preferencesManager.ordersList
                            ordersList.add(orderId)
                            preferencesManager.ordersList = ordersList
                        }
                    }
                    setSliderToEnded()
                } else {
                    setStateNotActivated()
                }
            } else {
                (activity as MapsActivity).reservation30MinTimer()
            }
        } else if(DateUtils.isLess7Days(currentTimeMillis, startOrderTimeMillis)) {
            setStateLessWeek()
        } else {
            (activity as MapsActivity).removeCallbackApartmentBooking()
            (activity as MapsActivity).addCallbackApartmentMiniBooking()
            (activity as MapsActivity).findViewById<FrameLayout>(R.id.bottom_sheet_apartment_booking).post {
                (activity as MapsActivity).sheetBehaviorApartmentBooking.isHideable = true
                (activity as MapsActivity).sheetBehaviorApartmentBooking.peekHeight =
                    dpToPx(400f, requireContext()).toInt()
                (activity as MapsActivity).sheetBehaviorApartmentBooking.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    // The dialog closes on an outside touch or through DismissBluetoothDialogListener. The
    // round_corners_white background gives the window its rounded shape.
    fun showBluetoothDialog(message: String, bluetoothButton: View) {
        // Inflated with a null root, so the dialog supplies the parent. The message and button are
        // wired before show.
        val dialogView = (this.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.apartment_bluetooth_unlock, null)

        val builder = AlertDialog.Builder(requireContext()).setView(dialogView)
        val dialogText: TextView = dialogView.findViewById(R.id.bluetooth_dialog_text)
        val dialogButton: Button = dialogView.findViewById(R.id.bluetooth_dialog_button)
        dialogText.text = message

        // show() both builds and displays the dialog. The button listener is attached afterwards,
        // because it needs the AlertDialog instance that show returns.
        val alertDialog: AlertDialog = builder.show()
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.window?.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.round_corners_white))

        dialogButton.setOnClickListener(DismissBluetoothDialogListener(alertDialog))
    }

    private fun setStateNotActivated() {
        (activity as MapsActivity).removeCallbackApartmentBookingMini()
        (activity as MapsActivity).addCallbackApartmentBooking()
        (apartment_mini_booking.layoutParams as FrameLayout.LayoutParams).height =
            dpToPx(450f, requireContext()).toInt()
        (activity as MapsActivity).changeHeightApartmentsBooking(450f, -1f)

        (activity as MapsActivity).bookState = MapsActivity.BOOKED_NOT_ENTERED

        // Both cancel buttons and the support button are hidden here. setSliderToEnded relies on
        // this to undo setStateLessWeek's visible no-refund button.
        cancel_book_btn_with_refund.gone()
        cancel_book_btn_without_refund.gone()
        support_btn.gone()
        slide_layout_mini.visible()
        slide_layout.visible()
        info_rv.visible()
        help.visible()
        lock_controls_container_mini.visible()
        open_door_container_mini.visible()
        close_door_container_mini.visible()
        // Both help separators get a 20dp top margin; setSliderToEnded later widens help_line2 to
        // 180dp.
        remaining_info_layout.gone()
        help_line.updateLayoutParams<LinearLayout.LayoutParams> {
            setMargins(0, dpToPx(20f, requireContext()).toInt(), 0, 0)
        }
        help_line2.updateLayoutParams<LinearLayout.LayoutParams> {
            setMargins(0, dpToPx(20f, requireContext()).toInt(), 0, 0)
        }

        // The door listeners are attached only here; setSliderToEnded calls this method, which is
        // how the ended state also gets working door buttons.
        open_door_button_mini.setOnClickListener(OpenDoorMiniClickListener(this))

        open_door_button.setOnClickListener(OpenDoorClickListener(this))

        close_door_button.setOnClickListener(CloseDoorClickListener(this))
        close_door_button_mini.setOnClickListener(CloseDoorMiniClickListener(this))


        (activity as MapsActivity).findViewById<FrameLayout>(R.id.bottom_sheet_apartment_booking).post {
            (activity as MapsActivity).sheetBehaviorApartmentBooking.isHideable = true
            (activity as MapsActivity).sheetBehaviorApartmentBooking.peekHeight =
                dpToPx(450f, requireContext()).toInt()
            (activity as MapsActivity).sheetBehaviorApartmentBooking.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    private fun setStateLessWeek() {
        (activity as MapsActivity).removeCallbackApartmentBooking()
        (activity as MapsActivity).addCallbackApartmentMiniBooking()
        // Before the booking starts, only cancellation without a refund is offered.
        cancel_book_btn_with_refund.gone()
        cancel_book_btn_without_refund.visible()

        (apartment_mini_booking.layoutParams as FrameLayout.LayoutParams).height =
            dpToPx(400f, requireContext()).toInt()

        (activity as MapsActivity).changeHeightApartmentsBooking(400f, 400f)

        // The sheet peek is set to 400dp inside a post, so it runs after the sheet's current
        // layout pass.
        help.visible()
        help_line.updateLayoutParams<LinearLayout.LayoutParams> {
            setMargins(0, dpToPx(20f, requireContext()).toInt(), 0, 0)
        }
        help_line2.updateLayoutParams<LinearLayout.LayoutParams> {
            setMargins(0, dpToPx(20f, requireContext()).toInt(), 0, 0)
        }

        val display: Display = requireActivity().windowManager.getDefaultDisplay()
        val size = Point()
        display.getSize(size)
        val height = size.y

        (activity as MapsActivity).findViewById<FrameLayout>(R.id.bottom_sheet_apartment_booking).post {
            (activity as MapsActivity).sheetBehaviorApartmentBooking.isHideable = true
            (activity as MapsActivity).sheetBehaviorApartmentBooking.peekHeight =
                dpToPx(400f, requireContext()).toInt()
            (activity as MapsActivity).sheetBehaviorApartmentBooking.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    // Each part is shown only when it has content, so a comment with no photo shows text only, and
    // a photo with no comment shows the image only.
    private fun showPopup(comment: String?, photoUrl: String?, infoLayout: View) {
        val dialogView = (this.context
            ?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.popup_layout, null)

        val builder = AlertDialog.Builder(requireContext()).setView(dialogView)

        val commentContainer: LinearLayout = dialogView.findViewById(R.id.commentTextContainer)
        val commentTextView: TextView = dialogView.findViewById(R.id.commentText)
        val commentImageView: ImageView = dialogView.findViewById(R.id.commentImage)
        val closeButton: ImageButton = dialogView.findViewById(R.id.closePopup)

        if (!comment.isNullOrEmpty()) {
            commentTextView.text = comment
            commentContainer.visible()
        } else {
            commentContainer.visibility = View.GONE
        }

        // The image is loaded cache-first through loadPopupImage, at its own size rather than
        // fitted.
        if (!photoUrl.isNullOrEmpty()) {
            loadPopupImage(photoUrl, commentImageView)
            commentImageView.visible()
        } else {
            commentImageView.visibility = View.GONE
        }

        // An outside touch or the close button dismisses the popup; the rounded background is
        // applied after show, once the window exists.
        val alertDialog = builder.show()
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.window?.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.round_corners_white))

        // DismissPopupListener receives the dialog instance that show returned.
        closeButton.setOnClickListener(DismissPopupListener(alertDialog))
    }

    // Calls setStateLessWeek and setStateNotActivated first, then overrides their values. Heights
    // end at 440dp, the sheet is expanded rather than collapsed, and the mini callbacks are
    // swapped back for the full ones. Door listeners and the hidden cancel buttons come from
    // setStateNotActivated.
    fun setSliderToEnded() {
        setStateLessWeek()

        setStateNotActivated()
        (activity as MapsActivity).removeCallbackApartmentBookingMini()
        (activity as MapsActivity).addCallbackApartmentBooking()

        (apartment_mini_booking.layoutParams as FrameLayout.LayoutParams).height =
            dpToPx(440f, requireContext()).toInt()
        (activity as MapsActivity).changeHeightApartmentsBooking(440f, -1f)

        // The action buttons and remaining-time row become visible only in this state.
        actions_btn_layout.visible()
        remaining_time_layout.visible()

        // help_line2 gets a 180dp top margin here, against 20dp in the other states; help_line
        // keeps 20dp.
        help_line2.updateLayoutParams<LinearLayout.LayoutParams> {
            setMargins(0, dpToPx(180f, requireContext()).toInt(), 0, 0)
        }

        help.gone()
        help_line.updateLayoutParams<LinearLayout.LayoutParams> {
            setMargins(0, dpToPx(20f, requireContext()).toInt(), 0, 0)
        }
        slide_apartment_mini.visible()
        slide_apartment.visible()
        slide_layout.visible()
        slide_layout_mini.visible()

        // clipToOutline clips the children to each view's background outline, for example rounded
        // corners from the drawable.
        domophoneView.clipToOutline = true
        tamburView.clipToOutline = true
        codeView.clipToOutline = true

        val domophoneCommentText = apartment?.commentDomophone
        val domophonePhoto = apartment?.imageDomophone
        // The info icon and click handler are set up when either the comment or the photo is
        // present. Nulls are passed as empty strings, and showPopup treats those as absent.
        if (!(domophoneCommentText.isNullOrEmpty() && domophonePhoto.isNullOrEmpty())) {
            infoIconDom.visible()
            domophoneComment.setOnClickListener {
                showPopup(
                    domophoneCommentText ?: "",
                    domophonePhoto ?: "",
                    domophoneComment
                )
            }
        }

        // Same rule for the lock hint; with neither a comment nor a photo, infoIconLock keeps its
        // layout visibility and no listener is set.
        val lockCommentText = apartment?.commentLock
        val lockPhoto = apartment?.imageLock
        if (!(lockCommentText.isNullOrEmpty() && lockPhoto.isNullOrEmpty())) {
            infoIconLock.visible()
            lockComment.setOnClickListener {
                showPopup(
                    lockCommentText ?: "",
                    lockPhoto ?: "",
                    lockComment
                )
            }
        }

        // Same rule for the vestibule hint.
        val tamburCommentText = apartment?.commentTambur
        val tamburPhoto = apartment?.imageTambur
        if (!(tamburCommentText.isNullOrEmpty() && tamburPhoto.isNullOrEmpty())) {
            infoIconTambur.visible()
            tamburComment.setOnClickListener {
                showPopup(
                    tamburCommentText ?: "",
                    tamburPhoto ?: "",
                    tamburComment
                )
            }
        }

        (activity as MapsActivity).findViewById<FrameLayout>(R.id.bottom_sheet_apartment_booking).post {
            (activity as MapsActivity).sheetBehaviorApartmentBooking.isHideable = true
            (activity as MapsActivity).sheetBehaviorApartmentBooking.peekHeight =
                dpToPx(440f, requireContext()).toInt()
            (activity as MapsActivity).sheetBehaviorApartmentBooking.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // Both sliders turn red, are relabelled to finish_book and are reset, so the next
        // completed slide goes to the listeners attached in onViewCreated.
        slide_apartment.iconColor = ContextCompat.getColor(requireContext(), R.color.colorRed)
        slide_apartment.text = resources.getString(R.string.finish_book)
        slide_apartment.resetSlider()

        slide_apartment_mini.iconColor = ContextCompat.getColor(requireContext(), R.color.colorRed)
        slide_apartment_mini.text = resources.getString(R.string.finish_book)
        slide_apartment_mini.resetSlider()
    }

    // Uses alpha rather than visibility, so the slide layouts keep their space and still receive
    // touches. The safe calls make this a no-op when the view is null.
    fun hideSlides() {
        slide_layout?.alpha = 0f
        slide_layout_mini?.alpha = 0f
    }

    // Reverses hideSlides by setting both slide layouts back to full opacity.
    fun showSlides() {
        slide_layout?.alpha = 1f
        slide_layout_mini?.alpha = 1f
    }

    // Looked up on every read, so the result is null when the fragment has no view.
    val bookedLayout : View? get() = view?.findViewById<ConstraintLayout>(R.id.apartment_booked_layout)

    val slideLayout : View? get() = view?.findViewById<FrameLayout>(R.id.slide_layout)

    // Read by onViewCreated to show the mini layout, and returns null when no view exists.
    val bookingMiniLayout : View? get() = view?.findViewById<ConstraintLayout>(R.id.apartment_mini_booking)

    companion object {
        // Argument key under which the caller stores the apartment as Gson JSON; onCreate reads
        // the same key.
        const val APARTMENT = "APARTMENT"
    }
}
