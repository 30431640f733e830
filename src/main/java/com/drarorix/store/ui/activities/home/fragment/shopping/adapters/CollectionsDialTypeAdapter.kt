/*
 * Lists sub-collections as item_dial views whose deal_IV image Glide loads from image.src, and
 * passes taps to OnBrandSelectedListener with the sub-collection and its view. Binding gives the
 * two ends of the list asymmetric padding, with the wider side facing outward.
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

class CollectionsDialTypeAdapter(
    val context: Context,
    val dataSet: ArrayList<GetCollectionsResponse.SubCollection>,
    val listener: OnBrandSelectedListener
    ) : RecyclerView.Adapter<CollectionsDialTypeAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_dial, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
       return dataSet.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
       val logoIv = itemView.findViewById<ImageView>(R.id.deal_IV)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val collection = dataSet[position]
        // Position 0 gets 20f on the left and 12f on the right, and the last position gets the
        // mirror image, 12f left and 20f right. Middle rows are left untouched. With one item the
        // else-if is skipped, so that item gets only the first-row padding. With two items, each
        // end gets its own padding.
        if(position == 0)
            holder.itemView.setPadding(ValueInDP.convertPXtoDp(context, 20f), 0, ValueInDP.convertPXtoDp(context, 12f), 0)
        else if(position == dataSet.size - 1)
            holder.itemView.setPadding(ValueInDP.convertPXtoDp(context, 12f), 0, ValueInDP.convertPXtoDp(context, 20f), 0)

        Glide.with(context).load(collection.image.src).into(holder.logoIv)

        // The sub-collection passed on is the one captured when the row was bound.
        holder.itemView.setOnClickListener {
            listener.onBrandSelect(collection, holder.itemView)
        }
    }

    /**
     * The caller implements this and receives the tapped sub-collection along with its row view.
     */
    interface OnBrandSelectedListener{
        fun onBrandSelect(subCollection: GetCollectionsResponse.SubCollection, itemView: View)
    }
}
