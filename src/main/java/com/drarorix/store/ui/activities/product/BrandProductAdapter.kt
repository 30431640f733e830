/*
 * Shows a list of AddPayload products as RecyclerView rows inflated from item_brandwise_products,
 * with brand, image, prices and stock state. onCreateViewHolder inflates a row and MyViewHolder
 * looks up its child views once; onBindViewHolder then fills them from dataSet at the given
 * position. On each bind, the adapter checks selectedCatalogListIds to choose between the tick and
 * add icons, so a change to that list appears only when rows are rebound. A tap on the add icon is
 * passed to the listener, and the adapter never changes the selection list itself.
 */
package com.drarorix.store.ui.activities.product

import android.content.Context
import android.content.Intent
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

/**
 * The adapter keeps dataSet and selectedCatalogListIds as the references it was given, so changes
 * made elsewhere are seen at the next bind or count.
 */
class BrandProductAdapter(
    val context: Context,
    val dataSet: ArrayList<AddPayload>,
    val selectedCatalogListIds: ArrayList<String>,
    val listener: OnCategorySelectedListener
) : RecyclerView.Adapter<BrandProductAdapter.MyViewHolder>() {

    /**
     * Caches the row's view lookups so each bind reuses them instead of searching the view tree
     * again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productNameTv: TextView = itemView.findViewById<TextView>(R.id.textViewProductName)
        val productIv: ImageView = itemView.findViewById(R.id.imageViewProduct)
        val retailPriceTv: TextView = itemView.findViewById(R.id.textViewPrice)
        val basePriceTv: TextView = itemView.findViewById(R.id.textViewPriceReal)
        val discountTv: TextView = itemView.findViewById(R.id.textViewDiscount)
        /**
         * onBindViewHolder clones and rewrites this layout's constraints to move the detail box.
         */
        val constrainLayout = itemView.findViewById<ConstraintLayout>(R.id.constrainLayoutRPR)
        val relativeLayoutProductDetail = itemView.findViewById<RelativeLayout>(R.id.clProductDetail)
        val brandTvLeft: TextView = itemView.findViewById(R.id.textViewBrandLeft)
        val brandTvRight: TextView = itemView.findViewById(R.id.textViewBrand)
        val addProductIv: ImageView = itemView.findViewById(R.id.iv_add_products)
        val tvLowInStock = itemView.findViewById<TextView>(R.id.tv_low_in_stock)
        val tvOutOfStock = itemView.findViewById<TextView>(R.id.tv_out_of_stock)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_brandwise_products, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item: AddPayload = dataSet[position]
        val intent = Intent()
        intent.getStringExtra("brand_name")
        holder.brandTvRight.text = item.brand_info.name
        holder.brandTvLeft.text = item.brand_info.name

        // Matches by equals on the item id, with a linear scan of the list on each bind.
        if(selectedCatalogListIds.contains(item.id)){
            holder.addProductIv.setImageResource(R.drawable.ic_orange_tick)
        } else {
            holder.addProductIv.setImageResource(R.drawable.ic_add_product)
        }

        // Glide loads the image asynchronously. Only exceptions thrown while setting up the
        // request are caught here; they are printed and the rest of the row still binds.
        try {
            Glide.with(context)
                .load(item.featured_image.src)
                .into(holder.productIv)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Holders are recycled, so every branch sets all the alphas and visibilities. Otherwise a
        // row reused from an out-of-stock item would stay faded at 0.2 with its add icon hidden.
        // Any other status, including null, takes the last branch.
        if(item.inventory_status == "out_of_stock"){
            holder.tvLowInStock.visibility =View.GONE
            holder.tvOutOfStock.visibility =View.VISIBLE
            holder.brandTvRight.alpha = 0.2f
            holder.productIv.alpha = 0.2f
            holder.brandTvLeft.alpha = 0.2f
            holder.productNameTv.alpha = 0.2f
            holder.retailPriceTv.alpha = 0.2f
            holder.basePriceTv.alpha = 0.2f
            holder.discountTv.alpha = 0.2f
            holder.addProductIv.alpha = 0.2f
            holder.addProductIv.visibility = View.GONE
        } else if (item.inventory_status == "low_in_stock") {
            holder.tvLowInStock.visibility =View.VISIBLE
            holder.tvOutOfStock.visibility =View.GONE
            holder.brandTvRight.alpha = 1f
            holder.productIv.alpha = 1f
            holder.brandTvLeft.alpha = 1f
            holder.productNameTv.alpha = 1f
            holder.retailPriceTv.alpha = 1f
            holder.basePriceTv.alpha = 1f
            holder.discountTv.alpha = 1f
            holder.addProductIv.alpha = 1f
            holder.addProductIv.visibility = View.VISIBLE
        } else {
            holder.tvLowInStock.visibility =View.GONE
            holder.tvOutOfStock.visibility =View.GONE
            holder.brandTvRight.alpha = 1f
            holder.productIv.alpha = 1f
            holder.brandTvLeft.alpha = 1f
            holder.productNameTv.alpha = 1f
            holder.retailPriceTv.alpha = 1f
            holder.basePriceTv.alpha = 1f
            holder.discountTv.alpha = 1f
            holder.addProductIv.alpha = 1f
            holder.addProductIv.visibility = View.VISIBLE
        }

        // Alternate the brand label side and the detail box alignment per row
        if (position % 2 == 0) {
            // Position 4 gives 4 % 2 == 0 and uses the left label; position 3 takes the else
            // branch. The set is cloned from the current constraints, and then the opposite side
            // is cleared. Without that clear, a holder recycled from the other parity would keep
            // both sides anchored.
            holder.brandTvRight.visibility = View.GONE
            holder.brandTvLeft.visibility = View.VISIBLE
            val set = ConstraintSet()
            set.clone(holder.constrainLayout)
            set.connect(R.id.clProductDetail, ConstraintSet.START, R.id.textViewBrandLeft, ConstraintSet.START, 0)
            set.clear(R.id.clProductDetail, ConstraintSet.END)
            set.applyTo(holder.constrainLayout)
            holder.relativeLayoutProductDetail.setBackgroundResource(R.drawable.rectangle_left_sharp_curved)
        } else {
            holder.brandTvLeft.visibility = View.GONE
            holder.brandTvRight.visibility = View.VISIBLE
            val set = ConstraintSet()
            set.clone(holder.constrainLayout)
            set.connect(R.id.clProductDetail, ConstraintSet.END, R.id.textViewBrand, ConstraintSet.END, 0)
            set.clear(R.id.clProductDetail, ConstraintSet.START)
            set.applyTo(holder.constrainLayout)
            holder.relativeLayoutProductDetail.setBackgroundResource(R.drawable.rectangle_sharp_right_curved)
        }
        holder.productNameTv.text = item.name
        // For a value of 1234567, this gives "1,234,567", because java.text.DecimalFormat applies
        // only the last grouping size, which is three here. The pattern has no fraction digits, so
        // 499.6 rounds to "500".
        holder.retailPriceTv.text = context.resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(item.retail_price.value)
        holder.basePriceTv.text = context.resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(item.base_price.value)
        // OR adds the strike-through flag while keeping the paint's other flags.
        holder.basePriceTv.paintFlags = holder.basePriceTv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.itemView.setOnClickListener {

        }
        holder.addProductIv.setOnClickListener {
            // The holder is passed along so the listener can update this row's icon directly.
            listener.onCategorySelection(item, holder)
        }

    }

    /**
     * Reads the live size of the shared list, so items added without a notify call can go out of
     * step with the rows shown.
     */
    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Callback for add-icon taps on a row.
     */
    interface OnCategorySelectedListener{
        fun onCategorySelection(payload: AddPayload, holder: MyViewHolder)
    }
}
