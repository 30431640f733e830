/*
 * Binds the list of selected products shown in a bottom sheet, one row per AddPayload in dataset.
 * onCreateViewHolder inflates selectedproducts_bottomsheet_item, and the holder caches its views
 * once. onBindViewHolder fills in the brand, image, name and two rupee prices, then places the row
 * on the left or right by position parity. Tapping the delete icon hands the item, its position
 * and the row view to listener, and the listener owns any removal and the matching notify call.
 * The adapter never edits dataset itself.
 */
package com.drarorix.store.ui.activities.product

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
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.brandwisesearchmodels.AddPayload

import java.text.DecimalFormat
import java.util.ArrayList

class BrandSelectedProductsBottomSheetAdapter(
    val context: Context,
    val dataset: ArrayList<AddPayload>,
    val listener: onBrandProductInteraction
) : RecyclerView.Adapter<BrandSelectedProductsBottomSheetAdapter.BottomSheetViewHolder>() {


    /**
     * Looks up each child view once when the row is created, so rebinding a recycled row needs no
     * further findViewById calls.
     */
    class BottomSheetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val productNameTv: TextView = itemView.findViewById(R.id.productName_SP_TV)
        val productIv: ImageView = itemView.findViewById(R.id.imageViewSelectedProduct)
        val retailPriceTv: TextView = itemView.findViewById(R.id.price_SP_TV)
        val basePriceTv: TextView = itemView.findViewById(R.id.realPrice_SP_TV)
        val discountTv: TextView = itemView.findViewById(R.id.discount_SP_TV)
        val constrainLayout = itemView.findViewById<ConstraintLayout>(R.id.selectedProductBSLayout)
        val relativeLayoutProductDetail = itemView.findViewById<RelativeLayout>(R.id.clProductDetail)
        val brandTvLeft: TextView = itemView.findViewById(R.id.textViewSPBrandLeft)
        val brandTvRight: TextView = itemView.findViewById(R.id.textViewSPBrandRight)
        val deleteProductIcon: ImageView = itemView.findViewById(R.id.delete_selected_product)


    }

    interface onBrandProductInteraction {
        fun onClickDeleteInBottomSheet(item: AddPayload,position:Int, itemView: View)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomSheetViewHolder {
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.selectedproducts_bottomsheet_item, parent, false)
        return BottomSheetViewHolder(itemView)
    }


    override fun onBindViewHolder(holder: BottomSheetViewHolder, position: Int) {
        val item: AddPayload = dataset[position]
        // Both labels get the brand name, and the parity branch below decides which one is
        // visible.
        holder.brandTvLeft.text = item.brand_info.name
        holder.brandTvRight.text = item.brand_info.name
        try {
            // A failure while starting the image load is printed and swallowed, so the rest of the
            // row still binds.
            Glide.with(context).load(item.featured_image.src).into(holder.productIv)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Even rows align the detail card to the left brand label, odd rows to the right one
        if(position%2==0){
            // Both visibilities are set in each branch because a recycled holder may still carry
            // the other branch's state.
            holder.brandTvRight.visibility=View.GONE
            holder.brandTvLeft.visibility=View.VISIBLE

            // Cloning copies the row's current constraints, so applying the set changes only the
            // detail card's horizontal anchor.
            val constrainSet = ConstraintSet()
            constrainSet.clone(holder.constrainLayout);
            constrainSet.connect(R.id.clProductDetail, ConstraintSet.START, R.id.textViewSPBrandLeft, ConstraintSet.START, 0)
            // The END link is cleared because a holder last bound to an odd row would still have
            // it, and the card would then be pinned to both sides.
            constrainSet.clear(R.id.clProductDetail, ConstraintSet.END)
            constrainSet.applyTo(holder.constrainLayout)

            holder.relativeLayoutProductDetail.setBackgroundResource(R.drawable.rectangle_left_sharp_curved)
        }else{
            holder.brandTvLeft.visibility=View.GONE
            holder.brandTvRight.visibility=View.VISIBLE

            val constrainSet = ConstraintSet()
            constrainSet.clone(holder.constrainLayout);
            constrainSet.connect(R.id.clProductDetail, ConstraintSet.END, R.id.textViewSPBrandRight, ConstraintSet.END, 0)
            // Clears the START link for the same reason: a holder last bound to an even row still
            // holds it.
            constrainSet.clear(R.id.clProductDetail, ConstraintSet.START)
            constrainSet.applyTo(holder.constrainLayout)

            // The background is set again on every bind so a recycled row never keeps the other
            // side's shape.
            holder.relativeLayoutProductDetail.setBackgroundResource(R.drawable.rectangle_sharp_right_curved)
        }


        holder.productNameTv.text = item.name
        // The price is rounded to a whole number and grouped, so 12499.6 becomes "12,500" after
        // the rupee symbol.
        holder.retailPriceTv.text = context.resources.getString(R.string.rupee_symbol) +
         DecimalFormat("#,##,##,##0").format(item.retail_price.value)

        holder.basePriceTv.text = context.resources.getString(R.string.rupee_symbol) +
        DecimalFormat("#,##,##,##0").format(item.base_price.value)
        // OR-ing the flag keeps the strike-through in place and has no further effect when the
        // same holder is rebound.
        holder.basePriceTv.paintFlags=holder.basePriceTv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // Each bind replaces the old listener with one that captures this bind's item and
        // position.
        holder.deleteProductIcon.setOnClickListener {
            listener.onClickDeleteInBottomSheet(item,position,holder.itemView)
        }


    }

    /**
     * Reads the size of the list passed in, so the caller's changes to it appear after a notify
     * call.
     */
    override fun getItemCount(): Int {
        return dataset.size
    }

}
