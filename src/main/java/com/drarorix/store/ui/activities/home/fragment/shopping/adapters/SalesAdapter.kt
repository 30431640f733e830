/*
 * Shows one banner image per sale payload in a RecyclerView, loading each banner's src with Glide
 * and scaling it by centerCrop. Tapping a banner hands its payload and item view to the
 * OnSaleSelectedListener given at construction.
 */
package com.drarorix.store.ui.activities.home.fragment.shopping.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.GetSaleResponse

import java.util.ArrayList

class SalesAdapter(val context: Context, val dataSet: ArrayList<GetSaleResponse.Payload>, val listener: OnSaleSelectedListener) : RecyclerView.Adapter<SalesAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Every bind starts a new load from banner.src; Glide ties the request to the ImageView, so a
     * recycled holder's earlier load is replaced.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Glide
                .with(context)
                .load(dataSet[position].banner.src)
                .centerCrop()
                .into(holder.image)

        // The click reads dataSet at the position captured during this bind.
        holder.itemView.setOnClickListener {
            listener.onSaleClicked(dataSet[position], holder.itemView)
        }
    }
    interface OnSaleSelectedListener {
        fun onSaleClicked(payload: GetSaleResponse.Payload, itemView: View)
    }
}
