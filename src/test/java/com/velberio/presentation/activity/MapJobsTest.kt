/*
 * Drives the map screen end to end under Robolectric and checks what the test server's seed sends
 * back. Every test except the MapHelper one starts the app through onboarding's demo path, then
 * acts on views, the map and the filters sheet the way a finger would. Each user action is
 * followed by a run of the main looper through idle, settle or settleUntil, so that posted and
 * delayed work finishes before anything is asserted. Marker taps are real touch events on the map
 * view, aimed at points tapPoint picks clear of neighbouring markers, and the activity's MapHelper
 * is reached by reflection.
 */
package com.velberio.presentation.activity

import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.graphics.Point
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.velberio.R
import com.velberio.common.MapHelper
import com.velberio.TestServer
import com.velberio.data.api.wrapper.request.ApartmentFilterRequest
import com.velberio.data.app.ApartmentApp
import com.velberio.data.converters.ApartmentConverter
import com.velberio.launchApp
import com.velberio.next
import com.velberio.row
import com.velberio.settle
import com.velberio.presentation.adapter.MainApartmentsAdapter
import com.velberio.presentation.fragment.FiltersFragment
import com.velberio.presentation.interfaces.OnApartmentClickListener
import com.velberio.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.Locale

/** J5 near me, J6 address search, J7 filters: each from the app's start against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class MapJobsTest {

    @Test
    fun j5_nearMe_listMarkersClusterListAndMyLocationButton() {
        val maps = openMap()
        val app = RuntimeEnvironment.getApplication()
        // The shadow location manager lets the test switch the GPS provider and feed positions.
        // GPS starts off, so after the permission step the app has to send the user to the
        // location settings.
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // The map asks for the location permission; the user allows it.
        val asked = shadowOf(maps).lastRequestedPermission
        // Granting through the application shadow makes later permission checks pass. The result
        // callback then tells the activity, with one PERMISSION_GRANTED entry for each requested
        // permission.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        maps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // A second of looper time lets the activity react to the grant and find GPS off before the
        // started activity is read.
        settle(1000)
        // GPS is off: the location settings open; the user turns it on and comes back.
        val settings = shadowOf(maps).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The result arrives after the provider is already enabled, so the activity's return path
        // sees GPS on.
        shadowOf(maps).receiveResult(settings.intent, Activity.RESULT_OK, null)
        // This simulated position is also where the my-location button must bring the camera back
        // at the end of the test.
        gps.simulateLocation(fix(55.49, 37.80))

        val list = maps.findViewById<RecyclerView>(R.id.rv_apartments).adapter as MainApartmentsAdapter
        waitUntil { list.itemCount > 0 }
        assertEquals(listOf(13, 14, 15, 16), list.items.map { it.id }.sorted())  // the seed's ones within 5 km
        val map = map(maps)
        settleUntil { map.markers.size == 5 }  // four apartments and me

        // Zoomed out, neighbours gather into clusters; a tap on one opens its own list.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(55.48, 37.80), 11f))
        val renderer = mapHelper(maps).renderer!!
        // A cluster marker counts as tappable only if tapPoint finds a spot on it away from other
        // markers. The lambda is re-run because clustering at the new zoom settles over several
        // looper turns.
        val tappable = { map.markers.firstOrNull { renderer.getCluster(it) != null && tapPoint(map, it) != null } }
        settleUntil { tappable() != null }
        val cluster = tappable()!!
        // The ids are read from the cluster before the tap, so the sheet's list is compared with
        // exactly what that marker held.
        val inCluster = renderer.getCluster(cluster).items.map { it.apartment!!.id }.sorted()
        tap(maps, map, cluster)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, maps.sheetBehaviorClusterItems.state)
        assertEquals(inCluster, maps.adapterClusterApartment.items.map { it.id }.sorted())

        // Elsewhere on the map, the my-location button brings the camera back to me.
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(55.60, 37.60)))
        // The camera was first moved away from the simulated position, so landing back on it shows
        // the button acted.
        maps.findViewById<View>(R.id.btn_my_loc).performClick()
        assertEquals(LatLng(55.49, 37.80), map.cameraPosition.target)
        assertEquals(15f, map.cameraPosition.zoom)
    }

    @Test
    fun j6_addressSearch_suggestionMovesTheCameraAndLoadsApartmentsThere() {
        val maps = openMap()
        val search = maps.findViewById<EditText>(R.id.et_search)
        search.requestFocus()
        search.setText("Дунайский")
        // Half a second of looper time lets work posted with a delay by the typing run before the
        // suggestions are awaited; the same pattern follows every search edit below.
        idle(500)
        val addresses = maps.findViewById<RecyclerView>(R.id.rv_addresses)
        waitUntil { texts(addresses).any { it.startsWith("Дунайский проспект") } }
        // The row index is looked up among the on-screen children, so the wanted suggestion must
        // already be laid out; texts() idles 50 ms before reading them.
        addresses.getChildAt(texts(addresses).indexOfFirst { it.startsWith("Дунайский проспект") }).performClick()

        // The camera goes straight to the chosen address, and its coordinates are compared
        // exactly.
        assertEquals(LatLng(59.832111, 30.364347), map(maps).cameraPosition.target)
        val list = maps.findViewById<RecyclerView>(R.id.rv_apartments).adapter as MainApartmentsAdapter
        waitUntil { list.itemCount > 0 }
        assertEquals(listOf(28, 29, 30), list.items.map { it.id }.sorted())
    }

    @Test
    fun j7_filters_liveCountThenShowLoadsTheFilteredApartments() {
        val maps = openMap()
        val filters = openFilters(maps)
        // Two guest steps, one facility and one metro station set the filters before the live
        // count is awaited.
        click(filters, R.id.plus_guest)
        click(filters, R.id.plus_guest)
        row(filters.findViewById(R.id.rv_facilities), 9, 50).findViewById<View>(R.id.facility_tv).performClick()  // Балкон
        val places = pickMetro(maps, filters, "Белорус")
        // Closing the metro search returns to the filters with the chosen station still in the
        // request, which the expected count depends on.
        click(places, R.id.close_search)
        idle(500)
        val show = filters.findViewById<Button>(R.id.btn_show_apartments)
        // The button text follows the server's count for the current request, and the same five
        // ids are then expected in the list.
        waitUntil { show.text == "Показать 5 предложений" }

        show.performClick()
        val list = maps.findViewById<RecyclerView>(R.id.rv_apartments).adapter as MainApartmentsAdapter
        waitUntil { list.itemCount > 0 }
        assertEquals(listOf(3, 7, 8, 10, 12), list.items.map { it.id }.sorted())
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, maps.sheetBehaviorMain.state)
    }

    @Test
    fun filterControls_eachChangesTheRequestAndTheCountFollowsTheLastOne() {
        val maps = openMap()
        val view = openFilters(maps)
        // The fragment instance is fetched to read the request it builds; single() fails if
        // anything other than exactly one FiltersFragment is attached.
        val filters = maps.supportFragmentManager.fragments.filterIsInstance<FiltersFragment>().single()
        val r = { filters.apartmentFilterRequest }
        // day(n) is the current time plus n times 86,400,000 ms, formatted as yyyy-MM-dd in the
        // default locale; for example, day(1) is tomorrow's date.
        val day = { plus: Int -> SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(System.currentTimeMillis() + plus * 86_400_000L)) }

        click(view, R.id.today)
        assertEquals(listOf(day(0), day(0)), listOf(r().timeBegin, r().timeEnd))
        click(view, R.id.tomorrow)
        assertEquals(listOf(day(1), day(1)), listOf(r().timeBegin, r().timeEnd))
        // A second tap on tomorrow clears both dates instead of keeping them.
        click(view, R.id.tomorrow)
        assertEquals(listOf(null, null), listOf(r().timeBegin, r().timeEnd))
        click(view, R.id.choose_date)
        row(view.findViewById(R.id.rv_calendar), 2, 50).performClick()
        row(view.findViewById(R.id.rv_calendar), 5, 50).performClick()
        // Calendar rows 2 and 5 set the begin and end dates. They are checked as a count of
        // nights, 3, rather than as exact dates, so the test holds on any day.
        val nights = ChronoUnit.DAYS.between(LocalDate.parse(r().timeBegin), LocalDate.parse(r().timeEnd))
        assertEquals(3L, nights)
        click(view, R.id.reset_calendar)
        assertEquals(listOf(null, null), listOf(r().timeBegin, r().timeEnd))

        drag(view.findViewById(R.id.rsb_price), 0.05f, 0.25f)  // the left thumb from 0 to about a quarter
        // Only the left thumb moved, so the upper bound stays at 50000 and the lower one lands
        // strictly between the two ends.
        assertEquals(50000.0, r().costTo)
        val from = r().costFrom!!
        assertTrue(from > 0 && from < 50000)
        // Typing a maximum below the dragged minimum makes the request hold the two values in
        // ascending order: 3000 as costFrom and the dragged value, truncated to a whole number, as
        // costTo.
        view.findViewById<EditText>(R.id.max_price_et).setText("3000")
        assertEquals(listOf(3000.0, from.toInt().toDouble()), listOf(r().costFrom, r().costTo))  // ordered, from the fields
        view.findViewById<EditText>(R.id.min_price_et).setText("1000")
        assertEquals(listOf(1000.0, 3000.0), listOf(r().costFrom, r().costTo))
        // This last price edit is not asserted; it only changes the request whose count is checked
        // at the end.
        view.findViewById<EditText>(R.id.max_price_et).setText("9000")

        click(view, R.id.plus_bed); click(view, R.id.plus_bed)
        assertEquals(listOf(12), r().bedsList)  // the id of "2" in the server's BedsList
        // Stepping back down to zero removes the bed filter altogether, so bedsList becomes null
        // rather than an empty list.
        click(view, R.id.minus_bed); click(view, R.id.minus_bed)
        assertEquals(null, r().bedsList)
        click(view, R.id.plus_bedroom)
        assertEquals(listOf(21), r().bathroomList)
        // Plus, plus, minus leaves the guest counter one step up, and the request carries that
        // step's id.
        click(view, R.id.plus_guest); click(view, R.id.plus_guest); click(view, R.id.minus_guest)
        assertEquals(31, r().peopleId)
        row(view.findViewById(R.id.rv_rooms_count), 0, 50).findViewById<View>(R.id.room_tv).performClick()  // Студия
        assertEquals(listOf(41), r().roomsList)
        row(view.findViewById(R.id.rv_facilities), 0, 50).findViewById<View>(R.id.facility_tv).performClick()  // Wi-Fi
        assertEquals(listOf(51), r().furnitureList)
        click(pickMetro(maps, view, "Маяк"), R.id.close_search)
        assertEquals(listOf(102), r().metroList)
        // Removing the only selected place leaves metroList as an empty list, unlike the null that
        // the bed counter returns to.
        row(view.findViewById(R.id.rv_selected_places), 0, 50).findViewById<View>(R.id.remove_place).performClick()
        assertEquals(emptyList<Int>(), r().metroList)

        // The count is asked of the server directly with the fragment's own request, so the
        // expected button text comes from getStringOffer instead of a fixed number.
        val count = runBlocking { TestServer.api(TestServer.preferences()).getApartmentCount(r()) }.body()!!.count!!
        assertTrue(count > 0)
        idle(500)
        val show = view.findViewById<Button>(R.id.btn_show_apartments)
        waitUntil { show.text == filters.getStringOffer(count) }
    }

    @Test
    fun countWording_russianPluralsAndNoOffersDisablesShow() {
        val maps = openMap()
        val view = openFilters(maps)
        val filters = maps.supportFragmentManager.fragments.filterIsInstance<FiltersFragment>().single()
        // These are the Russian plural forms by last digit: 1 and 21 take one ending, 3 and 22
        // another, and 5, 11, 12 and 111 the third, because 11 to 14 take the many-form whatever
        // their last digit.
        assertEquals(
            listOf("Показать 1 предложение", "Показать 3 предложения", "Показать 5 предложений", "Показать 11 предложений",
                "Показать 12 предложений", "Показать 21 предложение", "Показать 22 предложения", "Показать 111 предложений"),
            listOf(1, 3, 5, 11, 12, 21, 22, 111).map { filters.getStringOffer(it) })

        view.findViewById<EditText>(R.id.min_price_et).setText("60000")  // dearer than any apartment
        idle(500)
        val show = view.findViewById<Button>(R.id.btn_show_apartments)
        waitUntil { show.text == "Нет предложений" }
        // Tapping while nothing matches loads nothing: the filters sheet stays expanded and the
        // apartment list stays empty.
        show.performClick()
        settle(1000)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, maps.sheetBehaviorFilters.state)
        assertEquals(0, maps.findViewById<RecyclerView>(R.id.rv_apartments).adapter!!.itemCount)
    }

    @Test
    fun searchStates_addressSuggestionsNothingFoundClearedAndMetroSearch() {
        val maps = openMap()
        val search = maps.findViewById<EditText>(R.id.et_search)
        val addresses = maps.findViewById<RecyclerView>(R.id.rv_addresses)
        val failed = maps.findViewById<View>(R.id.search_failed)
        search.requestFocus()
        // Focusing the search hides the apartment list and shows the preset suggestions before
        // anything is typed.
        assertEquals(View.GONE, maps.findViewById<View>(R.id.rv_apartments).visibility)
        assertEquals(listOf("Метро Белорусская", "ул. Белокаменная 24/5", "проспект Мечникова, 40", "Дунайский проспект, 27"), texts(addresses))
        search.setText("Тверская")
        idle(500)
        waitUntil { "Москва, Тверская ул., 7" in texts(addresses) }
        // A string that matches no address swaps the suggestion list for the failed view.
        search.setText("Ъъъ")
        idle(500)
        waitUntil { failed.visibility == View.VISIBLE }
        assertEquals(View.GONE, addresses.visibility)
        // Emptying the field restores the suggestions straight away, with no idle in between.
        search.setText("")
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(failed.visibility, addresses.visibility))
        search.setText("Твер")
        click(maps.window.decorView, R.id.delete_search_tv)  // cleared before the lookup runs: it never does
        idle(500)
        settle(1000)
        assertEquals("", search.text.toString())
        // After clearing, the search panel closes and the apartment list is visible again.
        assertEquals(View.GONE, maps.findViewById<View>(R.id.search_layout).visibility)
        assertEquals(View.VISIBLE, maps.findViewById<View>(R.id.rv_apartments).visibility)

        // The metro search opens from the filters' own search field and is the last fragment
        // added; the rest of the test acts on its view.
        val places = openFilters(maps).let { click(it, R.id.et_search); maps.supportFragmentManager.fragments.last().requireView() }
        val metro = places.findViewById<RecyclerView>(R.id.rv_founded_places)
        val placesFailed = places.findViewById<View>(R.id.search_failed)
        // Before anything is typed, all 18 stations are listed; the first query narrows the list
        // to a single station and keeps the failed view hidden.
        assertEquals(18, metro.adapter!!.itemCount)
        val placesSearch = places.findViewById<EditText>(R.id.et_search)
        placesSearch.setText("Маяк")
        idle(500); settle(1000)
        assertEquals(listOf(1, View.GONE), listOf(metro.adapter!!.itemCount, placesFailed.visibility))
        placesSearch.setText("Ъъъ")
        idle(500); settle(1000)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(placesFailed.visibility, metro.visibility))
        // Deleting the query brings back the full list of 18 and hides the failed view.
        click(places, R.id.delete_search_tv)
        assertEquals(listOf(View.GONE, View.VISIBLE, 18), listOf(placesFailed.visibility, metro.visibility, metro.adapter!!.itemCount))
        placesSearch.setText("Мая")
        click(places, R.id.close_search)  // closed before the search runs: it never does
        idle(500); settle(1000)
        // A null parent shows that the place search's view was detached when it closed.
        assertEquals(null, places.parent)
    }

    @Test
    fun mapHelper_clustersByZoomAndSelectsOneEnabledApartmentAtATime() {
        // Apartments are fetched straight from the test server around one point and converted to
        // the app's model, so the helper is tested without any activity.
        val apartments = runBlocking { TestServer.api(TestServer.preferences()).filterApartments(ApartmentFilterRequest(lat = 55.7774, lng = 37.582)) }
            .body()!!.map { ApartmentConverter.convert(it) }
        // A bare MapView is enough here; its getMapAsync callback is delivered once the main
        // looper is idled.
        val view = MapView(RuntimeEnvironment.getApplication())
        var map: GoogleMap? = null
        view.getMapAsync { map = it }
        idle()
        val clusterLists = mutableListOf<List<Int>>()
        val clicked = mutableListOf<Int>()
        // The lambda records each list that MapHelper passes on a cluster tap. It must stay empty,
        // because only single markers are tapped below.
        val helper = MapHelper(map!!) { list -> clusterLists += list.map { it.id } }
        helper.setApartmentClickListener(object : OnApartmentClickListener {
            override fun onApartmentClick(apartment: ApartmentApp) {}
            override fun onApartmentClickMarker(apartment: ApartmentApp) { clicked += apartment.id }
        })
        val shown = apartments.first { it.id == 5 }
        // The highlight is set before any markers exist, and it must still reach apartment 5 when
        // its item is created.
        helper.setHighlightedMarker(shown)
        map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(55.7774, 37.582), 9f))
        helper.setApartmentsMarkers(ArrayList(apartments))
        settleUntil { map!!.markers.any { helper.renderer!!.getCluster(it) != null } }
        val clusters = map!!.markers.mapNotNull { helper.renderer!!.getCluster(it) }
        assertTrue(clusters.isNotEmpty() && map!!.markers.size < apartments.size)
        // Each cluster marker stands for its items, and every other marker stands for one
        // apartment. For example, 10 apartments with clusters of 3 and 4 give 5 markers, and 7 + 5
        // - 2 = 10.
        assertEquals(apartments.size, clusters.sumOf { it.size } + map!!.markers.size - clusters.size)
        assertEquals(listOf(5), helper.clusterItems.filter { it.highlighted }.map { it.apartment!!.id })

        // Close up every apartment has its own marker; taps select enabled ones, one at a time.
        val selected = listOf(1, 2, 9).map { id ->  // 9 is disabled
            map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(apartments.first { it.id == id }.let { LatLng(it.coordinates.lat, it.coordinates.lng) }, 19f))
            // The marker is found by the apartment id its cluster item carries, and the search
            // repeats until rendering at zoom 19 has produced it.
            val marker = { map!!.markers.firstOrNull { helper.renderer!!.getClusterItem(it)?.apartment?.id == id } }
            settleUntil { marker() != null }
            tap(view, map!!, marker()!!)
            // The selected items are read after each tap, so the result holds one list per tap.
            helper.clusterItems.filter { it.selected }.map { it.apartment!!.id }
        }
        // Selecting 2 drops 1, and tapping disabled 9 leaves nothing selected, yet the marker
        // listener still hears all three taps.
        assertEquals(listOf(listOf(1), listOf(2), emptyList()), selected)
        assertEquals(listOf(1, 2, 9), clicked)
        assertTrue(clusterLists.isEmpty())

        // A smaller list replaces the markers rather than adding to them, so exactly two remain.
        helper.setApartmentsMarkers(ArrayList(apartments.filter { it.id in listOf(1, 2) }))
        settleUntil { map!!.markers.size == 2 }
    }

    // --- helpers: the app from its start, and the user's hand on its views ---

    private fun openMap(): MapsActivity {
        // launchApp gives the first screen. Skipping onboarding and choosing the demo lead to
        // MapsActivity, and a second of looper time lets it load.
        val onboarding = launchApp()
        onboarding.findViewById<View>(R.id.btn_skip).performClick()
        onboarding.findViewById<View>(R.id.btn_demo).performClick()
        return (next(onboarding) as MapsActivity).also { settle(1000) }
    }

    private fun openFilters(maps: MapsActivity): View {
        // The filters are opened only once the stored furniture list has entries, because the
        // tests tap facility rows by position.
        waitUntil { TestServer.preferences().furnitureList.isNotEmpty() }
        maps.findViewById<View>(R.id.btn_filters).performClick()
        settle(1000)
        // The view is read from the filters container, so the fragment must be attached by the end
        // of the settle.
        return maps.supportFragmentManager.findFragmentById(R.id.containerFilters)!!.requireView()
    }

    /** Opens the metro search from the filters, types, and checks the first station found. */
    private fun pickMetro(maps: MapsActivity, filters: View, text: String): View {
        click(filters, R.id.et_search)
        // The place search is taken as the last fragment added, which holds only while nothing is
        // added after it.
        val places = maps.supportFragmentManager.fragments.last().requireView()
        places.findViewById<EditText>(R.id.et_search).setText(text)
        idle(500)
        settle(1000)
        // The first station found is chosen by tapping its row's root view.
        row(places.findViewById(R.id.rv_founded_places), 0, 50).findViewById<View>(R.id.item_address_root).performClick()
        return places
    }

    private fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        // idle() with no delay runs only what is already due on the main looper.
        idle()
    }

    /** A finger dragged across the view, from and to fractions of its width. */
    private fun drag(view: View, from: Float, to: Float) {
        val y = view.height / 2f
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.width * from, y, 0))
        // Four moves split the distance evenly. From 0.05 to 0.25 of the width they land at 0.10,
        // 0.15, 0.20 and 0.25, 20 ms apart, and the up event follows at 100 ms.
        for (i in 1..4) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, MotionEvent.ACTION_MOVE, view.width * (from + (to - from) * i / 4), y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, view.width * to, y, 0))
        idle()
    }

    /** The address rows on screen. */
    private fun texts(list: RecyclerView): List<String> {
        // Fifty milliseconds of looper time let the list lay out its rows before the children are
        // read.
        idle(50)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.address_tv).text.toString() }
    }

    private fun map(maps: MapsActivity): GoogleMap {
        var map: GoogleMap? = null
        (maps.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // The callback runs on the main looper, so idling delivers it before map is read; the !!
        // fails the test if it never arrived.
        idle()
        return map!!
    }

    /**
     * This reads the private field mapHelper by reflection, so renaming that field breaks the
     * lookup at run time.
     */
    private fun mapHelper(maps: MapsActivity): MapHelper =
        MapsActivity::class.java.getDeclaredField("mapHelper").apply { isAccessible = true }.get(maps) as MapHelper

    /** A point on the marker's icon (20 px around it) out of other markers' reach (24 dp), if there is one. */
    private fun tapPoint(map: GoogleMap, marker: Marker): Point? {
        // The candidates form an 11 by 11 grid, 4 px apart, around the marker's screen position.
        // Only those inside a 20 px circle count, and the first with no other marker within 24 dp
        // is returned; at density 2, for example, that reach is 48 px.
        val p = map.projection.toScreenLocation(marker.position)
        val reach = 24 * RuntimeEnvironment.getApplication().resources.displayMetrics.density
        return (-20..20 step 4).flatMap { dx -> (-20..20 step 4).map { dy -> Point(p.x + dx, p.y + dy) } }.firstOrNull { t ->
            Math.hypot((t.x - p.x).toDouble(), (t.y - p.y).toDouble()) <= 20 && map.markers.none { it != marker &&
                map.projection.toScreenLocation(it.position).let { q -> Math.hypot((q.x - t.x).toDouble(), (q.y - t.y).toDouble()) <= reach } }
        }
    }

    /**
     * This overload takes the map fragment's view from MapsActivity as the touch target.
     */
    private fun tap(maps: MapsActivity, map: GoogleMap, marker: Marker) =
        tap((maps.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).requireView(), map, marker)

    /** A finger's tap on the map view where the marker is drawn. */
    private fun tap(view: View, map: GoogleMap, marker: Marker) {
        // The !! fails the test when every candidate point is crowded by another marker.
        val point = tapPoint(map, marker)!!
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point.x.toFloat(), point.y.toFloat(), 0))
        // Down and up 50 ms apart at the same point make a tap, not a drag; a second of settling
        // then lets the click handling finish.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, point.x.toFloat(), point.y.toFloat(), 0))
        settle(1000)
    }

    /**
     * Provider, accuracy, time and elapsed-realtime are the fields Android's Location.isComplete
     * checks, so all four are set.
     */
    private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        accuracy = 5f
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    /**
     * This advances the paused main looper by ms, running every task that falls due within it.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun settleUntil(condition: () -> Boolean) {
        // The deadline is 15 seconds of wall-clock time. The condition is checked before each
        // one-second settle, and the test fails with "timed out" once the deadline has passed.
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            settle(1000)
        }
        // One more settle after the condition holds lets work still pending at that moment run
        // before callers assert.
        settle(1000)
    }
}
