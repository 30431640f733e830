/*
 * Shows a two-page swipeable screen, with the first page for followed influencers and the second
 * for followed brands, and keeps a tab strip in step with the pager. onCreate inflates the layout,
 * binds the views, then builds the pager. bindViews has to run first because setupViewpager reads
 * both view fields. The two views are linked both ways: swiping moves the selected tab, and
 * picking a tab moves the pager.
 */
package com.drarorix.store.ui.activities.following

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.drarorix.store.R
import com.drarorix.store.ui.activities.home.ViewPagerAdapterHome
import com.drarorix.store.ui.activities.viewFollowingActivity.fragments.FollowingBrandsFragment
import com.drarorix.store.ui.activities.viewFollowingActivity.fragments.FollowingInfluencerFragment

class FollowingActivity : AppCompatActivity() {
    private var mTabLayout: TabLayout? = null
    private var mViewPager: ViewPager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_following)

        bindViews()
        setupViewpager()
    }

    private fun setupViewpager() {
        val viewPagerAdapter = ViewPagerAdapterHome(supportFragmentManager)

        // Fragments are added in the same order as the tabs below, so page 0 is influencers and
        // page 1 is brands.
        viewPagerAdapter.addFragment(FollowingInfluencerFragment())
        viewPagerAdapter.addFragment(FollowingBrandsFragment())

        mViewPager?.adapter = viewPagerAdapter

        // The tab order must match the fragment order, because a tab's position is used directly
        // as the page index.
        mTabLayout?.addTab(mTabLayout!!.newTab().setText("987 Influencers"))
        mTabLayout?.addTab(mTabLayout!!.newTab().setText("867 Brands"))
        // When the user swipes the pager, the tab with the matching position is selected.
        mViewPager?.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mTabLayout))
        mTabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // When a tab is tapped, its position becomes the pager's current item, so tab
                    // 1 shows the brands page.
                    mViewPager?.currentItem = tab.position
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

    private fun bindViews() {
        mViewPager = findViewById(R.id.viewPagerFollowing)
        mTabLayout = findViewById(R.id.tabLayoutFollowing)
    }
}
