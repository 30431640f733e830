/*
 * Binds a row of similar-product cards, each with name, brand, struck-through base price, computed
 * selling price, discount label, wishlist heart and image. Wishlist state lives in wishListMap,
 * keyed by catalog id. A heart tap first checks for a stored login token, then hands the map to
 * the listener, keeps whatever map it returns and rebinds every row so the hearts match. A card
 * tap does something only after viewModel and viewOwner are set: it fetches the full catalog info
 * and, on a successful payload, opens ProductDetailsActivity with the source, the caller's
 * source_id and the wishlist map.
 */
package com.drarorix.store.ui.activities.productDetails.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.GetCatalogInfoByIdResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.model.pebble.CatalogInfo
import com.drarorix.store.ui.activities.productDetails.ProductDetailsActivity
import com.drarorix.store.ui.activities.productDetails.ProductDetailsViewModel
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.util.ShoppingUtil
import com.drarorix.store.util.ValueInDP
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView
import java.util.ArrayList
import java.util.HashMap

class SimilarProductsAdapter(
    val context: Context,
    val dataSet: ArrayList<CatalogInfo>,
    val listener: OnOptionSelectedListener,
    val source: String
) : RecyclerView.Adapter<SimilarProductsAdapter.MyViewHolder>() {

    private val TAG = javaClass.simpleName
    /**
     * Wishlisted items keyed by catalog id; null means no map yet, and after each heart tap it is
     * replaced by the map the listener returns.
     */
    var wishListMap: HashMap<String, GetWishListV2Response.Payload>? = null
    /**
     * This and viewOwner must both be set from outside; while either is null, tapping a card does
     * nothing.
     */
    var viewModel: ProductDetailsViewModel? = null
    var viewOwner : LifecycleOwner? = null

    interface OnOptionSelectedListener {
        /**
         * Called on a heart tap by a logged-in user with the current map, or a new empty one when
         * none exists; the returned map becomes the adapter's wishListMap.
         */
        fun onWishListClicked(
            imageView: ImageView,
            wishListMap: HashMap<String, GetWishListV2Response.Payload>,
            catalog: CatalogInfo
        ): HashMap<String, GetWishListV2Response.Payload>
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productTv: TextView
        val brandTv: TextView
        val retailPrice: TextView
        val basePrice : TextView
        val discount : TextView
        val productIv: RoundedImageView
        val imageViewLike: ImageView

        init {
            productTv = itemView.findViewById(R.id.textViewProductName)
            brandTv = itemView.findViewById(R.id.textViewBrandLeft)
            retailPrice = itemView.findViewById(R.id.textViewPrice)
            basePrice = itemView.findViewById(R.id.realPrice_SP_TV)
            discount = itemView.findViewById(R.id.discount_SP_TV)
            productIv = itemView.findViewById(R.id.imageViewProduct)
            imageViewLike = itemView.findViewById(R.id.imageViewLike)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_tagged_product, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        //Data set binding happens
        val catalogInfo = dataSet[position]

        holder.productTv.text = catalogInfo.name
        holder.brandTv.text = dataSet[position].brand_info!!.name
        // Brand names longer than 15 characters are cut to their first 15 plus "...", so a
        // 20-character name shows 15 characters and the ellipsis.
        if (dataSet[position].brand_info!!.name?.length!! > 15) holder.brandTv.text =
            dataSet[position].brand_info!!.name?.substring(0, 15) + "..."

        //Set price
        holder.basePrice.text = context.resources.getString(R.string.rupee_symbol) + catalogInfo.base_price?.value!!
        holder.basePrice.paintFlags = holder.basePrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        //Calculate retail price
        var discountedPrice = catalogInfo.retail_price?.value!!.toDouble()
        // The selling price starts from the retail price and applies the discount by type: with
        // retail 1000, flat_off 100 gives 900 and percent_off 20 gives 1000 × 0.8 = 800; any other
        // type leaves the retail price as it is.
        if (catalogInfo.discount_info != null) {
            if (catalogInfo.discount_info?.type.equals("flat_off"))
                    discountedPrice -= catalogInfo.discount_info?.value!!.toDouble()
                else if (catalogInfo.discount_info?.type.equals("percent_off"))
                    discountedPrice *= (1 - (catalogInfo.discount_info?.value!! / 100.0))
        }
        //Calculate discount
        var discount = ShoppingUtil().discountPercentage(catalogInfo.base_price!!.value.toDouble(), discountedPrice)
        // toInt truncates rather than rounds, so 799.9 shows as 799.
        holder.retailPrice.text = context.resources.getString(R.string.rupee_symbol) + discountedPrice.toInt()
        holder.discount.text= "$discount% off"

        // A zero discount, judged by the formatted label, hides both the label and the struck base
        // price while INVISIBLE keeps their layout space; both branches set visibility because a
        // recycled holder keeps the previous row's state.
        if (holder.discount.text=="0% off")
        {
            holder.discount.visibility=View.INVISIBLE
            holder.basePrice.visibility=View.INVISIBLE
        }
        else
        {
            holder.discount.visibility=View.VISIBLE
            holder.basePrice.visibility=View.VISIBLE
        }

        //Set wishlisted
        if (wishListMap != null
            && wishListMap!!.containsKey(catalogInfo.id)
        ) {
            holder.imageViewLike.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_heart_filled
                )
            )
        } else {
            holder.imageViewLike.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_heart_border
                )
            )
            // Only the border heart is tinted black; the filled heart keeps its drawable's own
            // colour.
            holder.imageViewLike.drawable.setTint(
                ContextCompat.getColor(
                    context,
                    R.color.black
                )
            )
        }

        //Wishlist Click listener
        holder.imageViewLike.setOnClickListener {

            //If user not logged in and wants to login
            if (sharedPreference.getToken(context) == null) {
                // Without a stored token the tap only shows the login prompt and the wishlist is
                // left as it is.
                displayLoginBottomSheet()
                return@setOnClickListener
            }
            //If user is logged in
            if (wishListMap != null)
                // The listener's returned map replaces the adapter's own, and every row is then
                // rebound so all hearts reflect it, not only this one.
                wishListMap = listener.onWishListClicked(holder.imageViewLike, wishListMap!!, catalogInfo)
            //If Wishlist is null, set wishListMap
            else
                wishListMap =
                    listener.onWishListClicked(holder.imageViewLike, HashMap(), catalogInfo)

            //notify
            notifyDataSetChanged()
        }

        //Set product image
        Glide.with(context).load(catalogInfo.featured_image?.src).centerCrop()
            .signature(ObjectKey({ 68 }))
            .into(holder.productIv)

        //On item Click Listener
        holder.itemView.setOnClickListener {

            // Each tap fetches the catalog info through the view model and observes it with
            // viewOwner's lifecycle; only a successful response with a payload opens the details
            // screen.
            if (viewOwner != null && viewModel != null)
            {
                //get catalog info
                viewModel!!.getCatalogInfoById(catalogInfo.id!!)?.observe(viewOwner!!, Observer { response->

                    if (response.success && response.payload!=null)
                    {
                        //Extract source id from caller intent activity
                        val sourceId = (context as Activity).intent.getStringExtra("source_id")
                        //product Detail Activity intent
                        val productDetailIntent = Intent(context, ProductDetailsActivity::class.java)
                        // The details screen gets the fetched id and brand id, this adapter's
                        // source, and the source_id read from the hosting Activity's intent, so
                        // context must be an Activity here.
                        productDetailIntent.putExtra("id", response.payload.id)
                        productDetailIntent.putExtra("source", source)
                        productDetailIntent.putExtra("source_id", sourceId)
                        productDetailIntent.putExtra("brandId", response.payload.brand_id)
                        // Wishlist extras are added only when the map exists; "wishlisted" tells
                        // whether this card's id is in it.
                        if (wishListMap != null) {
                            productDetailIntent.putExtra(
                                "wishlistedItems",
                                wishListMap
                            )
                            productDetailIntent.putExtra(
                                "wishlisted",
                                wishListMap?.containsKey(catalogInfo.id)
                            )
                        }
                        context.startActivity(productDetailIntent)
                    }
                })
            }
        }

        //add padding based on size of array
        if (position == 0) {
            // Cards get 12 on each side, widened to 24 on the outer edge of the first and last; a
            // single-item list takes the first-item branch and gets 24 left and 12 right.
            holder.itemView.setPadding(
                ValueInDP.convertPXtoDp(context,24f), 0, ValueInDP.convertPXtoDp(context,12f),
                0
            )
        } else if (position == dataSet.size - 1) {
            holder.itemView.setPadding(
                ValueInDP.convertPXtoDp(context,12f),
                0,
                ValueInDP.convertPXtoDp(context,24f),
                0
            )
        } else {
            holder.itemView.setPadding(
                ValueInDP.convertPXtoDp(context,12f),
                0,
                ValueInDP.convertPXtoDp(context,12f),
                0
            )
        }
    }

    /**
     * Reuses the quit bottom sheet layout, relabelling its title and buttons as a login prompt.
     */
    private fun displayLoginBottomSheet() {
        val bottomSheetView =
            LayoutInflater.from(context).inflate(R.layout.bottomsheet_quit, null)
        bottomSheetView.findViewById<TextView>(R.id.title_tv).text = "You need to be logged in to use this feature."
        bottomSheetView.findViewById<TextView>(R.id.no_tv).text = "Cancel"
        bottomSheetView.findViewById<TextView>(R.id.yes_tv).text = "I want to login"
        val bottomSheetDialog =
            BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
        bottomSheetDialog.setContentView(bottomSheetView)

        //Click Listener
        bottomSheetView.findViewById<TextView>(R.id.no_tv).setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        // Choosing to log in starts the sign-in screen; the sheet is not dismissed here.
        bottomSheetView.findViewById<TextView>(R.id.yes_tv).setOnClickListener {
            context.startActivity(Intent(context, SignUpSignInActivity::class.java))
        }

        bottomSheetDialog.show()

    }

    override fun getItemCount(): Int {
        return dataSet.size
    }
}
