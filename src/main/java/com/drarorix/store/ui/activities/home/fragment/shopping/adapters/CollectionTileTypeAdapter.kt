/*
 * Renders sub-collections as item_collection_tile views that show only a logo, which Glide loads
 * from image.src. Taps are forwarded to OnItemSelectedListener with the sub-collection and its
 * view. Padding depends on whether the position is even or odd, so items alternate between a left
 * inset and a right inset.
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
import com.drarorix.store.model.GetCollectionsResponse
import com.drarorix.store.util.ValueInDP

import java.util.ArrayList

class CollectionTileTypeAdapter(
    val context: Context,
    val dataSet: ArrayList<GetCollectionsResponse.SubCollection>,
    val listener: OnItemSelectedListener
    ) : RecyclerView.Adapter<CollectionTileTypeAdapter.MyViewHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_collection_tile, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logoIv = itemView.findViewById<ImageView>(R.id.logo_iv)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val collection = dataSet[position]
        // Even positions (0, 2, 4) get padding on the left only, and odd positions (1, 3) on the
        // right only. The other sides are set to 0 on every bind.
        if(position % 2 == 0) {
            holder.itemView.setPadding(ValueInDP.convertPXtoDp(context, 20f), 0, 0, 0)
        }else{
            holder.itemView.setPadding(0, 0, ValueInDP.convertPXtoDp(context, 20f), 0)
        }

        Glide.with(context).load(collection.image.src).into(holder.logoIv)
        // Passes the sub-collection captured at bind time, together with the tapped view.
        holder.itemView.setOnClickListener {
            listener.onTileSelect(collection, holder.itemView)
        }
    }

    interface OnItemSelectedListener{
        fun onTileSelect(subCollection: GetCollectionsResponse.SubCollection, itemView: View)
    }

}
