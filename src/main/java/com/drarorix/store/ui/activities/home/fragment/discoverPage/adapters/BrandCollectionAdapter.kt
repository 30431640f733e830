/*
 * Feeds a RecyclerView with brand logos: each holder inflates one item layout, and each bind loads
 * the logo of the brand at that position into the holder's rounded image through Glide. A tap
 * hands that brand and its position to the BrandListener the caller supplies. The list passed in
 * is read on every bind and count, so after changing it the caller must notify the adapter.
 */
package com.drarorix.store.ui.activities.home.fragment.discoverPage.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.pebbleCollection.PebbleCollectionResponse
import com.makeramen.roundedimageview.RoundedImageView

import java.util.ArrayList

class BrandCollectionAdapter(val context: Context, val dataSet: ArrayList<PebbleCollectionResponse.BrandInfo>, val listener: BrandListener) : RecyclerView.Adapter<BrandCollectionAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once when the holder is made, so rebinding a recycled row does no further view
         * search.
         */
        val imageView: RoundedImageView

        init {
            imageView = itemView.findViewById(R.id.iv1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val eventView: View = LayoutInflater.from(parent.context).inflate(
                R.layout.item_pebble_collection_brand,
                parent,
                false
        )
        return MyViewHolder(eventView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val brandInfo = dataSet[position]
        // Loading into the same holder replaces that holder's earlier Glide request, so a recycled
        // row does not end up with the previous brand's logo.
        Glide.with(context).load(brandInfo.logo.src).into(holder.imageView)
        holder.itemView.setOnClickListener { listener.onItemSelected(brandInfo,position) }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    interface BrandListener {
        fun onItemSelected(item: PebbleCollectionResponse.BrandInfo, position: Int)
    }
}
