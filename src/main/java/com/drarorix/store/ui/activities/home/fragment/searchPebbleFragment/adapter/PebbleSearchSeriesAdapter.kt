/*
 * Binds SearchPebbleResponse.SeriesItem entries into rows with the series name and a thumbnail
 * loaded by Glide. A tap adds the series to a recent-series list that is read from
 * sharedPreference and written back to it. It then notifies the listener with the name and opens
 * PebbleResultActivity for that series. Unless showAll is set, at most three rows appear.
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

class PebbleSearchSeriesAdapter(
    val context: Context,
    val dataSet: ArrayList<SearchPebbleResponse.SeriesItem>,
    val listener: PebbleSearchSeriesAdapterListener
) : RecyclerView.Adapter<PebbleSearchSeriesAdapter.MyViewHolder>() {


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: RoundedImageView = itemView.findViewById(R.id.thumbnail)
        val titleTv: TextView = itemView.findViewById(R.id.title_tv)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_pebble_collection, parent, false)
        return MyViewHolder(itemView)

    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]

        holder.titleTv.text = item.name
        // Glide's into replaces any earlier request on the same view, so a reused row does not
        // keep a stale thumbnail.
        Glide.with(context)
            .load(item.thumbnail.src)
            .into(holder.thumbnail)

        holder.itemView.setOnClickListener {

            val pref = sharedPreference.getPreviousSearchedPebbleSeries(context)

            val previousSearchedSeries: ArrayList<SearchPebbleResponse.SeriesItem>
            if (pref != null) {
                val type = object : TypeToken<ArrayList<SearchPebbleResponse.SeriesItem>>() {}.type
                // Parsing needs a TypeToken because a plain ArrayList class would lose the
                // SeriesItem element type to erasure, and Gson would then build generic maps.
                previousSearchedSeries = Gson().fromJson(pref, type)
                // A series already present by equals keeps its place, and a new one goes to the
                // end.
                if (!previousSearchedSeries.contains(item)) {
                    // At exactly five entries the oldest, at index 0, is dropped first, so the
                    // list holds five after the append.
                    if (previousSearchedSeries?.size == 5) {
                        previousSearchedSeries?.removeAt(0)
                        previousSearchedSeries?.add(item)
                    } else {
                        previousSearchedSeries?.add(item)
                    }
                }

            } else {
                // On the first tap, with no stored value, the history starts with just this item.
                previousSearchedSeries = ArrayList()
                previousSearchedSeries.add(item)
            }

            sharedPreference.setPreviousSearchedPebbleSeries(context, previousSearchedSeries)

            listener.onSeriesClicked(item.name)

            val intent = Intent(context, PebbleResultActivity::class.java).apply {
                // The id goes into a one-element array under "series_id", so the receiving screen
                // reads an array rather than a single value.
                putExtra("series_id", arrayOf(item.id))
            }
            context.startActivity(intent)

        }


    }



    /**
     * Lifts the three-row cap, for the view-all screen.
     */
    var showAll = false

    /**
     * Unless showAll is set, at most three rows are shown: ten series give three rows, and zero
     * gives an empty list.
     */
    override fun getItemCount(): Int = if (showAll || dataSet.size <= 3) {
        dataSet.size
    } else {
        3
    }


    interface PebbleSearchSeriesAdapterListener {
        fun onSeriesClicked(name: String)
    }
}
