/*
 * Binds product rows for a RecyclerView and mirrors each row's layout by position parity, so even
 * and odd positions get opposite padding, brand label and background shape. The shown price is the
 * retail price minus a discount taken from discount_info, and the struck-through base price plus
 * the percent-off label appear only when that label is not "(0% off)". The heart icon reflects
 * whether the product id is a key in wishListMap. Tapping the heart calls the listener, then
 * toggles the id in the map and rebinds every row. Tapping the row reports the product through
 * onProductsSelected.
 */
package com.drarorix.store.ui.activities.categoryLevel3.adapters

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
import com.drarorix.store.model.GetProductByCategoryIdResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.util.ShoppingUtil
import com.drarorix.store.util.ValueInDP
import com.makeramen.roundedimageview.RoundedImageView

class CategoryLevel3ProductAdapter(
    val context: Context,
    var dataSet: ArrayList<GetProductByCategoryIdResponse.Data>,
    val listener: OnProductSelectedListener,
    var wishListMap: HashMap<String, GetWishListV2Response.Payload>? = null
) :
    RecyclerView.Adapter<CategoryLevel3ProductAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false)
        return MyViewHolder(v)
    }

    /**
     * The id is the row's position, so it follows the slot in the list rather than the product in
     * it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position becomes its own view type, so a holder built for one position is only rebound
     * to that same position, and an even row's changed constraints never reach an odd row's
     * holder.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        (dataSet[position]).let { item ->
            holder.brandTv.text = item.brand_info.name
            holder.brandTvLeft.text = item.brand_info.name
            holder.productTv.text = item.name
            // The holder is kept out of the recycled pool once bound.
            holder.setIsRecyclable(false);
            // Even positions pad 20 on the start side and 12 on the end side, odd positions the
            // reverse, both passed through ValueInDP.convertPXtoDp.
            if (position % 2 == 0) {
                holder.itemView.setPadding(
                    ValueInDP.convertPXtoDp(context, 20.0f).toInt(),
                    0,
                    ValueInDP.convertPXtoDp(context, 12.0f).toInt(),
                    0
                )

            } else {
                holder.itemView.setPadding(
                    ValueInDP.convertPXtoDp(context, 12.0f).toInt(),
                    0,
                    ValueInDP.convertPXtoDp(context, 20.0f).toInt(),
                    0
                )
            }
            // Names longer than 28 characters are cut to their first 28 plus "...", so a
            // 35-character name shows 31 characters.
            if (item.name.length > 28) {
                holder.productTv.text = item.name.substring(0, 28) + "..."
            }

            // The base price is shown struck through as the price before discount.
            holder.textViewPriceReal.text =
                context.resources.getString(R.string.rupee_symbol) + item.base_price.value
            holder.textViewPriceReal.paintFlags =
                holder.textViewPriceReal.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            holder.costTv.text = context.resources.getString(R.string.rupee_symbol) + item.retail_price.value

            var discountValue: Int

            // flat_off subtracts the value as is, and percent_off takes that percent of the retail
            // price, caps it at max_value and truncates it. For example, retail 1000 at 15 percent
            // gives 150, which is capped to 100 when max_value is 100, leaving a final price of
            // 900. An unknown type or a null discount_info gives 0.
            if (item.discount_info != null) {
                if (item.discount_info.type == "flat_off") {
                    discountValue = item.discount_info.value
                } else if (item.discount_info.type == "percent_off") {
                    var percentValue = (item.discount_info.value / 100.0) * item.retail_price.value
                    if (percentValue > item.discount_info.max_value) {
                        percentValue = item.discount_info.max_value.toDouble()
                    }
                    discountValue = percentValue.toInt()
                } else {
                    discountValue = 0
                }
            } else {
                discountValue = 0
            }
            val finalPrice = item.retail_price.value - discountValue
            // The label compares the base price with the computed final price, not with the retail
            // price.
            holder.textViewDiscount.text =
                "(" + ShoppingUtil().discountPercentage(
                    item.base_price.value.toDouble(),
                    finalPrice.toDouble()
                ) + "% off)"
            // INVISIBLE rather than GONE keeps the row height the same whether or not a discount
            // shows.
            if (holder.textViewDiscount.text == "(0% off)") {
                holder.textViewDiscount.visibility = View.INVISIBLE;
                holder.textViewPriceReal.visibility = View.INVISIBLE;
            } else {
                holder.textViewDiscount.visibility = View.VISIBLE;
                holder.textViewPriceReal.visibility = View.VISIBLE;
            }
            // Replaces the text set from the retail price with the discounted final price.
            holder.costTv.text = "₹" + finalPrice
            // Even rows hide the end-side brand label and pin clProductDetail's start to the
            // start-side label, clearing its end constraint. Odd rows hide the start-side label
            // and keep the layout's own constraints.
            if (position % 2 == 0) {
                holder.brandTv.visibility = View.GONE
                val constraintSet = ConstraintSet()
                constraintSet.clone(holder.constrainLayout)
                constraintSet.connect(
                    R.id.clProductDetail,
                    ConstraintSet.START,
                    R.id.textViewBrandLeft,
                    ConstraintSet.START,
                    0
                )
                constraintSet.clear(R.id.clProductDetail, ConstraintSet.END)
                constraintSet.applyTo(holder.constrainLayout)
                holder.relativeLayoutDetails.setBackgroundResource(R.drawable.rectangle_left_sharp_curved)
            } else {
                holder.brandTvLeft.visibility = View.GONE
                holder.relativeLayoutDetails.setBackgroundResource(R.drawable.rectangle_sharp_right_curved)
            }
            // An empty featured image src falls back to the brand logo.
            if (item.featured_image.src.length > 0) {
                Glide.with(context).load(item.featured_image.src)
                    .signature(ObjectKey({ 68 }))
                    .into(holder.productIv)
            }else {
                Glide.with(context).load(item.brand_info.logo.src).into(holder.productIv)
            }


            // A filled heart means the id is a key in the map. A null map, or an id that is
            // missing, gives a black-tinted outline heart.
            if (wishListMap != null) {
                if (wishListMap!!.containsKey(item.id)) {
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
                    holder.imageViewLike.drawable.setTint(
                        ContextCompat.getColor(
                            context, R.color.black
                        )
                    )
                }
            } else {

                holder.imageViewLike.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_heart_border
                    )
                )
                holder.imageViewLike.drawable.setTint(
                    ContextCompat.getColor(
                        context, R.color.black
                    )
                )
            }

            // The listener runs first, then the id is toggled in wishListMap and every row is
            // rebound.
            holder.imageViewLike.setOnClickListener {
                listener.onWishListClicked(item, holder)
                // With a null map nothing is toggled, so after the rebind the heart stays an
                // outline.
                if (wishListMap != null) {
                    if (wishListMap!!.containsKey(item.id)) {
                        wishListMap!!.remove(item.id)
                    } else {
                        // The new entry carries only the id, with null for its second field, which
                        // is enough for the containsKey check in bind.
                        wishListMap!![item.id] = GetWishListV2Response.Payload(item.id, null)
                    }
                }
                notifyDataSetChanged()
            }

            holder.itemView.setOnClickListener { listener.onProductsSelected(item) }
        }

    }

    override fun getItemCount() = dataSet.size

    /**
     * The wishlist callback also receives the holder, so the caller can reach the row's views.
     */
    interface OnProductSelectedListener {
        fun onProductsSelected(payload: GetProductByCategoryIdResponse.Data)
        fun onWishListClicked(
            payload: GetProductByCategoryIdResponse.Data,
            holder: MyViewHolder
        )
    }

    /**
     * Looks up the row's views once per holder. relativeLayoutDetails has the same id that the
     * ConstraintSet in bind moves.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productIv = itemView.findViewById<RoundedImageView>(R.id.imageViewProduct)
        val brandTv = itemView.findViewById<TextView>(R.id.textViewBrand)
        val brandTvLeft = itemView.findViewById<TextView>(R.id.textViewBrandLeft)
        val productTv = itemView.findViewById<TextView>(R.id.textViewProductName)
        val costTv = itemView.findViewById<TextView>(R.id.textViewPrice)
        val textViewPriceReal = itemView.findViewById<TextView>(R.id.realPrice_SP_TV)
        val textViewDiscount = itemView.findViewById<TextView>(R.id.discount_SP_TV)
        val imageViewLike = itemView.findViewById<ImageView>(R.id.imageViewLike)
        val constrainLayout = itemView.findViewById<ConstraintLayout>(R.id.selectedProductBSLayout)
        val relativeLayoutDetails = itemView.findViewById<RelativeLayout>(R.id.clProductDetail)
    }
}
