/*
 * Fills the rows of a bottom sheet that lists the selected catalog entries, and reports taps on
 * each row's delete icon. The row binding follows the same steps as the search list: brand name,
 * image, alternating left/right label and background, name and prices. The only difference is the
 * action: the delete icon passes the entry, its bound position and the row view to the listener.
 * The caller decides how to remove the entry and must tell the adapter when the shared list
 * changes.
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

class AllSelectedProductsBottomSheetAdapter(
    val context: Context,
    val dataset: ArrayList<GetSearchResultResponse.Catalog>,
    val listener: OnProductInteraction
) : RecyclerView.Adapter<AllSelectedProductsBottomSheetAdapter.BottomSheetViewHolder>() {


    /**
     * Caches the bottom-sheet row's views once, when the row is inflated.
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomSheetViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.selectedproducts_bottomsheet_item, parent, false)
        return BottomSheetViewHolder(view)
    }

    /**
     * Resets each recycled field, since a reused holder still holds the previous entry's state.
     */
    override fun onBindViewHolder(holder: BottomSheetViewHolder, position: Int) {
        val currentItem = dataset[position]
        holder.brandTvRight.text = currentItem.brand_info.name
        holder.brandTvLeft.text = currentItem.brand_info.name
        try {
            // A failure while starting the image load is only logged, and binding continues.
            Glide.with(context).load(currentItem.featured_image.src).into(holder.productIv)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Even positions show the left brand label and background, odd ones the right, so position
        // 0 gets the left label and position 1 the right.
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
        holder.retailPriceTv.text = context.resources.getString(R.string.rupee_symbol)+
                currentItem.retail_price.value
        holder.basePriceTv.text = context.resources.getString(R.string.rupee_symbol)+ currentItem.base_price.value
        // Adds the strike-through flag to the existing paint flags, so it stays on through
        // repeated binds.
        holder.basePriceTv.paintFlags = holder.basePriceTv.paintFlags or STRIKE_THRU_TEXT_FLAG
        holder.deleteProductIcon.setOnClickListener {
            // Passes the position fixed at bind time, along with the row view, so the caller can
            // find the entry's place in the list.
            listener.onClickDeleteInBottomSheet(currentItem,position,holder.itemView)
        }

    }


    /**
     * Reads the size straight from the shared dataset, so removals must be followed by a notify
     * call.
     */
    override fun getItemCount(): Int = dataset.size

    interface OnProductInteraction {
        fun onClickDeleteInBottomSheet(item : GetSearchResultResponse.Catalog, position: Int, itemView: View)
    }
}
