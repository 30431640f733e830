/*
 * Shows one series of pebbles as horizontal pages in a ViewPager2, with an indicator row and left
 * and right tap areas that step through the pages. Only the series travels in the arguments
 * bundle, and onViewCreated reads it from there. The views must be bound before the pager, its
 * page-change listener and the indicator are set up. Selecting a page records its pebble id and
 * moves the indicator highlight. When a page fragment calls onPebbleEnd, the pager moves to the
 * next page, or back to page 0 after the last one.
 */
package com.drarorix.store.ui.activities.home.fragment.pebbleSeries

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.drarorix.store.R
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.model.pebble.PebbleSeriesResponse
import com.drarorix.store.ui.activities.home.fragment.pebble.PebbleItemFragment
import com.drarorix.store.ui.activities.viewPebble.PebbleAdapter
import com.drarorix.store.util.AnimationUtil
import com.drarorix.store.util.Header
import io.sentry.Sentry

class PebbleSeriesFragment : Fragment(R.layout.item_pebble_series), PebbleItemFragment.PebbleListener {
    private var series: PebbleSeriesResponse.Series? = null
    private var viewPager: ViewPager2? = null
    private var leftView: View? = null
    private var rightView: View? = null
    private var indicatorAdapter: PebbleIndicatorAdapter? = null
    private var indicatorlayout: RecyclerView? = null
    private var visitedPebbleList = ArrayList<String>()
    private var index: Int? = null
    private var header: Header? = null
    private var TAG = this::class.java.name

    companion object {
        /**
         * index and header are set straight on the instance rather than placed in the bundle, so
         * only series is read back from arguments.
         */
        fun newInstance(series: PebbleSeriesResponse.Series, index: Int, headerlayout: Header?): PebbleSeriesFragment {
            val fragment = PebbleSeriesFragment()
            val bundle = Bundle().apply {
                putSerializable("pebble", series)
            }
            fragment.index = index
            fragment.header = headerlayout
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument gives a null series, and execution then falls into the toast branch
        // below.
        series = arguments?.getSerializable("pebble") as PebbleSeriesResponse.Series?
        bindViews(view)
        // This check covers both a null series and an empty pebble_info. In that branch no pager
        // adapter is attached, but the arrow listeners below are still set.
        if(series?.pebble_info.isNullOrEmpty()){
            Toast.makeText(requireContext(), "Something went wrong.", Toast.LENGTH_LONG).show()
        }else{
            setUpViewPager()
            setUpViewPagerListener()
            // The indicator is only built when there is more than one id. Otherwise
            // indicatorAdapter stays null, so the highlight updates in onPageSelected do nothing.
            if (series!!.pebble_ids!!.size > 1) {
                setUpPebbleIndicator()
            }
            fadeInPebbleIndicator()
        }
        leftView?.setOnClickListener {
            val currentItem = viewPager?.currentItem!!
            // On the first page this ignores the tap instead of wrapping around.
            if (currentItem > 0) {
                viewPager?.setCurrentItem(viewPager!!.currentItem - 1, true)
            }
        }
        rightView?.setOnClickListener {
            if (viewPager?.currentItem!! < (series?.pebble_ids?.size ?: 0)) {
                viewPager?.setCurrentItem(viewPager!!.currentItem + 1, true)
            }
        }
    }

    private fun fadeInPebbleIndicator() {
        // The fade-in is posted to the main looper and runs 500 ms later.
        Handler(Looper.getMainLooper()).postDelayed({
            AnimationUtil.fadeInPebbleContent(indicatorlayout!!)
        }, 500)
    }


    private fun setUpViewPagerListener() {
        viewPager?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (position >= 0) {
                    // Each pebble id is added only the first time its page is selected, so the
                    // list holds no duplicates and keeps first-visit order.
                    if (!visitedPebbleList.contains(series?.pebble_ids!![position])) visitedPebbleList.add(series?.pebble_ids!![position])
                }
                indicatorAdapter?.selectedPebble = position
                // This rebinds every indicator item, so the previously selected item collapses and
                // the new one expands.
                indicatorAdapter?.notifyDataSetChanged()
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // The indicator fade-in is requested again on every scroll callback, not only
                // once.
                AnimationUtil.fadeInPebbleContent(indicatorlayout!!)
            }
        })
    }

    private fun setUpPebbleIndicator() {
        // The indicator uses the same pebble_info list as the pager, so both have the same item
        // count. The highlight starts at 0 to match the pager's first page.
        indicatorAdapter = PebbleIndicatorAdapter(requireContext(), series!!.pebble_info as ArrayList<Payload>)
        indicatorAdapter?.selectedPebble = 0
        indicatorlayout?.adapter = indicatorAdapter
    }

    private fun setUpViewPager() {
        viewPager?.let {
            it.adapter =
                PebbleAdapter(
                    this,
                    series?.pebble_info as ArrayList<Payload>,
                    header,
                    this
                )
        }
        viewPager?.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL)
    }

    private fun bindViews(view: View) {
        viewPager = view.findViewById(R.id.pebble_series_viewpager)
        leftView = view.findViewById(R.id.left_view)
        rightView = view.findViewById(R.id.right_view)
        indicatorlayout = view.findViewById(R.id.mediaIndicator)
        indicatorlayout?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPebbleEnd(index: Int) {
        try {
            // This advances from the pager's currentItem, but it tests against the reported index.
            // With 3 pebbles, index 0 or 1 moves forward one page, and index 2 returns to page 0.
            // Any exception, such as a null size, is printed and sent to Sentry.
            if (index < series?.pebble_info?.size!! - 1) {
                viewPager?.setCurrentItem(viewPager!!.currentItem + 1)
            } else{
                viewPager?.setCurrentItem(0)
            }

        }  catch (e: Exception) {
            e.printStackTrace()
            Sentry.captureException(e)
        }
    }
}
