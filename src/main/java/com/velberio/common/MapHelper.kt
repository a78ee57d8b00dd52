/*
 * Drives a Google map of apartments: it keeps a marker at the user's position, groups apartment
 * pins into clusters and reacts to taps on clusters and single pins. A caller passes in the map
 * and a cluster-tap callback. It then feeds device fixes through setCurrentLocation and the
 * apartment list through setApartmentsMarkers, which rebuilds the cluster items, installs the
 * renderer and listeners and runs clustering. The tap handlers and setHighlightedMarker share
 * apartmentToShow, selectedItem and the renderer so that pin icons agree: the shown apartment
 * keeps the checked icon and a tapped enabled one gets the v2 checked icon. Camera moves store the
 * last built position, so later moves can reuse its zoom.
 */
package com.velberio.common

import android.content.Context
import android.location.Location
import android.util.Log
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm
import com.velberio.App
import com.velberio.R
import com.velberio.data.app.ApartmentApp
import com.velberio.presentation.interfaces.OnApartmentClickListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Takes the map to draw on and a callback that receives the apartments of a tapped cluster, with
 * disabled ones first.
 */
class MapHelper(
        private var map: GoogleMap,
        private var onClusterClick: (ArrayList<ApartmentApp>) -> Unit
) {

    private var cameraPosition: CameraPosition? = null
    private var userMarker: Marker? = null

    /**
     * Filled by App.component.inject in init, before the cluster manager is built from context.
     */
    @Inject lateinit var context: Context
    @Inject lateinit var disposable: CompositeDisposable

    private val placesMarkers: ArrayList<Marker> = arrayListOf()
    /**
     * Index i holds the position of apartments[i], and addClusterItems relies on both lists having
     * the same length and order.
     */
    private val placesLatLng: ArrayList<LatLng> = arrayListOf()
    private var cameraUpdate: CameraUpdate? = null
    private var location: Location? = null
    private var bounds: LatLngBounds? = null
    /**
     * Holds the items added to the cluster manager, so setHighlightedMarker can find an
     * apartment's item by id.
     */
    var clusterItems: ArrayList<ApartmentClusterItem> = arrayListOf()

    private var apartments = arrayListOf<ApartmentApp>()


    /**
     * Updated on each camera move once setApartmentsMarkers has set the move listener.
     */
    var currentZoom: Float = 15f
        private set

    var selectedItem: ApartmentClusterItem? = null
    var renderer: MarkerClusterRenderer<ApartmentClusterItem>? = null

    var apartmentToShow: ApartmentApp? = null

    private var clusterManager: ClusterManager<ApartmentClusterItem>? = null

    private var apartmentClickListener: OnApartmentClickListener? = null

    init {
        // Injection must run first because context is lateinit and the cluster manager below reads
        // it.
        App.component.inject(this)
        clusterManager = ClusterManager(context, map)
        val algorithm: NonHierarchicalDistanceBasedAlgorithm<ApartmentClusterItem> = NonHierarchicalDistanceBasedAlgorithm()
        // Items closer than this distance merge into one cluster, and a smaller value splits
        // clusters sooner.
        algorithm.setMaxDistanceBetweenClusteredItems(12)
        clusterManager?.setAlgorithm(algorithm)
    }


    fun setCurrentLocation(location: Location) {
        this.location = location
        setUserMarker()
    }

    /**
     * Stays true only until the first fix passes through setUserMarker.
     */
    private var initialLocation: Boolean = true
    private fun setUserMarker() {
        location?.also { location ->
            if (userMarker == null) {
                // The first fix creates the marker and later fixes only move it, so there is at
                // most one user marker.
                userMarker = addUserLocMarkerOnMap(map, LatLng(location.latitude, location.longitude), context)
            } else userMarker?.position = LatLng(location.latitude, location.longitude)

            // On the first location fix, keep the camera on the apartment that is being shown
            if (initialLocation && apartmentToShow != null) {
                initialLocation = false
            } else {
                initialLocation = false
                // Any later fix, or a first fix with no apartment to show, recenters the camera on
                // the user at zoom 15.
                setCameraOnMe()
            }
        }
    }

    fun setApartmentClickListener(apartmentClickListener: OnApartmentClickListener) {
        this.apartmentClickListener = apartmentClickListener
    }

    fun setApartmentsMarkers(apartments: ArrayList<ApartmentApp>) {

        // Old items go first so that repeated calls don't stack duplicate pins.
        removePlacesMarkers()

        this.apartments.clear()

        for (apartment in apartments) {
            val lat = apartment.coordinates.lat
            val lng = apartment.coordinates.lng
            // A zero latitude or longitude drops the apartment together with its position, so the
            // two lists stay aligned; for example (0.0, 30.5) is skipped.
            if (lat != 0.0 && lng != 0.0) {
                this.apartments.add(apartment)
                placesLatLng.add(LatLng(lat, lng))
            }
        }

        addClusterItems()
        setRenderer()

        // The cluster manager reclusters when the camera settles, while the move listener only
        // records the zoom.
        map.setOnCameraIdleListener(clusterManager)
        map.setOnCameraMoveListener {
            currentZoom = map.cameraPosition.zoom
        }

        clusterManager?.setOnClusterClickListener { cluster ->
            setCameraOnLocation(cluster.position)
            val apartments = mutableListOf<ApartmentApp>()
            cluster.items.forEach { item ->
                item.apartment?.also { apartment -> apartments.add(apartment) }
            }
            // Disabled apartments go first
            if (apartments.size > 1) {
                // sortBy on a Boolean puts false before true, so disabled apartments (where
                // !disabled is false) come first; [enabled A, disabled B] becomes [B, A], and the
                // stable sort keeps the order among equals.
                apartments.sortBy { !it.disabled }
            }
            onClusterClick(ArrayList(apartments))
            // Returning false leaves the click unconsumed.
            return@setOnClusterClickListener false
        }

        clusterManager?.setOnClusterItemClickListener { clusterItem ->

            val apartment = clusterItem.apartment

            // The previous selection is cleared and its pin goes back to the plain icon, or to the
            // checked icon if it is the apartment being shown.
            if (selectedItem != null) {
                selectedItem?.selected = false
                var markerIcon = getBitmapFromVectorDrawable(context, R.drawable.ic_apartment_pin)
                if (selectedItem?.apartment?.id == apartmentToShow?.id) {
                    markerIcon = getBitmapFromVectorDrawable(context, R.drawable.ic_place_checked)
                }
                renderer?.getMarker(selectedItem)?.setIcon(BitmapDescriptorFactory.fromBitmap(markerIcon))
            }
            // Only an enabled apartment becomes the selected item and gets the v2 checked icon.
            if (!apartment?.disabled!!) {
                selectedItem = clusterItem
                selectedItem?.selected = true
                val markerIcon = getBitmapFromVectorDrawable(context, R.drawable.ic_place_checkedv2)
                renderer?.getMarker(selectedItem)?.setIcon(BitmapDescriptorFactory.fromBitmap(markerIcon))
            }

            apartment?.also {
                apartmentClickListener?.onApartmentClickMarker(it)
            }
            // Returning true consumes the tap.
            true
        }

        // Clustering runs only after items, renderer and listeners are in place. The shown
        // apartment is highlighted last, and if its marker isn't drawn yet getMarker yields null
        // and no icon changes.
        clusterManager?.cluster()


        apartmentToShow?.also { setHighlightedMarker(it) }
    }


    /**
     * Pairs placesLatLng[i] with apartments[i] and flags the item of apartmentToShow as
     * highlighted. clusterItems is only appended to here and is emptied by removePlacesMarkers.
     */
    private fun addClusterItems() {
        for (i in 0 until placesLatLng.size) {
            val clusterItem = ApartmentClusterItem(placesLatLng[i])
            clusterItem.apartment = apartments[i]
            val clusterItemApartmentId = apartments[i].id
            val showApartment = apartmentToShow
            if (showApartment != null && clusterItemApartmentId == showApartment.id) {
                clusterItem.highlighted = true
            }
            clusterManager?.addItem(clusterItem)
            clusterItems.add(clusterItem)
        }
    }

    private fun setRenderer() {
        // The renderer also receives this helper along with the map and cluster manager.
        renderer = MarkerClusterRenderer<ApartmentClusterItem>(context, map, this, clusterManager)
        clusterManager?.renderer = renderer
    }


    /**
     * Builds bounds of NEEDED_RADIUS around the last fix on the computation scheduler, then frames
     * the camera on the main thread. With no fix the callable returns null, which RxJava 2 reports
     * as an error, so the error branch logs it.
     */
    private fun calculateRadius() {
        disposable.add(Observable.fromCallable {
            location?.let {
                val center = LatLng(it.latitude, it.longitude)
                return@fromCallable toBounds(center, NEEDED_RADIUS)
            } ?: return@fromCallable null

        }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    bounds = it
                    setupCamera()
                }, {
                    Log.e("ERROR", it.message ?: "")
                })
        )
    }

    /**
     * Empties every list and removes from the cluster manager all items its algorithm currently
     * holds.
     */
    fun removePlacesMarkers() {
        for (marker in placesMarkers) {
            marker.remove()
        }
        placesMarkers.clear()
        placesLatLng.clear()
        clusterItems.clear()
        clusterManager?.also {
            it.removeItems(it.algorithm?.items)
        }
    }


    /**
     * Records the apartment as the one to show and gives its marker the checked icon if its item
     * is present. Otherwise addClusterItems flags it on the next setApartmentsMarkers.
     */
    fun setHighlightedMarker(apartment: ApartmentApp) {
        apartmentToShow = apartment
        val clusterItem = clusterItems.firstOrNull { it.apartment?.id == apartment.id }
        if (clusterItem != null) {
            val markerIcon = getBitmapFromVectorDrawable(context, R.drawable.ic_place_checked)
            renderer?.getMarker(clusterItem)?.setIcon(BitmapDescriptorFactory.fromBitmap(markerIcon))
        }
    }


    /**
     * Linear scan of placesLatLng by spherical distance from the last fix. It returns null with no
     * fix or no places, and the only place when there is one. On a tie the earlier place wins,
     * because only a strictly smaller distance replaces it.
     */
    fun findNearestPlace(): LatLng? {
        location?.also { location ->
            val lat = location.latitude
            val lng = location.longitude
            var minDistance: Double
            var nextDistance: Double
            var nearestPlace: LatLng? = null
            val userLocation = LatLng(lat, lng)
            val iterator = placesLatLng.iterator()
            if (iterator.hasNext()) {
                nearestPlace = iterator.next()
                if (iterator.hasNext()) {
                    minDistance = SphericalUtil.computeDistanceBetween(nearestPlace, userLocation)
                    do {
                        val nextPlace = iterator.next()
                        nextDistance = SphericalUtil.computeDistanceBetween(nextPlace, userLocation)
                        if (minDistance.compareTo(nextDistance) > 0) {
                            nearestPlace = nextPlace
                            minDistance = nextDistance
                        }
                    } while (iterator.hasNext())
                }
            }
            return nearestPlace
        }
        return null
    }

    /**
     * Centers on the user marker rather than the raw fix, so it does nothing before the first fix
     * has created the marker.
     */
    fun setCameraOnMe() {
        val userLocation = userMarker?.position
        userLocation?.also {
            cameraPosition = CameraPosition.Builder()
                    .target(LatLng(userLocation.latitude, userLocation.longitude))
                    .zoom(15f)
                    .build()

            cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
            map.animateCamera(cameraUpdate)
        }
    }

    /**
     * Reuses the zoom of the last position built here, or 15 if there is none. This is not the
     * map's live zoom.
     */
    fun setCameraOnLocation(latLng: LatLng?) {
        latLng?.also {
            cameraPosition = CameraPosition.Builder()
                    .target(LatLng(latLng.latitude, latLng.longitude))
                    .zoom(cameraPosition?.zoom ?: 15f)
                    .build()
            cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
            map.animateCamera(cameraUpdate)
        }

    }

    private fun setupCamera() {
        // Fits the computed bounds with CAMERA_PADDING pixels of padding on each side.
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, CAMERA_PADDING)
        map.animateCamera(cameraUpdate)
    }

    companion object {
        /**
         * Radius passed to toBounds around the user's position.
         */
        const val NEEDED_RADIUS: Double = 500.0
        const val CAMERA_PADDING = 100
    }

    fun setMapOnPosition(latLng: LatLng) {
    }

}
