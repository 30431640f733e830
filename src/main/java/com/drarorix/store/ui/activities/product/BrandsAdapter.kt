/*
 * Shows a list of brands, one row per GetBrandsResponse.Payload, with its logo and name. The
 * holder finds the two views once. onBindViewHolder loads the logo with Glide and reports a row
 * tap to listener along with the tapped view. dataSet is a var, so the caller may swap in a new
 * list and then notify the adapter.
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
import com.drarorix.store.model.GetBrandsResponse

import java.util.ArrayList

class BrandsAdapter(val context: Context, var dataSet: ArrayList<GetBrandsResponse.Payload>, val listener: OnCategorySelectedListener): RecyclerView.Adapter<BrandsAdapter.MyViewHolder>(){

    class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val brandNameTv: TextView = itemView.findViewById(R.id.tv_brand_name)
        val productsIv: ImageView = itemView.findViewById(R.id.iv_products) as ImageView

    }

    interface OnCategorySelectedListener{
        fun onCategorySelection(payload: GetBrandsResponse.Payload, itemView: View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_brands, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]

        // Any exception while starting the logo load is printed and ignored, and the name is still
        // bound.
        try{
            Glide.with(context).load(item.logo.src).into(holder.productsIv)
        }catch (e: Exception){
            e.printStackTrace()
        }

        holder.brandNameTv.text = item.name
        // The listener is reset on every bind so a recycled row reports the item it now shows.
        holder.itemView.setOnClickListener {
            listener.onCategorySelection(item, holder.itemView)
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }
}
