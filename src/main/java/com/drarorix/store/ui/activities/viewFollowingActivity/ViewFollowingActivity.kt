/*
 * Shows the influencers and brands the signed-in user follows as two pages of a ViewPager2, with
 * header labels that display counts. onCreate binds the views, reads the token and id from shared
 * preferences and observes the customer details. A successful payload sets both counters and
 * labels and builds the pager with the two fragments. Headers are restyled both when the user
 * swipes (page callback) and when a header is clicked. Page 0 is influencers and page 1 is brands.
 * The fragments call back through the listener interfaces when an item is removed, and the
 * matching counter and label are decremented.
 */
package com.drarorix.store.ui.activities.viewFollowingActivity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.drarorix.store.R
import com.drarorix.store.model.CustomerDetails.CustomerDetails
import com.drarorix.store.ui.activities.home.fragment.profileFragment.ProfileViewModel
import com.drarorix.store.ui.activities.infuencerBrandProfile.adapters.InfluencerBrandViewPagerAdapter
import com.drarorix.store.ui.activities.viewFollowingActivity.fragments.FollowingBrandsFragment
import com.drarorix.store.ui.activities.viewFollowingActivity.fragments.FollowingInfluencerFragment
import com.drarorix.store.util.sharedPreference

class ViewFollowingActivity : AppCompatActivity(),
    FollowingInfluencerFragment.FollowingInfluencerFragmentListener,
    FollowingBrandsFragment.FollowingBrandFragmentListener{

    private var textViewInfluencer: TextView? = null
    private var textViewBrand: TextView? = null
    private var underLineInfluencer: View? = null
    private var underLineBrand: View? = null
    private var viewPager: ViewPager2? = null
    /**
     * Counts start from the payload's follow counts and are only decremented afterwards by the
     * removal callbacks, so the labels stay in step with the lists.
     */
    private var influencerCount: Int = 0
    private var brandCount: Int = 0

    private var viewModel: ProfileViewModel = ProfileViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_following)

        // Views must be bound before the observer runs, because it writes the labels and the pager
        // adapter through these fields.
        bindViews()

        // ViewModelProvider returns the instance scoped to this activity, which replaces the one
        // built in the field initializer.
        viewModel = ViewModelProvider(this)[ProfileViewModel::class.java]

        var token = sharedPreference.getToken(this)
        var id = sharedPreference.getData(this, "id")
        // If the token or id is missing, no request is made and the pager is left without an
        // adapter.
        if (token != null && id != null){
            viewModel.getCustomerDetails(token, id)
                .observe(this) { it: CustomerDetails ->
                    if (it.success && it.payload != null){
                        influencerCount = it.payload!!.influencer_follow_count
                        brandCount = it.payload!!.brand_follow_count
                        // For example, a brand_follow_count of 3 shows "3 Brands".
                        textViewBrand?.text = "$brandCount Brands"
                        textViewInfluencer?.text = "$influencerCount Influencers"
                        attachViewPagerAdapter(
                            it.payload!!.brand_following,
                            it.payload!!.influencer_following
                        )
                    }
                }
        }
    }

    private fun attachViewPagerAdapter(brand_followers: ArrayList<String>?, influencer_followers: ArrayList<String>?){
        val fragmentList = ArrayList<Fragment>()
        // The order of the list fixes the page indices: influencers at 0 and brands at 1. The
        // click handlers and onPageSelected rely on these indices. The activity is passed as the
        // removal listener.
        fragmentList.add(FollowingInfluencerFragment.newInstance(influencer_followers, this))
        fragmentList.add(FollowingBrandsFragment.newInstance(brand_followers, this))

        val adapter = InfluencerBrandViewPagerAdapter(
            this,
            fragmentList
        )
        viewPager?.adapter = adapter

        // This keeps the headers in step with swipes. Position 0 highlights influencers in black
        // and dims brands. Any other position does the reverse.
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (position == 0){
                    textViewInfluencer?.setTextColor(ContextCompat.getColor(this@ViewFollowingActivity, R.color.black))
                    underLineInfluencer?.setBackgroundColor(ContextCompat.getColor(this@ViewFollowingActivity, R.color.black))
                    textViewBrand?.setTextColor(ContextCompat.getColor(this@ViewFollowingActivity, R.color.gray))
                    underLineBrand?.setBackgroundColor(ContextCompat.getColor(this@ViewFollowingActivity, R.color.gray_disable))
                }else{
                    textViewInfluencer?.setTextColor(ContextCompat.getColor(this@ViewFollowingActivity, R.color.gray))
                    underLineInfluencer?.setBackgroundColor(ContextCompat.getColor(this@ViewFollowingActivity, R.color.gray_disable))
                    textViewBrand?.setTextColor(ContextCompat.getColor(this@ViewFollowingActivity, R.color.black))
                    underLineBrand?.setBackgroundColor(ContextCompat.getColor(this@ViewFollowingActivity, R.color.black))
                }
            }
        })

    }

    /**
     * These IDs come from activity_view_following, so this must run after setContentView.
     */
    private fun bindViews() {
        textViewInfluencer = findViewById(R.id.textViewInfluencers)
        textViewBrand = findViewById(R.id.textViewBrands)
        underLineInfluencer = findViewById(R.id.influencer_under_line)
        underLineBrand = findViewById(R.id.brand_under_line)
        viewPager = findViewById(R.id.view_pager)
    }

    fun onClickBack(view: View){
        finish()
    }

    /**
     * The header styles are set directly because setting currentItem to the page already shown
     * does not fire onPageSelected.
     */
    fun onClickInfluencers(view: View){
        textViewInfluencer?.setTextColor(ContextCompat.getColor(this, R.color.black))
        underLineInfluencer?.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        textViewBrand?.setTextColor(ContextCompat.getColor(this, R.color.gray))
        underLineBrand?.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable))

        viewPager?.currentItem = 0
    }

    /**
     * This mirrors onClickInfluencers for page 1.
     */
    fun onClickBrands(view: View){
        textViewInfluencer?.setTextColor(ContextCompat.getColor(this, R.color.gray))
        underLineInfluencer?.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_disable))
        textViewBrand?.setTextColor(ContextCompat.getColor(this, R.color.black))
        underLineBrand?.setBackgroundColor(ContextCompat.getColor(this, R.color.black))

        viewPager?.currentItem = 1
    }

    override fun onInfluencerRemoved() {
        // The guard keeps the count from going negative. For example, a count of 1 becomes 0 and
        // shows "0 Influencers", and later removals leave it at 0.
        if (influencerCount > 0){
            influencerCount = influencerCount.plus(-1)

            textViewInfluencer?.text = "$influencerCount Influencers"
        }
    }

    override fun onBrandRemoved() {
        // This uses the same zero floor as the influencer counter, applied to brands.
        if (brandCount > 0){
            brandCount = brandCount.plus(-1)

            textViewBrand?.text = "$brandCount Brands"
        }
    }

}
