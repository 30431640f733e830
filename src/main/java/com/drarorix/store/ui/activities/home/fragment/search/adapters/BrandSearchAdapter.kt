/*
 * Binds brand search results into RecyclerView rows that show each brand's name and logo, and
 * turns a tap on a row into a launch of InfluencerBrandProfileActivity. RecyclerView calls
 * onCreateViewHolder to inflate item_brand_search, then onBindViewHolder to fill a holder from
 * dataSet at a position.
 */
package com.drarorix.store.ui.activities.home.fragment.search.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.GetSearchResultResponse
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.makeramen.roundedimageview.RoundedImageView

import java.util.ArrayList

/**
 * The context is used both for Glide loads and for starting the profile activity, so it must be
 * able to start activities.
 */
class BrandSearchAdapter(val context: Context, val dataSet: ArrayList<GetSearchResultResponse.Brand>) : RecyclerView.Adapter<BrandSearchAdapter.MyViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_brand_search, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTv = itemView.findViewById<TextView>(R.id.textViewName)
        val iconIv = itemView.findViewById<RoundedImageView>(R.id.imageViewProfilePic)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val currentBrand = dataSet[position]
        holder.titleTv.text = currentBrand.name
        Glide.with(context).load(currentBrand.logo.src).into(holder.iconIv)

        // The listener captures the brand bound at this moment, and rebinding the holder replaces
        // it. A tap therefore always opens the profile of the row's current brand, passing type
        // "brand" and that brand's id.
        holder.itemView.setOnClickListener {
            val i = Intent(context, InfluencerBrandProfileActivity::class.java)
            i.putExtra("type", "brand")
            i.putExtra("id", currentBrand.id)
            context.startActivity(i)
        }
    }


}
