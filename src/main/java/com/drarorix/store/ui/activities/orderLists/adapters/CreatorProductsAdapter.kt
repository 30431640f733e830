/*
 * Shows a list of catalog products as rows with brand, name, image, stock state, prices and a
 * wishlist heart. The owner supplies the product list, a callback listener and an optional
 * wishlist map keyed by product id. onBindViewHolder reads one payload per row and works out the
 * discounted price from discount_info and retail_price. Heart taps pass the current map to the
 * listener and keep whatever map it returns, so later binds show the listener's result, while row
 * taps only forward the payload.
 */
package com.drarorix.store.ui.activities.orderLists.adapters

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.drarorix.store.R
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.util.ShoppingUtil
import com.makeramen.roundedimageview.RoundedImageView

/**
 * dataSet is read by position in onBindViewHolder and sized in getItemCount; wishlist is a var
 * because heart clicks replace it.
 */
class CreatorProductsAdapter(
    val context: Context,
    val dataSet: ArrayList<GetCatalogByIdsResponse.Payload>,
    val listener: OnProductInteracted,
    var wishlist: HashMap<String, GetWishListV2Response.Payload>?
) :
    RecyclerView.Adapter<CreatorProductsAdapter.CreatorProductsViewHolder>() {


    /**
     * Callbacks from rows to the owning screen, which decides what each interaction changes.
     */
    interface OnProductInteracted {
        fun onDeleteClicked(
            payload: GetCatalogByIdsResponse.Payload,
            holder: CreatorProductsViewHolder,
            position: Int
        )

        /**
         * Receives the wishlist as the adapter holds it and returns the map the adapter should
         * keep; a null return makes later binds draw the black border heart for every row.
         */
        fun onWishListClicked(
            payload: GetCatalogByIdsResponse.Payload,
            holder: CreatorProductsViewHolder,
            wishList: HashMap<String, GetWishListV2Response.Payload>?
        ): HashMap<String, GetWishListV2Response.Payload>?

        fun onProductsSelected(payload: GetCatalogByIdsResponse.Payload)
    }

    /**
     * Looks up each row's views once when the holder is created, so binds only set values on them.
     */
    class CreatorProductsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val productIv: RoundedImageView = itemView.findViewById(R.id.imageViewProduct)

        val brandTv: TextView = itemView.findViewById(R.id.textViewBrand)
        val brandTvLeft: TextView = itemView.findViewById(R.id.textViewBrandLeft)
        val productTv: TextView = itemView.findViewById(R.id.textViewProductName)

        val costTv: TextView = itemView.findViewById(R.id.textViewPrice)
        val textViewPriceReal: TextView = itemView.findViewById(R.id.realPrice_SP_TV)
        val textViewDiscount: TextView = itemView.findViewById(R.id.discount_SP_TV)

        val imageViewLike: ImageView = itemView.findViewById(R.id.imageViewLike)
        val constrainLayout: ConstraintLayout = itemView.findViewById(R.id.selectedProductBSLayout)
        val relativeLayoutProductDetail: RelativeLayout = itemView.findViewById(R.id.clProductDetail)

        val link_copied_layout: ConstraintLayout =
            itemView.findViewById(R.id.link_copied_layout)
        val iv_copy_coll: ImageView =
            itemView.findViewById(R.id.iv_copy_coll)
        val tvLowInStock: TextView =
            itemView.findViewById(R.id.tv_low_in_stock)

        val tvOutOfStock: TextView =
            itemView.findViewById(R.id.tv_out_of_stock)

    }


    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreatorProductsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_creator_product, parent, false)

        return CreatorProductsViewHolder(view)
    }

    /**
     * Recycled holders keep the previous row's alpha, visibility and icons, so every stock branch
     * below sets all of them again.
     */
    override fun onBindViewHolder(holder: CreatorProductsViewHolder, position: Int) {
        val payload = dataSet[position]
        holder.brandTv.text = payload.brand_info.name
        holder.productTv.text = payload.name
        // Names over 28 characters are cut to the first 28 plus "...", so a 40-character name
        // shows as 31 characters.
        if (payload.name.length > 28) {
            holder.productTv.text = payload.name.substring(
                0,
                28
            ) + "..."
        }
        holder.textViewPriceReal.text = context.resources.getString(R.string.rupee_symbol) + payload.base_price.value
        // The strike-through marks base_price as the crossed-out original price.
        holder.textViewPriceReal.paintFlags = holder.textViewPriceReal.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // Out-of-stock rows dim their text and image to 0.2 alpha and show only the out-of-stock
        // label; other statuses restore full alpha.
        if (payload.inventory_status == "out_of_stock"){
            holder.tvLowInStock.visibility = View.GONE
            holder.tvOutOfStock.visibility = View.VISIBLE
            holder.brandTv.alpha = 0.2F
            holder.productIv.alpha = 0.2F
            holder.brandTvLeft.alpha = 0.2F
            holder.brandTv.alpha = 0.2F
            holder.productTv.alpha = 0.2F
            holder.costTv.alpha = 0.2F
            holder.textViewPriceReal.alpha = 0.2F
            holder.textViewDiscount.alpha = 0.2F
            holder.iv_copy_coll.alpha = 0F
            holder.iv_copy_coll.visibility = View.GONE

        } else if(payload.inventory_status == "low_in_stock"){


            holder.tvLowInStock.visibility = View.VISIBLE
            holder.tvOutOfStock.visibility = View.GONE
            holder.brandTv.alpha = 1F
            holder.productIv.alpha = 1F
            holder.brandTvLeft.alpha = 1F
            holder.brandTv.alpha = 1F
            holder.productTv.alpha = 1F
            holder.costTv.alpha = 1F
            holder.textViewPriceReal.alpha = 1F
            holder.textViewDiscount.alpha = 1F
            holder.iv_copy_coll.alpha = 1F
            holder.iv_copy_coll.visibility = View.GONE
        } else{
            // Any status other than the two above shows neither stock label.
            holder.tvLowInStock.visibility = View.GONE
            holder.tvOutOfStock.visibility = View.GONE
            holder.brandTv.alpha = 1F
            holder.productIv.alpha = 1F
            holder.brandTvLeft.alpha = 1F
            holder.brandTv.alpha = 1F
            holder.productTv.alpha = 1F
            holder.costTv.alpha = 1F
            holder.textViewPriceReal.alpha = 1F
            holder.textViewDiscount.alpha = 1F
            holder.iv_copy_coll.alpha = 1F
            holder.iv_copy_coll.visibility = View.GONE
        }
        // Stays 0 when discount_info is null or its type is neither flat_off nor percent_off, so
        // the price is the full retail price.
        var effectiveDiscount = 0
        if (payload.discount_info != null) {
            // A flat discount is subtracted as is, with no cap.
            if (payload.discount_info.type == "flat_off") {
                effectiveDiscount = payload.discount_info.value
            } else if (payload.discount_info.type == "percent_off") {
                // calc discount, capped at max_value
                effectiveDiscount = (payload.discount_info.value / 100.0 * payload.retail_price.value).toInt()
                // For example, a value of 10 on a retail price of 500 gives 50; with a max_value
                // of 30 the discount is cut to 30, leaving 470.
                if (effectiveDiscount > payload.discount_info.max_value) {
                    effectiveDiscount = payload.discount_info.max_value
                }
            }
        }
        val actualPrice = payload.retail_price.value - effectiveDiscount
        // The percentage is measured against base_price, not retail_price, so it can be non-zero
        // even when no discount applies.
        val discountPercent =
            "(" + ShoppingUtil().discountPercentage(payload.base_price.value.toDouble(), actualPrice.toDouble()) + "% off)"
        holder.textViewDiscount.text = discountPercent
        // This compares the displayed text, so the percentage and the original price are hidden
        // only when the result formats as exactly "(0% off)"; INVISIBLE keeps their space in the
        // layout.
        if(holder.textViewDiscount.text == "(0% off)"){
            holder.textViewDiscount.visibility = View.INVISIBLE
            holder.textViewPriceReal.visibility = View.INVISIBLE
        }else{
            holder.textViewDiscount.visibility = View.VISIBLE
            holder.textViewPriceReal.visibility = View.VISIBLE
        }
        holder.costTv.text = "\u20b9" + actualPrice

        // An empty featured image src falls back to the brand logo.
        if(payload.featured_image.src.length > 0){
            Glide.with(context).load(payload.featured_image.src)
                .signature(ObjectKey({ 68 }))
                .into(holder.productIv)
        } else {
            Glide.with(context).load(payload.brand_info.logo.src)
                .into(holder.productIv)
        }

        // A filled heart marks a product id that is present in the wishlist; a missing map or id
        // draws the border heart tinted black.
        if (wishlist != null) {
            if (wishlist!!.containsKey(payload.id)) {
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
                holder.imageViewLike.drawable.setTint(ContextCompat.getColor(context, R.color.black))
            }
        } else {
            holder.imageViewLike.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_heart_border
                )
            )
            holder.imageViewLike.drawable.setTint(ContextCompat.getColor(context, R.color.black))
        }


        // The listener is set again on each bind so that it captures this row's payload; the
        // returned map replaces the adapter's wishlist but does not redraw any row by itself.
        holder.imageViewLike.setOnClickListener {
            wishlist = listener.onWishListClicked(payload, holder, wishlist)
        }

        // Whole-row taps report the product without changing any state here.
        holder.itemView.setOnClickListener {
            listener.onProductsSelected(payload)
        }

    }

    override fun getItemCount(): Int {
        return dataSet.size
    }


}
