/*
 * Shows a cart item's catalog variants as selectable chips and reports the tapped one to
 * OnVariantSelectedListener. Each bind styles a chip from whether its position is the selected
 * one, whether its id is in variantsInCart, and its inventory count. A tap records the position
 * and rebinds every row, so only that chip takes the blue selected style.
 */
package com.drarorix.store.ui.activities.cart.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.store.R
import com.drarorix.store.model.GetCartResponse

class CartVariantAdapter(
    val context: Context,
    val dataSet: ArrayList<GetCartResponse.Variant>,
    val variantsInCart: ArrayList<String>,
    val listener: OnVariantSelectedListener
) : RecyclerView.Adapter<CartVariantAdapter.MyViewHolder>() {

    /**
     * This holds the tapped chip's position. The initial -1 matches no position, and null is also
     * treated as unselected, so all chips start unselected.
     */
    private var selectedVariant: Int? = -1

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val attributTv: TextView = itemView.findViewById(R.id.attribute_tv)
        val stockTv: TextView = itemView.findViewById(R.id.stock_tv)
        val variantParent: LinearLayout = itemView.findViewById(R.id.variant_parent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_variant, parent, false)
        )
    }

    override fun getItemCount(): Int = dataSet.size


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val variants = dataSet[position]

        holder.attributTv.text = variants.attribute
        // The stock label starts hidden on each bind and reappears only in the out-of-stock or
        // low-stock cases below.
        holder.stockTv.visibility = View.GONE
        // For unselected chips, a variant already in the cart is faded to 40% and disabled. A
        // variant with exactly 0 units is also disabled, greyed and labelled out of stock, while a
        // null inventory never equals 0.
        if (selectedVariant == null || selectedVariant != position) {
            if (variantsInCart.contains(variants.id)) {
                holder.variantParent.alpha = 0.4f
                holder.itemView.isEnabled = false
                holder.attributTv.setBackgroundResource(R.drawable.size_select_bg)
                holder.attributTv.setTextColor(ContextCompat.getColor(context, R.color.black))
            } else {
                holder.itemView.isEnabled = true
                holder.variantParent.alpha = 1f
                holder.attributTv.setBackgroundResource(R.drawable.size_select_bg)
                holder.attributTv.setTextColor(ContextCompat.getColor(context, R.color.black))
            }

            if (variants.inventory_info?.unit_in_stock == 0) {
                holder.itemView.isEnabled = false
                holder.attributTv.setTextColor(ContextCompat.getColor(context, R.color.gray))
                holder.stockTv.setTextColor(ContextCompat.getColor(context, R.color.red))
                holder.stockTv.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.background_out_of_stock_variant
                )
                holder.stockTv.text = "OUT OF STOCK"
                holder.stockTv.visibility = View.VISIBLE
            }

        } else {
            // The selected chip only swaps to a blue background with white text.
            holder.attributTv.background = context.getDrawable(R.drawable.button_round_blue)
            holder.attributTv.setTextColor(ContextCompat.getColor(context, R.color.white))
        }

        val inventoryInfo = variants.inventory_info
        if (inventoryInfo != null) {
            // Low stock means 1 to 10 units and labels the chip whether it is selected or not,
            // e.g. 3 units shows "3 LEFT" in green.
            if (inventoryInfo.unit_in_stock in 1..10) {
                holder.stockTv.setTextColor(ContextCompat.getColor(context, R.color.green))
                holder.stockTv.text = "${inventoryInfo.unit_in_stock} LEFT"
                holder.stockTv.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.background_stock_message_variant
                )
                holder.stockTv.visibility = View.VISIBLE
            }
        }

        // The listener hears of the tap before the selection moves. notifyDataSetChanged then
        // rebinds all rows so the previously selected chip loses its style.
        holder.itemView.setOnClickListener {
            listener.onVariantSelect(variants)
            selectedVariant = position
            notifyDataSetChanged()
        }
    }

    interface OnVariantSelectedListener {
        fun onVariantSelect(variant: GetCartResponse.Variant)
    }
}
