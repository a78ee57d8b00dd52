/*
 * Builds one image page per URL for a ViewPager, loads each picture through the supplied Picasso
 * instance and reports any tap through onClick. instantiateItem creates and attaches a page and
 * returns the page view itself as the key. isViewFromObject matches keys by identity, and
 * destroyItem detaches that same view. Because getItemPosition always returns POSITION_NONE, a
 * data-set change makes the pager rebuild every page instead of reusing existing ones.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.velberio.common.UrlConstants
import com.velberio.R
import com.velberio.common.PicassoLoader
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_image_apartment.view.*

class ApartmentPhotosPagerAdapter(val context: Context, val items: ArrayList<String>, val picasso: Picasso,
                                  val onClick: () -> Unit) : PagerAdapter() {


    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.item_image_apartment, collection, false)

        // An empty URL skips loading, so the page keeps whatever image the layout shows by
        // default.
        if (items[position].isNotEmpty())
            picasso.load(items[position])
                    .fit()
                    .centerCrop()
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(layout.image, object : com.squareup.picasso.Callback {
                        override fun onSuccess() {

                        }

                        // On a cache miss the same URL is requested again without the offline
                        // policy, which allows a network fetch. A second failure is only logged,
                        // and the page stays without a photo.
                        override fun onError() {
                            picasso.load(items[position])
                                    .fit()
                                    .centerCrop()
                                    .into(layout.image, object : com.squareup.picasso.Callback {
                                        override fun onSuccess() {

                                        }

                                        override fun onError() {
                                            Log.v("Picasso", "Could not fetch image")
                                        }
                                    })
                        }
                    })

        // Every page fires the same onClick with no position, so the caller cannot tell which
        // photo was tapped.
        layout.setOnClickListener {
            onClick.invoke()
        }
        collection.addView(layout)
        return layout

    }

    private fun onLoadImage(imageUrl: String, imageView: ImageView) {
        if (imageUrl.isNotEmpty())
            picasso.load("${UrlConstants.SERVER}:7777/" + imageUrl)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(imageView, object : Callback {
                        override fun onSuccess() {

                        }

                        override fun onError() {
                            PicassoLoader.getInstance(imageView.context)
                                    .load(imageUrl)
                                    .into(imageView)
                        }
                    })
        else
            imageView.setImageBitmap(null)

    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}
