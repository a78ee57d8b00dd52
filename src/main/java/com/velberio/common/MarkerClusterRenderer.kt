/*
 * Draws map items with clustering: a group of two or more becomes a round badge showing the item
 * count, and a single item gets a pin chosen by its state. getDescriptorForCluster reuses one
 * IconGenerator and replaces its background and content view on every call before making the icon.
 * A badge turns gray only when no apartment item in the cluster is enabled. The zoom test reads
 * the shared MapHelper.
 */
package com.velberio.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.view.LayoutInflater
import android.view.ViewGroup

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import com.google.maps.android.ui.SquareTextView
import com.velberio.R

class MarkerClusterRenderer<T : ClusterItem>(
        val context: Context,
        val googleMap: GoogleMap?,
        val mapHelper: MapHelper,
        clusterManager: ClusterManager<T>?
) : DefaultClusterRenderer<T>(context, googleMap, clusterManager) {

    /**
     * Shared by every cluster icon; each getDescriptorForCluster call resets its background and
     * content before makeIcon, so that order must hold.
     */
    private val mClusterIconGenerator = IconGenerator(context)

    init {
        mClusterIconGenerator.setBackground(null)
        mClusterIconGenerator.setContentPadding(0, 50, 0, 0)
        mClusterIconGenerator.setContentView(LayoutInflater.from(context)
                .inflate(R.layout.mile, null, false))
    }

    override fun shouldRenderAsCluster(cluster: Cluster<T>): Boolean {
        // A single item never renders as a cluster; groups do only while the MapHelper zoom is
        // below 100.
        return mapHelper.currentZoom < 100f && cluster.size > 1
    }

    override fun getDescriptorForCluster(cluster: Cluster<T>): BitmapDescriptor {
        val selectableClusterItems = cluster.items
        // Starts true and flips once an enabled apartment item is found. Items of other types are
        // ignored, so a cluster with no apartment items is drawn gray.
        var isDisabledCluster = true
        for (selectableClusterItem in selectableClusterItems) {
            if (selectableClusterItem is ApartmentClusterItem) {
                // A null apartment or null disabled flag throws through the non-null assertion.
                if (!selectableClusterItem.apartment?.disabled!!) {
                    isDisabledCluster = false
                }
            }
        }
        val resources = context.resources
        val density = resources.displayMetrics.density
        //create image inner circle
        val innerMarker = ShapeDrawable(OvalShape())
        val outerMarker = ShapeDrawable(OvalShape())
        // ARGB with alpha 0x80, a half-transparent white outer ring.
        outerMarker.paint.color = 0x80FFFFFF.toInt()
        if (isDisabledCluster) {
            innerMarker.paint.color = context.resources.getColor(R.color.colorGray)
        } else {
            innerMarker.paint.color = context.resources.getColor(R.color.colorVioletLight)
        }
        LayerDrawable(arrayOf<Drawable>(outerMarker, innerMarker))
                .apply {
                    // Insetting the inner oval by 3 dp per side leaves the outer oval visible as a
                    // ring, for example 9 px at density 3.
                    val inset = (3 * density).toInt()
                    setLayerInset(1, inset, inset, inset, inset)
                }
                .also { mClusterIconGenerator.setBackground(it) }

        // Builds the text view that shows the cluster size
        fun makeSquareTextView(context: Context): SquareTextView {
            val squareTextView = SquareTextView(context)
            squareTextView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // IconGenerator finds its text view by this id and puts the text passed to makeIcon
            // into it.
            squareTextView.id = R.id.amu_text
            val padding = (12 * density).toInt()
            squareTextView.setPadding(padding, padding, padding, padding)
            return squareTextView
        }

        // Replaces the layout inflated in init, so cluster icons show only this text view.
        mClusterIconGenerator.setContentView(makeSquareTextView(context))
        mClusterIconGenerator.setTextAppearance(R.style.amu_ClusterIcon_TextAppearance)
        // The label is the exact item count, matching getBucket and getClusterText.
        val bubble: Bitmap = mClusterIconGenerator.makeIcon(cluster.size.toString())
        return BitmapDescriptorFactory.fromBitmap(bubble)
    }

    override fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)

        val myBitmap: Bitmap
        if (item is ApartmentClusterItem) {
            //disableField
            when {
                // Disabled is checked before highlighted, so a disabled highlighted apartment gets
                // the disabled pin; a null apartment or flag throws here.
                item.apartment?.disabled!! -> {
                    myBitmap = getBitmapFromVectorDrawable(context, R.drawable.ic_apartment_pin_disabled)
                }
                item.highlighted -> {
                    myBitmap = getBitmapFromVectorDrawable(context, R.drawable.ic_place_checked)
                }
                else -> {
                    myBitmap = getBitmapFromVectorDrawable(context, R.drawable.ic_apartment_pin)
                }
            }
        } else {
            // Any item that is not an ApartmentClusterItem gets the default pin.
            myBitmap = getBitmapFromVectorDrawable(context, R.drawable.ic_apartment_pin)
        }
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(myBitmap))
    }

    /**
     * Returns one color regardless of cluster size.
     */
    override fun getColor(clusterSize: Int): Int {
        return context.resources.getColor(R.color.colorVioletLight)
    }

    override fun getClusterText(bucket: Int): String {
        return "$bucket"
    }

    /**
     * Each distinct size is its own bucket, so getClusterText yields the exact count rather than a
     * rounded range.
     */
    override fun getBucket(cluster: Cluster<T>): Int {
        return cluster.size
    }
}
