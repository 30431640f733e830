/*
 * Shows a product's variants as selectable chips with stock labels and reports the chosen one to
 * the listener. selectedVariant holds the chosen position, and each bind restyles its row from it.
 * A tap on an in-stock variant updates it and rebinds all rows so the previous chip loses its
 * highlight.
 */
package com.drarorix.store.ui.activities.productDetails.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.store.R
import com.drarorix.store.model.GetCatalogInfoByIdResponse
import java.util.ArrayList

class VariantAdapter(
    val context: Context,
    val dataSet: ArrayList<GetCatalogInfoByIdResponse.Variant>,
    val listener: OnVariantSelectedListener
) :
    RecyclerView.Adapter<VariantAdapter.MyViewHolder>() {

    interface OnVariantSelectedListener {
        fun onVariantSelect(variant: GetCatalogInfoByIdResponse.Variant)
    }

    /**
     * -1 matches no position, so no chip starts highlighted; null is handled the same way as an
     * unselected row.
     */
    var selectedVariant: Int? = -1

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val attributTv: TextView = itemView.findViewById(R.id.attribute_tv)
        val stockTv : TextView = itemView.findViewById(R.id.stock_tv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_variant, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val variantInfo = dataSet[position]
        holder.attributTv.text = variantInfo.attribute
        // Hidden first because a recycled holder may still show the previous row's stock label.
        holder.stockTv.visibility = View.GONE

        if(selectedVariant==null || selectedVariant!=position) {
            holder.attributTv.setBackgroundResource(R.drawable.size_select_bg)
            holder.attributTv.setTextColor(ContextCompat.getColor(context, R.color.black))
            if(variantInfo.inventory_info!=null){
                // Only unselected variants with zero or negative stock get grey text and the OUT
                // OF STOCK label.
                if(variantInfo.inventory_info!!.unit_in_stock<=0){
                    holder.attributTv.setTextColor(ContextCompat.getColor(context,R.color.gray))
                    holder.stockTv.setTextColor(ContextCompat.getColor(context,R.color.red))
                    holder.stockTv.background = ContextCompat.getDrawable(context,R.drawable.background_out_of_stock_variant)
                    holder.stockTv.text = "OUT OF STOCK"
                    holder.stockTv.visibility = View.VISIBLE
                }
            }
        }
        else{

            Log.d("Variant", "onBindViewHolder: Selected variant indewisx $selectedVariant")
            holder.attributTv.background = context.getDrawable(R.drawable.button_round_blue)
            holder.attributTv.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.white
                )
            )
        }
        //Stock Info
        if(variantInfo.inventory_info?.unit_in_stock in 1..10){
            // Stock from 1 to 10 shows a count label on selected and unselected chips alike, so 7
            // gives "7 LEFT"; a null inventory_info fails the range check and shows nothing.
            holder.stockTv.setTextColor(ContextCompat.getColor(context,R.color.green))
            holder.stockTv.text = "${variantInfo.inventory_info!!.unit_in_stock} LEFT"
            holder.stockTv.background  = ContextCompat.getDrawable(context,R.drawable.background_stock_message_variant)
            holder.stockTv.visibility = View.VISIBLE
        }

        //Click Listener
        holder.itemView.setOnClickListener {
            // Missing inventory info counts as in stock; the listener is told of the variant
            // before the selection moves and every row is redrawn.
            if((variantInfo.inventory_info?.unit_in_stock ?: 1) > 0){
                listener.onVariantSelect(variantInfo)
                selectedVariant = position
                notifyDataSetChanged()
            }
            else
                Toast.makeText(context,"This variant is currently out of stock.", Toast.LENGTH_LONG).show()

        }
    }
}
