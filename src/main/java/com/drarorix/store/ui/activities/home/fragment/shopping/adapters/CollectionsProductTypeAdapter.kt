/*
 * Binds up to four collection products into product cards, each showing brand, name,
 * struck-through base price, discount label, selling price, image and a wishlist heart.
 * onBindViewHolder works out the selling price as retail price minus a flat or capped percentage
 * discount. It then mirrors the card layout by position parity, so even and odd cards face
 * opposite ways. Taps on the card and on the heart go to the OnSelectedListener, and the heart's
 * look comes from wishListMap, which callers may replace between binds.
 */
package com.drarorix.store.ui.activities.home.fragment.shopping.adapters

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.drarorix.store.R
import com.drarorix.store.model.GetCollectionsResponse
import com.drarorix.store.util.ShoppingUtil
import com.drarorix.store.util.ValueInDP
import com.makeramen.roundedimageview.RoundedImageView

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

/**
 * dataSet is read by index in onBindViewHolder, so it must hold at least as many entries as
 * getItemCount reports; a null wishListMap is treated like an empty one.
 */
class CollectionsProductTypeAdapter(
        val context: Context, var dataSet: ArrayList<GetCollectionsResponse.CatalogInfo>,
        val onSelectedListener: OnSelectedListener, var wishListMap: HashMap<String, Boolean>? = null
) : RecyclerView.Adapter<CollectionsProductTypeAdapter.MyViewHolder>() {

    /**
     * Holds the views of one item_product card; infoContainer and relativeLayoutProductDetail both
     * look up clProductDetail, so they are the same view.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val brandTv: TextView = itemView.findViewById(R.id.textViewBrand)
        val brandTvLeft: TextView = itemView.findViewById(R.id.textViewBrandLeft)
        val productTv: TextView = itemView.findViewById(R.id.textViewProductName)
        val costTv: TextView = itemView.findViewById(R.id.textViewPrice)
        val textViewPriceReal: TextView = itemView.findViewById(R.id.realPrice_SP_TV)
        val textViewDiscount: TextView = itemView.findViewById(R.id.discount_SP_TV)
        val productIv: RoundedImageView = itemView.findViewById(R.id.imageViewProduct)
        val imageViewLike: ImageView = itemView.findViewById(R.id.imageViewLike)
        val infoContainer: RelativeLayout = itemView.findViewById(R.id.clProductDetail)
        val constrainLayout: ConstraintLayout = itemView.findViewById(R.id.selectedProductBSLayout)
        val relativeLayoutProductDetail: RelativeLayout = itemView.findViewById(R.id.clProductDetail)
        val tvLowInStock: TextView = itemView.findViewById(R.id.tv_low_in_stock)
        val tvOutOfStock: TextView = itemView.findViewById(R.id.tv_out_of_stock)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false)
        return MyViewHolder(itemView)
    }

    // At most four products are shown.
    override fun getItemCount(): Int {
        return if (dataSet.size < 4) {
            dataSet.size
        } else {
            4
        }
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = dataSet[position]

        // Only these two exact status strings make a stock label visible.
        if (data.inventory_status == "low_in_stock") {
            holder.tvLowInStock.visibility = View.VISIBLE

        }
        if (data.inventory_status == "out_of_stock") {
            holder.tvOutOfStock.visibility = View.VISIBLE

        }
        // Even positions get 20 on the left and 12 on the right, odd positions the reverse, with
        // each value passed through ValueInDP.convertPXtoDp before setPadding.
        if (position % 2 == 0) {
            holder.itemView.setPadding(ValueInDP.convertPXtoDp(context, 20F), 0, ValueInDP.convertPXtoDp(context, 12F), 0)
        } else {
            holder.itemView.setPadding(ValueInDP.convertPXtoDp(context, 12F), 0, ValueInDP.convertPXtoDp(context, 20F), 0)
        }
        // Brand, name and the struck-through base price are set only when brand_info is present;
        // base_price is truncated to an integer before formatting.
        data.brand_info?.let {
            holder.brandTv.text = data.brand_info.name
            holder.brandTvLeft.text = data.brand_info.name
            holder.productTv.text = data.name
            holder.textViewPriceReal.text = context.resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(data.base_price.value.toInt())
            holder.textViewPriceReal.paintFlags = holder.textViewPriceReal.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        }

        // Runs after the brand block so it replaces the full name; a 30-character name shows its
        // first 25 characters followed by "...".
        if (data.name.length > 25) {
            val shortName = data.name.substring(0, 25)
            holder.productTv.text = "$shortName..."
        }
        // Discount stays 0 with no discount_info or an unknown type. A flat_off value of 200 is
        // used as is; a percent_off of 10 on a retail price of 1500 gives 150, which a max_value
        // of 100 cuts to 100.
        var discount = 0
        if (data.discount_info != null) {
            if (data.discount_info.type == "flat_off") {
                discount = data.discount_info.value
            } else if (data.discount_info.type == "percent_off") {
                discount = (data.discount_info.value / 100.0 * data.retail_price.value).toInt()
                if (discount > data.discount_info.max_value) {
                    discount = data.discount_info.max_value
                }
            }
        }

        // With that capped example the selling price is 1400, shown below with the rupee sign
        // after truncation to an integer.
        val sellingPrice = data.retail_price.value - discount

        // The percentage is worked out by ShoppingUtil.discountPercentage against base_price
        // rather than retail_price.
        holder.textViewDiscount.text = "(" + ShoppingUtil().discountPercentage(data.base_price.value, sellingPrice) + "% off)"
        holder.costTv.text = "₹${DecimalFormat("#,##,##,##0").format(sellingPrice.toInt())}"
        // When the label reads exactly "(0% off)", both it and the struck-through base price
        // become INVISIBLE, so they still keep their space in the card.
        if (holder.textViewDiscount.text.equals("(0% off)")) {
            holder.textViewDiscount.visibility = View.INVISIBLE
            holder.textViewPriceReal.visibility = View.INVISIBLE
        } else {
            holder.textViewDiscount.visibility = View.VISIBLE
            holder.textViewPriceReal.visibility = View.VISIBLE
        }

        // Even cards hide the right-hand brand label and pin the detail panel's start to
        // textViewBrandLeft's start with its end constraint cleared; odd cards hide the left brand
        // label and keep the layout's own constraints.
        if (position % 2 == 0) {
            holder.brandTv.visibility = View.INVISIBLE
            val constraintSet = ConstraintSet()
            constraintSet.clone(holder.constrainLayout)
            constraintSet.connect(R.id.clProductDetail, ConstraintSet.START, R.id.textViewBrandLeft, ConstraintSet.START, 0)
            constraintSet.clear(R.id.clProductDetail, ConstraintSet.END)
            constraintSet.applyTo(holder.constrainLayout)
            holder.relativeLayoutProductDetail.setBackgroundResource(R.drawable.rectangle_left_sharp_curved)
        } else {
            holder.brandTvLeft.visibility = View.INVISIBLE
            holder.relativeLayoutProductDetail.setBackgroundResource(R.drawable.rectangle_sharp_right_curved)
        }
        // The cache signature wraps a fixed lambda object.
        Glide.with(context)
                .load(data.featured_image.src)
                .signature(ObjectKey { 68 })
                .into(holder.productIv)

        holder.itemView.setOnClickListener {
            onSelectedListener.onProductSelection(data, holder.itemView)
        }

        // A product counts as wishlisted only if its id is a key in wishListMap; otherwise, or
        // with no map, the outlined heart is shown tinted black.
        if (wishListMap != null) {
            if (wishListMap!!.containsKey(data.id)) {
                holder.imageViewLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_filled))
            } else {
                holder.imageViewLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_border))
                holder.imageViewLike.drawable.setTint(ContextCompat.getColor(context, R.color.black))
            }
        } else {
            holder.imageViewLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_border))
            holder.imageViewLike.drawable.setTint(ContextCompat.getColor(context, R.color.black))
        }


        // The holder itself is passed on, giving the listener access to imageViewLike and the
        // other views of this card.
        holder.imageViewLike.setOnClickListener {
            onSelectedListener.onWishListClicked(data, holder)
        }
    }

    interface OnSelectedListener {
        fun onProductSelection(payload: GetCollectionsResponse.CatalogInfo, itemView: View)
        fun onWishListClicked(payload: GetCollectionsResponse.CatalogInfo, holder: MyViewHolder)
    }

    /**
     * The id is just the position, so it does not follow a product if dataSet is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position it was built for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
