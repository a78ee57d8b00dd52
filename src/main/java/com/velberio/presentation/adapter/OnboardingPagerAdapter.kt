/*
 * Builds the five onboarding pages of a ViewPager from one layout, filling each page's title,
 * description, logo or gradient visibility and background scale type according to its position.
 * The page count comes from a list of five null entries added at construction, so positions 0 to 4
 * are the only ones the when block handles. Every page's button calls the listener's onNextClick,
 * which leaves moving to the next page to the caller. Each page view is added to the container
 * when created and removed when destroyed, and isViewFromObject matches a page to its view by
 * identity.
 */
package com.velberio.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.velberio.R
import com.velberio.presentation.interfaces.OnboardingClickListener

import kotlinx.android.synthetic.main.onboarding_item.view.*

class OnboardingPagerAdapter(val context: Context, val listener: OnboardingClickListener) : PagerAdapter() {

    private var items: ArrayList<Any?>? = ArrayList()


    init {

        // One placeholder entry per onboarding page
        for (i in 0 until 5) {
            items?.add(null)
        }
    }


    // The list is set at declaration and only appended to in init, so the count is 5.
    override fun getCount(): Int = items!!.size

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    // POSITION_NONE makes the pager treat every page as stale on notifyDataSetChanged, so all
    // pages are destroyed and rebuilt instead of being kept.
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val layout: View = inflater.inflate(R.layout.onboarding_item, collection, false)

        // These defaults apply to pages 0 to 2: logo shown, gradient hidden and center crop.
        var title = ""
        var desc = ""
        var visibilityGradient = View.GONE
        var visibilityLogo = View.VISIBLE
        var imageScaleType = ImageView.ScaleType.CENTER_CROP

        when (position) {

            0 -> {
                title = context.getString(R.string.onboard_title1)
                desc = context.getString(R.string.onboard_desc1)
                imageScaleType = ImageView.ScaleType.CENTER_CROP




            }

            1 -> {
                title = context.getString(R.string.onboard_title2)
                desc = context.getString(R.string.onboard_desc2)
                imageScaleType = ImageView.ScaleType.CENTER_CROP
            }

            2 -> {
                title = context.getString(R.string.onboard_title3)
                desc = context.getString(R.string.onboard_desc3)
                imageScaleType = ImageView.ScaleType.CENTER_CROP
            }

            // Pages 3 and 4 hide the logo, show the gradient and anchor the background image at
            // the top start with FIT_START.
            3 -> {
                title = context.getString(R.string.onboard_title4)
                desc = context.getString(R.string.onboard_desc4)
                imageScaleType = ImageView.ScaleType.FIT_START
                visibilityLogo = View.GONE
                visibilityGradient = View.VISIBLE


            }

            4 -> {
                title = context.getString(R.string.onboard_title5)
                desc = context.getString(R.string.onboard_desc5)
                imageScaleType = ImageView.ScaleType.FIT_START
                visibilityLogo = View.GONE
                visibilityGradient = View.VISIBLE


            }

        }

        layout.title.text = title
        layout.desc.text = desc
        layout.logo_iv.visibility = visibilityLogo
        layout.gradient.visibility = visibilityGradient



        layout.back_onboard_iv.scaleType = imageScaleType

        layout.btn.setOnClickListener {
            listener.onNextClick()
        }

        // The inflated view is attached here and also returned as the page object, so destroyItem
        // removes the same view.
        collection.addView(layout)
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

}
