/*
 * RecyclerView adapter that turns each CatalogInfo in dataSet into a product card showing name,
 * shortened brand, struck-through base price, discounted price, discount label, image and a
 * wishlist heart. Wishlist state lives in wishListMap, which the caller may set. A heart tap with
 * a token hands the map to listener.onWishListClicked, keeps the map it returns and redraws every
 * row; without a token it opens a login bottom sheet. A card tap fetches the catalog entry through
 * viewModel, observed on viewOwner, and passes a successful payload to
 * listener.openPDPBottomSheet.
 */
package com.drarorix.store.ui.activities.home.fragment.pebble.adapters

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
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.productDetails.ProductDetailsViewModel
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.util.ShoppingUtil
import com.drarorix.store.util.ValueInDP
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView
import java.text.DecimalFormat

/**
 * context is used for resources, drawables, Glide, the login dialog and starting the sign-in
 * activity, so it must be able to start activities.
 */
class PebbleTaggedProductAdapter(val context: Context, val dataSet: ArrayList<CatalogInfo>, val listener: OnOptionSelectedListener) : RecyclerView.Adapter<PebbleTaggedProductAdapter.MyViewHolder>() {

    /**
     * Looks up each view of item_tagged_product once so binding does not search the tree again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val productTv = itemView.findViewById<TextView>(R.id.textViewProductName)
        val brandTv = itemView.findViewById<TextView>(R.id.textViewBrandLeft)
        val retailPrice = itemView.findViewById<TextView>(R.id.textViewPrice)
        val basePrice = itemView.findViewById<TextView>(R.id.realPrice_SP_TV)
        val discount = itemView.findViewById<TextView>(R.id.discount_SP_TV)
        val productIv = itemView.findViewById<RoundedImageView>(R.id.imageViewProduct)
        val imageViewLike = itemView.findViewById<ImageView>(R.id.imageViewLike)

    }

    var cancellationPolicyRV : RecyclerView?=null
    var refundPolicyRV : RecyclerView?=null
    var shippingPolicyRV : RecyclerView?=null
    var returnPolicyRV : RecyclerView ?=null
    var pdpOpened=false
    var creatorId:String ?=null
    /**
     * Card taps do nothing unless both viewModel and viewOwner have been set.
     */
    var viewModel: ProductDetailsViewModel? =null
    var brandViewModel: InfluencerBrandViewModel? =null
    var viewOwner: LifecycleOwner? =null
    private val TAG = javaClass.simpleName

