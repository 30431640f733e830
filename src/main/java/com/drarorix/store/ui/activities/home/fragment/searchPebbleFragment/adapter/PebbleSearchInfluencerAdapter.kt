/*
 * Lists GetSearchResultResponse.Influencer entries as rows with a center-cropped profile image and
 * the name. A tap stores the influencer in a recent-influencers list through sharedPreference,
 * notifies the listener, and opens InfluencerBrandProfileActivity with source "pebble" and type
 * "influencer". The history trim loops until fewer than five entries remain, so any stored length
 * is brought down before the append. Unless showAll is set, at most three rows appear.
 */
package com.drarorix.store.ui.activities.home.fragment.searchPebbleFragment.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.drarorix.store.R
import com.drarorix.store.model.GetSearchResultResponse
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView

class PebbleSearchInfluencerAdapter(
    val context: Context,
    val dataSet: ArrayList<GetSearchResultResponse.Influencer>,
    val listener: PebbleSearchInfluencerAdapterListener
) : RecyclerView.Adapter<PebbleSearchInfluencerAdapter.MyViewHolder>() {


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail = itemView.findViewById<RoundedImageView>(R.id.thumbnail)
        val titleTv = itemView.findViewById<TextView>(R.id.title_tv)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_pebble_creator, parent, false)
        return MyViewHolder(itemView)

    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]
        // centerCrop fills the whole thumbnail and trims the excess, so images of any shape cover
        // it fully.
        Glide.with(context)
            .load(item.profile_image.src)
            .centerCrop()
            .into(holder.thumbnail)

        holder.titleTv.text = item.name

        holder.itemView.setOnClickListener {

            val pref = sharedPreference.getPreviousSearchedPebbleInfluencer(context)

            val previousSearchedInfluencer: ArrayList<GetSearchResultResponse.Influencer>
            if (pref != null) {

                val type =
                    object : TypeToken<ArrayList<GetSearchResultResponse.Influencer>>() {}.type
                previousSearchedInfluencer = Gson().fromJson(pref, type)
                // An influencer already in the list by equals is neither moved nor added twice.
                if (!previousSearchedInfluencer.contains(item)) {
                    if (previousSearchedInfluencer.size >= 5) {
                        // Removes entries from the front until four remain: a stored list of seven
                        // loses its first three, and the append brings it back to five.
                        while (previousSearchedInfluencer.size >= 5) {
                            previousSearchedInfluencer.removeAt(0)
                        }
                        previousSearchedInfluencer.add(item)
                    } else {
                        previousSearchedInfluencer?.add(item)
                    }
                }

            } else {
                previousSearchedInfluencer = ArrayList()
                previousSearchedInfluencer?.add(item)
            }

            // Writes the whole updated list back, replacing what was stored.
            sharedPreference.setPreviousSearchedPebbleInfluencer(context, previousSearchedInfluencer!!)


            listener.onInfluencerClicked(item.name)

            // The profile screen gets three extras: "source" and "type" as fixed strings, and "id"
            // as this influencer's id.
            val intent = Intent(context, InfluencerBrandProfileActivity::class.java).apply {
                putExtra("source", "pebble")
                putExtra("type", "influencer")
                putExtra("id", item.id)
            }
            context.startActivity(intent)
        }
    }


    /**
     * Lifts the three-row cap, for the view-all screen.
     */
    var showAll = false

    /**
     * Unless showAll is set, caps the displayed rows at three: five creators show three rows, and
     * one shows one.
     */
    override fun getItemCount(): Int = if (showAll || dataSet.size <= 3) {
        dataSet.size
    } else {
        3
    }

    interface PebbleSearchInfluencerAdapterListener {
        fun onInfluencerClicked(name: String)
    }
}
