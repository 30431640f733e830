/*
 * Lists series subcollections as thumbnail rows. Each bind loads the subcollection's thumbnail
 * through Glide, center-cropped into a rounded image, and a tap passes the subcollection and its
 * position to the SeriesListener. The supplied list is read as it stands, so the count and the
 * binds follow its current contents.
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

class SeriesCollectionAdapter(val context: Context, val dataSet: ArrayList<PebbleCollectionResponse.SeriesSubcollection>, val listener: SeriesListener) : RecyclerView.Adapter<SeriesCollectionAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: RoundedImageView

        init {
            imageView = itemView.findViewById(R.id.iv1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val eventView: View = LayoutInflater.from(parent.context).inflate(
                R.layout.item_pebble_collection_series,
                parent,
                false
        )
        return MyViewHolder(eventView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val subcollection = dataSet[position]
        // centerCrop scales the image to fill the view and trims whatever overflows. This lets a
        // thumbnail of any aspect ratio fill the tile without gaps, and this adapter is the only
        // one here that asks for it.
        Glide.with(context).load(subcollection.thumbnail.src).centerCrop().into(holder.imageView)
        holder.itemView.setOnClickListener { listener.onItemClicked(subcollection,position) }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    interface SeriesListener {
        fun onItemClicked(item: PebbleCollectionResponse.SeriesSubcollection, position: Int)
    }
}
