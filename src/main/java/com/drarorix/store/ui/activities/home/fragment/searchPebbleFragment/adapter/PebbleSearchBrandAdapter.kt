/*
 * Fills a RecyclerView with SearchPebbleResponse.Brand rows that show a logo loaded by Glide and
 * the brand name. A tap updates a recent-brands list kept through sharedPreference, passes the
 * brand name to the listener and then opens PebbleResultActivity with the brand's id. The stored
 * list is parsed from JSON with Gson, changed in memory and written back whole, so each tap
 * rewrites it. showAll and getItemCount decide how many rows appear.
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
import com.drarorix.store.model.searchPebble.SearchPebbleResponse
import com.drarorix.store.ui.activities.pebbleResults.PebbleResultActivity
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView

class PebbleSearchBrandAdapter(
    val context: Context,
    val dataSet: ArrayList<SearchPebbleResponse.Brand>,
    val listener: PebbleSearchBrandAdapterListener
) : RecyclerView.Adapter<PebbleSearchBrandAdapter.MyViewHolder>() {


    /**
     * Looks up both views once for each inflated row, so binding reuses them instead of searching
     * the layout again.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: RoundedImageView = itemView.findViewById(R.id.thumbnail)
        val titleTv: TextView = itemView.findViewById(R.id.title_tv)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_pebble_brand, parent, false)
        return MyViewHolder(itemView)

    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]
        Glide.with(context)
            .load(item.logo.src)
            .into(holder.thumbnail)

        holder.titleTv.text = item.name

        // The handler captures this row's item, so a recycled holder gets a new handler on each
        // bind.
        holder.itemView.setOnClickListener {

            val pref = sharedPreference.getPreviousSearchedPebbleBrand(context)

            val previousSearchedBrand: ArrayList<SearchPebbleResponse.Brand>
            if (pref != null) {
                val type = object : TypeToken<ArrayList<SearchPebbleResponse.Brand>>() {}.type
                previousSearchedBrand = Gson().fromJson(pref, type)
                // A brand that is already stored, as judged by Brand's equals, stays where it is,
                // so a repeat tap does not move it to the end.
                if (!previousSearchedBrand.contains(item)) {
                    // With exactly five stored, the oldest entry at index 0 is dropped before the
                    // append: [A,B,C,D,E] plus F becomes [B,C,D,E,F].
                    if (previousSearchedBrand?.size == 5) {
                        previousSearchedBrand.removeAt(0)
                        previousSearchedBrand.add(item)
                    } else {
                        previousSearchedBrand?.add(item)
                    }
                }

            } else {
                // With no stored value yet, the history starts with just this brand.
                previousSearchedBrand = ArrayList()
                previousSearchedBrand.add(item)
            }

            sharedPreference.setPreviousSearchedPebbleBrand(context, previousSearchedBrand)

            listener.onBrandClicked(item.name)
            val intent = Intent(context, PebbleResultActivity::class.java).apply {
                putExtra("brand_id", item.id)
            }
            context.startActivity(intent)
        }

    }


    /**
     * Lifts the three-row cap, for the view-all screen.
     */
    var showAll = false

    /**
     * Unless showAll is set, shows at most three rows: seven brands give three rows, and two give
     * two.
     */
    override fun getItemCount(): Int = if (showAll || dataSet.size <= 3) {
        dataSet.size
    } else {
        3
    }

    interface PebbleSearchBrandAdapterListener {
        fun onBrandClicked(name : String)
    }

}
