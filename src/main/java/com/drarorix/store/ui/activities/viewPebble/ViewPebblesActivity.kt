/*
 * Shows pebbles full screen in a vertical pager, starting at the pebble the caller chose. onCreate
 * paints both system bars black and reads the list and start index from the launching Intent. It
 * then builds a PebbleAdapter over that list and jumps to the index. The click handlers close the
 * screen or open the wishlist or the cart.
 */
package com.drarorix.store.ui.activities.viewPebble

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import com.drarorix.store.R
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.wishlist.MyWishlistActivity
import com.drarorix.store.util.sharedPreference

class ViewPebblesActivity : AppCompatActivity() {

    private var viewPager: ViewPager2? = null
    private var index: Int? = null
    private var currentPage: Int? = null
    private var type: String? = null
    private var id: String? = null
    private var pebbleList: ArrayList<Payload>? = null
    private var adapter: PebbleAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pebbles)

        window.let {
            it.decorView.systemUiVisibility = 8
            it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.statusBarColor = ContextCompat.getColor(this, R.color.black)
            it.navigationBarColor = ContextCompat.getColor(this, R.color.black)
        }
        viewPager = findViewById<ViewPager2?>(R.id.view_pager_2)?.apply {
            orientation = ViewPager2.ORIENTATION_VERTICAL
        }

        id = intent.getStringExtra("id")
        type = intent.getStringExtra("type")
        // Both page and index default to 0 when the extra is absent.
        currentPage = intent.getIntExtra("page", 0)
        index = intent.getIntExtra("index", 0)

        pebbleList = intent.getSerializableExtra("payload") as ArrayList<Payload>


        pebbleList?.let { list ->
            adapter = if (sharedPreference.getData(this, "influencer_id") == null) {
                PebbleAdapter(this@ViewPebblesActivity, list, null, false)
            } else {
                PebbleAdapter(this@ViewPebblesActivity, list, null, true)
            }
            // The adapter must be attached before setCurrentItem, since the pager clamps the
            // target to the adapter's item count.
            viewPager?.adapter = adapter
            // smoothScroll is false, so a start index of 5 lands directly on the sixth pebble
            // without animating through the first five.
            viewPager?.setCurrentItem(index!!, false)
        }
    }

    fun onClickBack(view: View) {
        finish()
    }

    fun onClickWishList(view: View) {
        startActivity(Intent(this, MyWishlistActivity::class.java))
    }

    fun onClickBag(view: View) {
        startActivity(Intent(this, CartActivity::class.java))
    }
}
