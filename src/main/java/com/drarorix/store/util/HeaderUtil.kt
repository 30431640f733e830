/*
 * Sets up an activity's app-bar toolbar. The back arrow finishes the activity. The wishlist icon
 * opens the wishlist when a token is stored, and otherwise shows a login bottom sheet. The cart
 * icon always opens the cart. init() must run first, because it caches the toolbar and cart badge
 * that checkCartQuantity and toggleCartVisibility use. The badge shows the total quantity of cart
 * items, fetched through CartViewModel and observed on the given lifecycle owner.
 */
package com.drarorix.store.util

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.GetCartResponse
import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.cart.CartViewModel
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.ui.activities.wishlist.MyWishlistActivity
import io.sentry.Sentry

class HeaderUtil(
    val appBarLayout: AppBarLayout,
    val context: Activity,
    val owner: LifecycleOwner,
    val viewModelStoreOwner: ViewModelStoreOwner
) {
    private var cartQuantityTv: TextView? = null
    private var toolbar: Toolbar? = null
    fun init() {
        // The app bar must contain a Toolbar with this id, or the listener setup below fails.
        val toolbar = appBarLayout.findViewById<Toolbar>(R.id.toolbar)
        this.toolbar = toolbar

        toolbar.setNavigationOnClickListener {
            ActivityCompat.finishAfterTransition(context)
            context.finish()
        }

        //wishlist button click
        toolbar.findViewById<ImageView>(R.id.wishlist_btn).setOnClickListener {
            //only enable the wishlist if the user is logged in
            if (sharedPreference.getData(context, "token") != null)
                context.startActivity(Intent(context, MyWishlistActivity::class.java))
            else
                displayLoginBottomSheet()
        }

        //cart button click
        toolbar.findViewById<FrameLayout>(R.id.cart_layout).findViewById<ImageButton>(R.id.cart_btn)
            .setOnClickListener {
                context.startActivity(Intent(context, CartActivity::class.java))
            }
        // The badge lives in the same cart_layout frame as the cart button.
        cartQuantityTv = toolbar.findViewById<FrameLayout>(R.id.cart_layout)
            .findViewById(R.id.cart_quantity_tv)
        // Runs only after cartQuantityTv is assigned, so the observer has a view to update.
        checkCartQuantity()
    }

    private fun checkCartQuantity() {
        try {
            // Scoped to viewModelStoreOwner, so screens sharing that owner get the same
            // CartViewModel instance.
            val viewModel = ViewModelProvider(viewModelStoreOwner).get(CartViewModel::class.java)

            if (sharedPreference.getToken(context) != null) {
                // A stored token with no user id makes the second !! throw; the catch below then
                // hides the badge.
                val token = sharedPreference.getToken(context)!!
                val userId = sharedPreference.getUserID(context)!!
                // Each emitted response recomputes the badge, and the observer follows owner's
                // lifecycle.
                viewModel.getCart(token, userId).observe(owner) { response: GetCartResponse ->
                    if (response.success) {
                        // When success is false or payload is null, the badge keeps whatever state
                        // it already had.
                        if (response.payload != null) {
                            if (response.payload!!.items != null) {
                                if (response.payload!!.items.isNotEmpty()) {
                                    // Items with quantities 2 and 3 sum to 5, shown as "5"; a
                                    // total of 0 hides the badge.
                                    var quantity = 0
                                    response.payload!!.items.forEach { item ->
                                        quantity += item.quantity
                                    }
                                    if (quantity != 0) {
                                        cartQuantityTv?.text = "$quantity"
                                        cartQuantityTv?.visibility = View.VISIBLE
                                    }
                                    else
                                        cartQuantityTv?.visibility = View.GONE
                                } else
                                    cartQuantityTv?.visibility = View.GONE
                            } else
                                cartQuantityTv?.visibility = View.GONE
                        }
                    }
                }
            } else
                cartQuantityTv?.visibility = View.GONE
        } catch (e: Exception) {
            // Any failure during setup or the token read hides the badge and reports the exception
            // to Sentry.
            cartQuantityTv?.visibility = View.GONE
            Sentry.captureException(e)
        }
    }

    /**
     * Passing true hides the cart button and false shows it. The ImageView lookup matches the
     * ImageButton because ImageButton extends ImageView.
     */
    fun toggleCartVisibility(visibility: Boolean) {
        if (visibility)
            toolbar?.findViewById<ImageView>(R.id.cart_btn)?.visibility = View.GONE
        else
            toolbar?.findViewById<ImageView>(R.id.cart_btn)?.visibility = View.VISIBLE
    }

    fun displayLoginBottomSheet() {
        // Reuses the bottomsheet_quit layout and rewrites its title and both button labels as a
        // login prompt.
        try {
            val loginBottomSheet = LayoutInflater.from(context).inflate(R.layout.bottomsheet_quit, null)
            val dlg = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
            dlg.setContentView(loginBottomSheet)
            val titleTv = loginBottomSheet.findViewById<TextView>(R.id.title_tv)
            val noTv = loginBottomSheet.findViewById<TextView>(R.id.no_tv)
            val yesTv = loginBottomSheet.findViewById<TextView>(R.id.yes_tv)
            //set text
            titleTv.text = "You need to be logged in to use this feature."
            noTv.text = "Cancel"
            yesTv.text = "I want to login"
            noTv.setOnClickListener {
                dlg.dismiss()
            }
            yesTv.setOnClickListener {
                // Dismisses the sheet before leaving. Finishing this activity removes it from the
                // back stack, so Back from sign-in does not return here.
                dlg.dismiss()
                context.startActivity(Intent(context, SignUpSignInActivity::class.java))
                context.finish()
            }
            // An IllegalStateException thrown while building or showing the sheet is caught and
            // ignored, so no prompt appears.
            dlg.show()
        } catch (e: IllegalStateException) {
        }
    }
}