    /**
     * Keys are matched against CatalogInfo.id; null draws every heart as an empty border, and the
     * map is replaced by whatever the listener returns after a tap.
     */
    var wishListMap:HashMap<String,GetWishListV2Response.Payload>?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tagged_product,parent,false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }
    /**
     * Ids equal positions, so an id follows the index rather than the product.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every position is its own view type, so a holder is only ever reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item= dataSet[position]
        holder.productTv.text=item.name

        // Brand names longer than 15 characters keep their first 15 plus "...", e.g. a
        // 20-character name shows 15 characters and the ellipsis.
        if(item.brand_info!=null){
            holder.brandTv.text=dataSet[position].brand_info!!.name
            if(dataSet[position].brand_info!!.name?.length!! >15)
                holder.brandTv.text=dataSet[position].brand_info!!.name?.substring(0,15)+"..."
        }
        // base_price.value must be non-null here or binding throws.
        holder.basePrice.text = context.resources.getString(R.string.rupee_symbol) +(item.base_price?.value!!).toString()
        holder.basePrice.paintFlags = holder.basePrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // The shown price starts from retail_price and is reduced by discount_info: flat_off
        // subtracts the value (1000 with 150 gives 850), percent_off scales it (1000 with 20 gives
        // 1000 × 0.8 = 800); any other type leaves it unchanged.
        var retailPrice : Double = item.retail_price?.value!!.toDouble()

        if (item.discount_info != null) {
            if (item.discount_info!!.type == "flat_off") {
                retailPrice -= item.discount_info!!.value.toDouble()
            } else if (item.discount_info!!.type == "percent_off") {
                retailPrice =
                    (retailPrice * (1 - item.discount_info!!.value / 100.0)).toDouble()
            }
        }

        // The percentage compares base_price with the already discounted price, not with
        // retail_price.
        val discountPercentage = ShoppingUtil().discountPercentage(item.base_price!!.value.toDouble(), retailPrice)
        // toInt drops the fraction before formatting, so 799.9 shows as 799.
        holder.retailPrice.text = context.resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(retailPrice.toInt())
        holder.discount.text = "$discountPercentage% off"
        // Only the exact label "0% off" hides both the label and the struck base price; INVISIBLE
        // keeps their space so card heights stay equal, and the else branch restores them on
        // rebind.
        if (holder.discount.text == "0% off") {
            holder.discount.visibility = View.INVISIBLE
            holder.basePrice.visibility = View.INVISIBLE
        }else{
            holder.discount.visibility = View.VISIBLE
            holder.basePrice.visibility = View.VISIBLE
        }

        // A product whose id is a key in the map gets the filled heart; otherwise the border heart
        // is tinted black.
        if(wishListMap!=null){

            if(wishListMap!!.containsKey(item.id))
                holder.imageViewLike.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_heart_filled
                    )
                )
            else{
                holder.imageViewLike.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_heart_border
                    )
                )
                holder.imageViewLike.drawable.setTint(ContextCompat.getColor(context, R.color.black))
            }
        }else{
            holder.imageViewLike.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_heart_border
                )
            )
            holder.imageViewLike.drawable.setTint(ContextCompat.getColor(context, R.color.black))
        }
        // The token check runs at tap time, so logging in later takes effect without rebinding.
        holder.imageViewLike.setOnClickListener {
            if(sharedPreference.getToken(context)==null){
                displayLoginBottomSheet()
            }else{
                if(wishListMap != null){
                    // A product already in the map has its heart reset to the border before the
                    // listener runs, so the icon changes at once on removal.
                    if(wishListMap!!.containsKey(item.id)){
                        holder.imageViewLike.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_heart_border
                            )
                        )
                        holder.imageViewLike.drawable.setTint(ContextCompat.getColor(context, R.color.black))
                    }else{
                        if(wishListMap!!.containsKey(item.id)){
                            holder.imageViewLike.setImageDrawable(
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.ic_heart_filled
                                ))
                        }
                    }

                    // notifyDataSetChanged rebinds all rows, redrawing each heart from the
                    // returned map.
                    wishListMap = listener.onWishListClicked(holder.imageViewLike, wishListMap!!, item)
                    notifyDataSetChanged()
                }
                else{
                    // With no map yet, a fresh empty map is passed and the listener's result
                    // becomes the adapter's map.
                    wishListMap = listener.onWishListClicked(
                        holder.imageViewLike,
                        hashMapOf(),
                        item
                    )
                    notifyDataSetChanged()
                }
            }
        }
        // The image comes from featured_image.src, cropped to fill the view.
        Glide.with(context)
            .load(item.featured_image?.src)
            .centerCrop()
            .signature(ObjectKey({ 68 }))
            .into(holder.productIv)


        // Each tap starts a new getCatalogInfoById request and observes it on viewOwner; only a
        // result with success true and a non-null payload opens the bottom sheet, and item.id must
        // be non-null.
        holder.itemView.setOnClickListener {
            if(viewOwner !=null){
                if(viewModel!=null){
                    viewModel?.getCatalogInfoById(item.id!!)?.observe(viewOwner!!,Observer{
                        if(it.success && it.payload!=null){
                            listener.openPDPBottomSheet(it.payload!!)
                        }
                    })
                }

            }
        }

        // The first row gets 24 on its left and 12 on its right, the last row the reverse, and
        // others 12 on both sides; a one-item list matches the first branch, so its single row
        // gets 24 left and 12 right.
        if(position==0)
        {
            holder.itemView.setPadding(ValueInDP.convertPXtoDp(context,24F),0,ValueInDP.convertPXtoDp(context,12F),0)
        }
        else if(position==dataSet.size-1){
            holder.itemView.setPadding(ValueInDP.convertPXtoDp(context,12F),0,ValueInDP.convertPXtoDp(context,24F),0)

        }
        else{
            holder.itemView.setPadding(ValueInDP.convertPXtoDp(context,12F),0,ValueInDP.convertPXtoDp(context,12F),0)

        }
    }

    /**
     * Reuses the bottomsheet_quit layout with new texts; Cancel dismisses the dialog, while the
     * login button starts SignUpSignInActivity without dismissing it.
     */
    private fun displayLoginBottomSheet(){
        val view = LayoutInflater.from(context).inflate(R.layout.bottomsheet_quit,null)
        val dialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
        dialog.setContentView(view)

        val loginTextView = view.findViewById<TextView>(R.id.title_tv)
        val cancelButton = view.findViewById<TextView>(R.id.no_tv)
        val continueButton = view.findViewById<TextView>(R.id.yes_tv)

        loginTextView.text = "You need to be logged in to use this feature."
        cancelButton.text = "Cancel"
        continueButton.text = "I want to login"

        cancelButton.setOnClickListener {dialog.dismiss()}
        continueButton.setOnClickListener {
            context.startActivity(Intent(context,SignUpSignInActivity::class.java))
        }

        dialog.show()
    }


    /**
     * The adapter itself calls only the CatalogInfo overload of onWishListClicked and
     * openPDPBottomSheet; the map returned from onWishListClicked becomes wishListMap, so an
     * implementation must return the updated map.
     */
    interface OnOptionSelectedListener {
        fun onWishListClicked(imageView: ImageView, wishListMap: HashMap<String, GetWishListV2Response.Payload>, catalog: GetCatalogInfoByIdResponse.Payload): HashMap<String, GetWishListV2Response.Payload>
        fun onWishListClicked(imageView: ImageView, wishListMap: HashMap<String, GetWishListV2Response.Payload>, catalog: CatalogInfo): HashMap<String, GetWishListV2Response.Payload>
        fun openPDPBottomSheet(payload:GetCatalogInfoByIdResponse.Payload)
        fun onBuyNowClicked(catalog: GetCatalogInfoByIdResponse.Payload, variantId: String)
    }
}
