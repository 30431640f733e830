/*
 * Binds search-result catalog entries into product rows and passes taps on a row's add button to
 * the caller. RecyclerView calls onCreateViewHolder to inflate a row and cache its views in the
 * holder, then onBindViewHolder to fill it from the dataset entry at that position. Rows alternate
 * by even or odd position between a left-side and a right-side brand label, each with its own
 * background. The add button hands the caller both the entry and the holder, so the caller can act
 * on that row's views.
 */
package com.drarorix.store.ui.activities.product

import android.content.Context
import android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.GetSearchResultResponse

/**
 * The adapter reads the dataset directly, so any change to that list must be followed by a notify
 * call before the next layout pass.
 */
class AllProductsSearchAdapter(
    val context: Context,
    val dataset: ArrayList<GetSearchResultResponse.Catalog>,
    val listener: OnProductClicked
) : RecyclerView.Adapter<AllProductsSearchAdapter.AllProductSearchViewHolder>() {


    /**
     * Looks up each child view once, when the row is inflated, so binding a recycled row needs no
     * further lookups.
     */
    class AllProductSearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val productNameTv: TextView = itemView.findViewById(R.id.textViewProductName)
        val productIv: ImageView = itemView.findViewById(R.id.imageViewProduct)
        val retailPriceTv: TextView = itemView.findViewById(R.id.textViewPrice)
        val basePriceTv: TextView = itemView.findViewById(R.id.textViewPriceReal)
        val discountTv: TextView = itemView.findViewById(R.id.textViewDiscount)
        val constrainLayout = itemView.findViewById<ConstraintLayout>(R.id.constrainLayoutRPR)
        val relativeLayoutProductDetail = itemView.findViewById<RelativeLayout>(R.id.clProductDetail)
        val brandTvLeft: TextView = itemView.findViewById(R.id.textViewBrandLeft)
        val brandTvRight: TextView = itemView.findViewById(R.id.textViewBrand)
        val addProductIv: ImageView = itemView.findViewById(R.id.iv_add_products)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllProductSearchViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_brandwise_products, parent, false)
        return AllProductSearchViewHolder(view)
    }

    /**
     * Sets every recycled field on each bind, because a reused holder still shows the previous
     * item's text, visibility and listeners.
     */
    override fun onBindViewHolder(holder: AllProductSearchViewHolder, position: Int) {
        val currentItem = dataset[position]
        holder.brandTvRight.text = currentItem.brand_info.name
        holder.brandTvLeft.text = currentItem.brand_info.name
        try {
            // If starting the image load throws, the error is only logged and the rest of the row
            // is still bound.
            Glide.with(context).load(currentItem.featured_image.src).into(holder.productIv)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Both labels get an explicit visibility on every bind, because a recycled holder keeps
        // the old state; position 3 gives 3 % 2 = 1, so the right label is shown and the left one
        // hidden.
        if (position % 2 == 0) {
            holder.brandTvRight.visibility = View.GONE
            holder.brandTvLeft.visibility = View.VISIBLE
            holder.relativeLayoutProductDetail.setBackgroundResource(R.drawable.rectangle_left_sharp_curved)
        } else {
            holder.brandTvLeft.visibility = View.GONE
            holder.brandTvRight.visibility = View.VISIBLE
            holder.relativeLayoutProductDetail.setBackgroundResource(R.drawable.rectangle_sharp_right_curved)
        }


        holder.productNameTv.text = currentItem.name
        // Prefixes the rupee symbol from resources to the raw price value with no other
        // formatting.
        holder.retailPriceTv.text = context.resources.getString(R.string.rupee_symbol)+
                currentItem.retail_price.value
        holder.basePriceTv.text = context.resources.getString(R.string.rupee_symbol)+ currentItem.base_price.value
        // ORing the flag keeps strike-through on after repeated binds instead of toggling it.
        holder.basePriceTv.paintFlags = holder.basePriceTv.paintFlags or STRIKE_THRU_TEXT_FLAG
        // Tapping the item itself does nothing; only the add button reacts
        holder.itemView.setOnClickListener {
        }

        // Each bind replaces the old listener, so a recycled row reports its current item rather
        // than the one it showed before.
        holder.addProductIv.setOnClickListener {
            listener.onAddButtonClicked(currentItem,holder)
        }

    }
    interface OnProductClicked {
        fun onAddButtonClicked(item: GetSearchResultResponse.Catalog,holder: AllProductSearchViewHolder)
    }



    override fun getItemCount(): Int = dataset.size
}
