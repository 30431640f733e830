/*
 * Lists influencers as rows with a profile picture and a name. Each bind loads the profile image
 * through Glide and puts the name in one of two labels, chosen by the row's position, while hiding
 * the other. A tap passes the influencer and its position to the InfluencerListener given at
 * construction. The supplied list is used as it stands for every bind and count.
 */
package com.drarorix.store.ui.activities.home.fragment.discoverPage.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.pebbleCollection.PebbleCollectionResponse
import com.makeramen.roundedimageview.RoundedImageView

import java.util.ArrayList

class InfluencerCollectionAdapter(val context: Context, val dataSet: ArrayList<PebbleCollectionResponse.InfluencerInfo>, val listener: InfluencerListener ) : RecyclerView.Adapter<InfluencerCollectionAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: RoundedImageView
        val textViewLeft: TextView
        val textViewRight: TextView

        init {
            imageView = itemView.findViewById(R.id.iv1)
            textViewLeft = itemView.findViewById(R.id.textViewLeft)
            textViewRight = itemView.findViewById(R.id.textViewRight)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val eventView: View = LayoutInflater.from(parent.context).inflate(
                R.layout.item_pebble_series_influencer,
                parent,
                false
        )
        return MyViewHolder(eventView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val influencerInfo = dataSet[position]
        Glide.with(context).load(influencerInfo.profile_image.src).into(holder.imageView)

        // Names alternate between the left and right label
        if(position % 2 == 0){
            // Even positions use the left label: rows 0, 2 and 4 show the name on the left, and
            // rows 1, 3 and 5 show it on the right.
            holder.textViewLeft.text = influencerInfo.name
            // Both visibilities are set on every bind because holders are recycled. A holder last
            // bound at an odd position would otherwise keep its left label hidden.
            holder.textViewLeft.visibility = View.VISIBLE
            holder.textViewRight.visibility = View.GONE
        } else {
            // The left label's old text is not cleared here, but that label is hidden, so a stale
            // name from an earlier binding is not seen.
            holder.textViewRight.text = influencerInfo.name
            holder.textViewLeft.visibility = View.GONE
            holder.textViewRight.visibility = View.VISIBLE
        }

        holder.itemView.setOnClickListener { listener.onItemSelected(influencerInfo,position) }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    interface InfluencerListener {
        fun onItemSelected(item: PebbleCollectionResponse.InfluencerInfo, position: Int)
    }
}
