/*
 * Lets the user pick several brands for filtering. Each brand's state is held twice: in
 * item.is_selected, where null means off and true means on, and as keys in brandList. A tap flips
 * both and rebinds all rows. getSelectedBrands returns brandList to the caller.
 */
package com.drarorix.store.ui.activities.categoryLevel3.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.store.R
import com.drarorix.store.model.GetProductByCategoryIdResponse

class FilterBrandAdapter(
    val context: Context,
    private  val dataSet: ArrayList<GetProductByCategoryIdResponse.BrandFilter>,
) :
    RecyclerView.Adapter<FilterBrandAdapter.MyViewHolder>() {
    /**
     * Starts empty even when items arrive already marked selected, so it reflects only taps made
     * through this adapter.
     */
    private var brandList :ArrayList<String> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_brand_filter, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        (dataSet[position]).let { item ->
            holder.brandNameTv.text = item.key

            holder.itemView.setOnClickListener {
                // The click sets is_selected to true or back to null, never to false.
                if(item.is_selected == null){
                    brandList.add(item.key)
                    item.is_selected = true
                }else{
                    // Removes the first matching key, which undoes the single add made when the
                    // brand was selected.
                    brandList.remove(item.key)
                    item.is_selected = null
                }
                notifyDataSetChanged()
            }

            // Any non-null value counts as selected, including false. Both branches reset
            // background, tint and text color.
            if(item.is_selected != null){
                holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.round_border_light)
                holder.itemView.backgroundTintList = ContextCompat.getColorStateList(context, R.color.violet)
                holder.brandNameTv.setTextColor(ContextCompat.getColor(context, R.color.white))
            }else{

                holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.round_border_light)
                holder.itemView.backgroundTintList = null
                holder.brandNameTv.setTextColor(ContextCompat.getColor(context, R.color.gray))
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong();
    }

    /**
     * Each position gets its own view type, so holders are only reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount() = dataSet.size

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val brandNameTv = itemView.findViewById<TextView>(R.id.brand_tv)
    }

    /**
     * Returns the adapter's own list, so later taps change what the caller already holds.
     */
    fun getSelectedBrands():ArrayList<String>{
        return brandList
    }
}
