/*
 * Shows a booking panel for one apartment taken from the fragment arguments, with its title,
 * address, first image and a horizontal day calendar. Each resume shows a progress view and asks
 * the view model for the apartment's calendar, then builds a fresh DatesBookingAdapter that
 * reports selection changes back through onDaysChanged. Once at least two days are picked,
 * onDaysChanged requests the price for the period and only then enables the book button, whose
 * label then includes the price. Pressing the button opens registration unless moderation has
 * succeeded; otherwise it creates a reservation and passes the returned id to the host activity's
 * contract screen.
 */
package com.velberio.presentation.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velberio.App
import com.velberio.R
import com.velberio.common.PreferencesManager
import com.velberio.common.gone
import com.velberio.common.visible
import com.velberio.data.api.PriceByPeriodRequest
import com.velberio.data.api.wrapper.response.MODERATION_SUCCESS
import com.velberio.data.app.ApartmentApp
import com.velberio.data.model.DateModel
import com.velberio.domain.ApartmentViewModel
import com.velberio.presentation.activity.MapsActivity
import com.velberio.presentation.adapter.DatesBookingAdapter
import com.velberio.presentation.interfaces.OnBookingDaysChangeListener
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import me.grantland.widget.AutofitTextView

class BookingFragment : BaseFragment(), OnBookingDaysChangeListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Built in onCreate from the injected factory, so it is scoped to this fragment and survives
     * configuration changes together with it.
     */
    private lateinit var viewModel: ApartmentViewModel

    @Inject
    lateinit var picasso: Picasso

    @Inject
    lateinit var preferencesManager: PreferencesManager

    val busyDates = arrayListOf<String>()

    /**
     * Read from the APARTMENT argument in onCreate; stays null when the fragment has no arguments
     * bundle.
     */
    var apartment: ApartmentApp? = null

    /**
     * Assigned only when the calendar request succeeds in onResume, so the click handlers check
     * isInitialized before using it.
     */
    lateinit var adapterDatesBooking: DatesBookingAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_booking
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before the ViewModelProvider line, because viewModelFactory is
        // lateinit and would throw if read earlier.
        App.component.inject(this)
        viewModel = ViewModelProvider(this, viewModelFactory).get(ApartmentViewModel::class.java)

        arguments?.let {
            apartment = it.getSerializable(APARTMENT) as ApartmentApp
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
       super.onViewCreated(view, savedInstanceState)

        // The host is assumed to be MapsActivity; the cast throws if the fragment is placed in any
        // other activity.
        view.findViewById<ImageView>(R.id.btn_close).setOnClickListener { (activity as MapsActivity).closeBooking() }

        // The click handlers and header text are set up only while the fragment is attached to a
        // context.
        if (context != null) {
            // Clears the picked days, scrolls back to the first day and puts the book button back
            // in its inactive look and label. onResume replaces this listener with an equivalent
            // one after the calendar loads.
            view.findViewById<TextView>(R.id.reset_calendar).setOnClickListener {
                if (::adapterDatesBooking.isInitialized)
                    adapterDatesBooking.reset()

                view.findViewById<RecyclerView>(R.id.rv_calendar).smoothScrollToPosition(0)
                view.findViewById<RelativeLayout>(R.id.booking_btn).background = context?.getDrawable(R.drawable.round_corners_violet_light_btn)
                view.findViewById<RelativeLayout>(R.id.booking_btn).isClickable = false
                view.findViewById<AutofitTextView>(R.id.booking_btn_text).text = context?.getString(R.string.book)
            }

            view.findViewById<RelativeLayout>(R.id.booking_btn).setOnClickListener {
                // Booking goes ahead only when the moderation status is MODERATION_SUCCESS. Any
                // other value opens the registration dialog instead.
                if (preferencesManager.moderationStatus != MODERATION_SUCCESS){
                    (activity as MapsActivity).openDialogRegister()
                } else {
                    val currentApartment = apartment
                    // Without an apartment or a loaded calendar, the press does nothing.
                    if (currentApartment != null && ::adapterDatesBooking.isInitialized) {
                        // On success the booking panel is closed first and the contract screen is
                        // then opened with the returned id; an error text is shown as a long
                        // toast.
                        viewModel.createReservation(currentApartment.id, adapterDatesBooking.getSelectedDates(), {id ->
                            (activity as MapsActivity).closeBooking()
                            (activity as MapsActivity).openContract(id)
                        }, { error ->
                            Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
                        })
                    }
                }
            }

            // btn inactive by default
            view.findViewById<RelativeLayout>(R.id.booking_btn).isClickable = false
            view.findViewById<TextView>(R.id.booking_address).text = apartment?.fullAddress ?: ""
            view.findViewById<TextView>(R.id.booking_title).text = apartment?.apartmentName ?: "Название отсутствует"
            val listUrl = apartment?.images
            // Only the first image is shown; an empty or null list leaves the image view
            // untouched.
            if (listUrl != null && listUrl.isNotEmpty()){
                loadImage(listUrl[0], view.findViewById(R.id.booking_imageview))
            }
        }
    }

    /**
     * An empty URL returns at once, so Picasso is never asked to load it.
     */
    private fun loadImage(imageUrl: String, view: ImageView){
        if (imageUrl.isEmpty()) return

        // try the offline cache first, then fall back to the network
        picasso.load(imageUrl)
            .fit()
            .networkPolicy(NetworkPolicy.OFFLINE).into(view, object : Callback {
                override fun onSuccess() {}

                override fun onError() {
                    // The cached copy was missing, so the same URL is loaded again with the
                    // default network policy; a second failure is only logged.
                    picasso.load(imageUrl)
                        .fit()
                        .into(view, object : Callback {
                            override fun onSuccess() {}

                            override fun onError() {
                                Log.v("Picasso", "Could not fetch image")
                            }
                        })
                }
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The progress view stays visible until one of the two calendar callbacks hides it.
        view?.findViewById<FrameLayout>(R.id.progress_view)?.visible()
        observeViewModel(viewModel)

        val apartment = apartment
        if (apartment != null) {
            viewModel.getCalendarApartment(
                apartment.id,
                {
                    view?.findViewById<FrameLayout>(R.id.progress_view)?.gone()
                    // A new adapter is built on every resume, so any earlier selection is dropped
                    // and the button has to be reset to match.
                    adapterDatesBooking = DatesBookingAdapter(context, it, preferencesManager, this)
                    requireView().findViewById<RecyclerView>(R.id.rv_calendar).layoutManager =
                        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.rv_calendar).adapter = adapterDatesBooking
                    // The new calendar has nothing picked, so the book button goes back to its start.
                    onDaysChanged(0, null, null)

                    // onResume can run many times, and clearing first keeps scroll listeners from
                    // stacking on the same RecyclerView.
                    requireView().findViewById<RecyclerView>(R.id.rv_calendar).clearOnScrollListeners()
                    requireView().findViewById<RecyclerView>(R.id.rv_calendar).addOnScrollListener(object :
                        RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)

                            // The header month comes from the first fully visible cell, on the
                            // basis that cell n is today plus n days. For example, position 40
                            // yields the date 40 days from now.
                            val lm = recyclerView.layoutManager as LinearLayoutManager
                            val firstVisibleItemPosition =
                                lm.findFirstCompletelyVisibleItemPosition().toLong()

                            val date = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(firstVisibleItemPosition)

                            // LLLL is the stand-alone full month name, formatted with a Russian
                            // locale.
                            val monthYear = SimpleDateFormat("LLLL", Locale("ru")).format(Date(date))

                            // The text is rewritten only when the month changes, not on every
                            // scroll event. Each space-separated word has its first letter
                            // capitalised.
                            if (monthYear != requireView().findViewById<TextView>(R.id.month_calendar).text.toString()) {
                                requireView().findViewById<TextView>(R.id.month_calendar).text =
                                    monthYear.split(' ').joinToString(
                                        " ",
                                        transform = String::capitalize
                                    )
                            }
                        }
                    })

                    val resetCalendar = requireView().findViewById<TextView>(R.id.reset_calendar)
                    resetCalendar.setOnClickListener {
                        if (::adapterDatesBooking.isInitialized)
                            adapterDatesBooking.reset()
                        requireView().findViewById<RecyclerView>(R.id.rv_calendar).smoothScrollToPosition(0)

                        val drawable = context?.getDrawable(R.drawable.round_corners_violet_light_btn)

                        requireView().findViewById<RelativeLayout>(R.id.booking_btn).background =
                            drawable
                        requireView().findViewById<RelativeLayout>(R.id.booking_btn).isClickable = false
                        requireView().findViewById<AutofitTextView>(R.id.booking_btn_text).text =
                            context?.getString(R.string.book)
                    }

                }, {
                    // On failure the progress view is hidden, and no adapter is created for this
                    // resume.
                    view?.findViewById<FrameLayout>(R.id.progress_view)?.gone()
                })
        } else Toast.makeText(context, "apartment is null", Toast.LENGTH_LONG).show()
    }

    private fun observeViewModel(viewModel: ApartmentViewModel) {
    }

    companion object {
        const val APARTMENT = "APARTMENT"
    }

    /**
     * Called by the adapter whenever the selection changes, and directly from onResume with a
     * count of 0. For example, a count of 1 gives the inactive button, and a count of 3 with both
     * dates set fetches a price.
     */
    override fun onDaysChanged(count: Int, dateFrom: DateModel?, dateTo: DateModel?) {
        var drawable: Drawable?
        if (count < 2) {
            drawable =
                context?.getDrawable(R.drawable.round_corners_violet_light_btn)

            view?.findViewById<RelativeLayout>(R.id.booking_btn)?.background = drawable
            view?.findViewById<RelativeLayout>(R.id.booking_btn)?.isClickable = false
            view?.findViewById<AutofitTextView>(R.id.booking_btn_text)?.text = context?.getString(R.string.book)
        }
        else {
            // With two or more days picked but no apartment or no end date, the method returns and
            // leaves the button as it was.
            if (apartment == null)
                return

            val calendarDateFrom = dateFrom?.date
            val calendarDateTo = dateTo?.date

            if (calendarDateFrom == null || calendarDateTo == null)
                return

            // The button stays disabled while the price loads, so a reservation cannot be sent for
            // a period whose price is not yet shown.
            view?.findViewById<RelativeLayout>(R.id.booking_btn)?.background =
                context?.getDrawable(R.drawable.round_corners_violet_light_btn)
            view?.findViewById<RelativeLayout>(R.id.booking_btn)?.isClickable = false

            view?.findViewById<ProgressBar>(R.id.priceProgress)?.visibility = View.VISIBLE

            // A late price for a selection that has changed since is dropped.
            val selected = adapterDatesBooking.getSelectedDates()
            viewModel.getPriceByPeriod(
                PriceByPeriodRequest(apartment!!.id, calendarDateFrom, calendarDateTo),
                { price ->
                    if (adapterDatesBooking.getSelectedDates() != selected) return@getPriceByPeriod
                    view?.findViewById<RelativeLayout>(R.id.booking_btn)?.background =
                        context?.getDrawable(R.drawable.round_corners_violet_btn)
                    view?.findViewById<RelativeLayout>(R.id.booking_btn)?.isClickable = true
                    view?.findViewById<ProgressBar>(R.id.priceProgress)?.visibility = View.INVISIBLE
                    // The label becomes the book string, then the word for "for", then the price,
                    // then the currency sign.
                    view?.findViewById<AutofitTextView>(R.id.booking_btn_text)?.text =
                        context?.getString(R.string.book) + " за " + price + "\u20BD"
                }, {
                    // On error the button is left disabled, and only the price spinner is hidden.
                    Toast.makeText(context, "Непредвиденная ошибка", Toast.LENGTH_LONG).show()
                    view?.findViewById<ProgressBar>(R.id.priceProgress)?.visibility = View.INVISIBLE
                })
        }
    }
}
