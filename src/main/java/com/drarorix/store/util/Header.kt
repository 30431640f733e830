/*
 * A custom header view that inflates its layout into itself and wires its icon buttons during
 * construction. The bag, notification and wishlist buttons each start an activity from the context
 * given to the constructor. The cart count view is public, so hosting screens can read it or set
 * its text. The lifecycle and view-model owner fields start null and are only set from outside.
 */
package com.drarorix.store.util

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import com.drarorix.store.R
import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.notification.NotificationActivity
import com.drarorix.store.ui.activities.wishlist.MyWishlistActivity

class Header(context: Context, attributeSet: AttributeSet) :
    RelativeLayout(context, attributeSet) {
    private lateinit var mImageButtonSearch: ImageButton

    /**
     * Assigned in init, so it is safe to read once the constructor returns.
     */
    lateinit var cartQuantityTv: TextView

    private lateinit var discoverTv: TextView
    private lateinit var mImageButtonNotification: ImageButton
    private lateinit var mImageButtonWishList: ImageButton
    private lateinit var mImageButtonBag: ImageButton

    var viewLifeCycleOwner: LifecycleOwner? = null
    var viewModelStoreOwner: ViewModelStoreOwner? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot true, the return value is this layout itself, so the lookups below
        // search its newly inflated children.
        val view = inflater.inflate(R.layout.ab_header, this, true)

        mImageButtonBag = view.findViewById(R.id.imageButtonBag)
        mImageButtonNotification = view.findViewById(R.id.imageButtonNotification)
        mImageButtonWishList = view.findViewById(R.id.imageButtonWishList)
        mImageButtonSearch = view.findViewById(R.id.imageButtonSearch)
        cartQuantityTv = view.findViewById(R.id.cart_quantity_tv)


        discoverTv = view.findViewById(R.id.discoverTv)

        // This calls the class's own performClick(Context) overload, not View.performClick(), so
        // no click listener or accessibility event is triggered on the header.
        mImageButtonBag.setOnClickListener {
            performClick(context)
        }
        mImageButtonNotification.setOnClickListener {
            clickedNotification(context)
        }
        mImageButtonWishList.setOnClickListener {
            clickedWishList(context)
        }
        mImageButtonSearch.setOnClickListener {
            clickedSearch(context)
        }
    }


    private fun clickedWishList(context: Context) {
        val intent = Intent(context, MyWishlistActivity::class.java)
        context.startActivity(intent)
    }

    private fun clickedSearch(context: Context) {

    }

    private fun clickedNotification(context: Context) {
        val intent = Intent(context, NotificationActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * Opens the cart screen from the given context.
     */
    private fun performClick(context: Context) {
        val intent = Intent(context, CartActivity::class.java)
        context.startActivity(intent)
    }
}
