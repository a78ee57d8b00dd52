/*
 * Checks that list adapters clear whatever an earlier item left on a row that is bound again. Each
 * test binds item 0 and may fake a finished icon load on that row. It then binds item 1 into the
 * same holder and asserts that what item 1 lacks is hidden or has no drawable. Item 0 always
 * carries the value under test and item 1 does not.
 */
package com.velberio.presentation.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.velberio.R
import com.velberio.TestServer
import com.velberio.data.app.ApartmentApp
import com.velberio.data.app.ApartmentAttributeApp
import com.velberio.data.converters.ApartmentConverter
import com.velberio.data.model.ApartmentFavorite
import com.velberio.data.model.ApartmentHistory
import com.velberio.data.model.ApartmentMobile
import com.velberio.data.model.Parameter
import com.velberio.presentation.interfaces.OnApartmentClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A row that a list reuses shows only what its new item has, nothing left from the item it showed before. */
@RunWith(RobolectricTestRunner::class)
class RecycledRowsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Passed to the adapters for image loading; the tests fake a finished load rather than wait
     * for one.
     */
    private val picasso = Picasso.with(context)
    private val gson = Gson()
    /**
     * A listener that does nothing, for the adapters that require one.
     */
    private val clicks = object : OnApartmentClickListener {
        override fun onApartmentClick(apartment: ApartmentApp) {}
        override fun onApartmentClickMarker(apartment: ApartmentApp) {}
    }

    /** Binds item 0, lets [shown] happen to the row (an icon that had loaded), then binds item 1 into the same row. */
    private fun <VH : RecyclerView.ViewHolder> reuse(adapter: RecyclerView.Adapter<VH>, shown: View.() -> Unit = {}): View {
        // The holder is created for item 0's view type and then reused for item 1, as a list does
        // when both rows share a type.
        val holder = adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        // Runs between the two binds and stands for an image load that had completed for item 0.
        holder.itemView.shown()
        adapter.onBindViewHolder(holder, 1)
        return holder.itemView
    }

    /**
     * Any non-null drawable works here; the assertions only check that the rebind sets the view
     * back to null.
     */
    private fun View.iconLoaded(id: Int) = findViewById<ImageView>(id).setImageDrawable(ColorDrawable(Color.RED))

    private fun View.visibilityOf(id: Int) = findViewById<View>(id).visibility

    @Test
    fun apartmentRowsDropThePublicTransportTimeAndTheMetroIcon() {
        // Item 0 has a public transport distance, while item 1 has none but does have a metro
        // entry. After the rebind, item 1's row must hide the distance and hold no icon drawable,
        // so the adapter has to clear the old icon, not merely skip loading a new one.
        val favourites = gson.fromJson("""[{"ApartmentId":1,"DistanceToMetroPublic":12.0},{"ApartmentId":2,"Metro":{"name":"Арбат"}}]""",
            Array<ApartmentFavorite>::class.java)
        val favourite = reuse(FavoriteAdapter(ArrayList(favourites.toList()), picasso, TestServer.preferences(), { _, _ -> }, {})) {
            iconLoaded(R.id.metro_icon)
        }
        assertEquals(View.GONE, favourite.visibilityOf(R.id.distance_to_metro_tv_public))
        assertNull(favourite.findViewById<ImageView>(R.id.metro_icon).drawable)

        // Shared stay fields, so both history entries parse with start and end times; the raw
        // string opens with four quotes because the fourth belongs to the first key.
        val stay = """"DateStart":"2026-12-01T00:00:00","DateEnd":"2026-12-02T00:00:00""""
        val history = gson.fromJson("""[{$stay,"apartment_id":1,"distanceToMetroPublic":12.0},{$stay,"apartment_id":2}]""",
            Array<ApartmentHistory>::class.java)
        val past = reuse(HistoryAdapter(ArrayList(history.toList()), clicks, picasso, TestServer.preferences(), { _, _ -> }, {}))
        assertEquals(View.GONE, past.visibilityOf(R.id.distance_to_metro_tv_public))

        // This adapter takes converted apartments, so each JSON object goes through
        // ApartmentConverter first; only item 0 has the public distance.
        val apartments = listOf("""{"Id":1,"DistanceToMetroPublic":12.0}""", """{"Id":2}""")
            .map { ApartmentConverter.convert(gson.fromJson(it, ApartmentMobile::class.java)) }
        val main = reuse(MainApartmentsAdapter(ArrayList(apartments), context, picasso, clicks, TestServer.preferences(), { _, _ -> }, {}))
        assertEquals(View.GONE, main.visibilityOf(R.id.distance_to_metro_tv_public))
    }

    @Test
    fun parameterAndFacilityRowsWithoutAnIconDropThePreviousOne() {
        // Parameters get only a name, and facilities get empty strings and zero, so item 1 has no
        // icon to load and any drawable left on the row would come from item 0.
        val parameters = ArrayList(listOf("4 гостя", "2 уборные").map { Parameter().apply { name = it } })
        val parameter = reuse(ParametersApartmentAdapter(parameters, context, picasso)) { iconLoaded(R.id.icon_parameter) }
        assertNull(parameter.findViewById<ImageView>(R.id.icon_parameter).drawable)

        val facilities = ArrayList(listOf("Wi-Fi", "Балкон").mapIndexed { i, name -> ApartmentAttributeApp(i, name, "", "", 0) })
        val facility = reuse(FacilitiesAdapter(context, facilities, picasso, null)) { iconLoaded(R.id.icon_facility) }
        assertNull(facility.findViewById<ImageView>(R.id.icon_facility).drawable)
    }
}
