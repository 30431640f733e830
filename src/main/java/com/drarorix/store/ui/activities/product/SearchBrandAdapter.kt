/*
 * Shows brand search results, one row per GetBrandProductSearchResponse.Payload, using the same
 * item_brands layout as the brand list. onBindViewHolder loads the logo with Glide, sets the name
 * and reports a row tap to listener with the payload and the tapped view. dataSet is a var, so a
 * new query or page of results can replace it before the caller notifies the adapter.
 */
package com.drarorix.store.ui.activities.product

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.GetBrandProductSearchResponse

import java.util.ArrayList

class SearchBrandAdapter(val context: Context, var dataSet: ArrayList<GetBrandProductSearchResponse.Payload>, val listener: OnCategorySelectedListener): RecyclerView.Adapter<SearchBrandAdapter.MyViewHolder>(){

    class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val brandNameTv: TextView = itemView.findViewById(R.id.tv_brand_name)
        val productsIv: ImageView = itemView.findViewById(R.id.iv_products) as ImageView

    }

    interface OnCategorySelectedListener{
        fun onCategorySelection(payload: GetBrandProductSearchResponse.Payload, itemView: View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_brands, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]

        // Any exception while starting the logo load is printed and ignored, so the row still
        // shows its name.
        try{
            Glide.with(context).load(item.logo.src).into(holder.productsIv)
        }catch (e: Exception){
            e.printStackTrace()
        }

        holder.brandNameTv.text = item.name
        // The listener is replaced on each bind so a recycled row reports the payload it currently
        // shows.
        holder.itemView.setOnClickListener {
            listener.onCategorySelection(item, holder.itemView)
        }
    }

    /**
     * Counts the current dataSet, so an empty result shows no rows.
     */
    override fun getItemCount(): Int {
        return dataSet.size
    }
}
