/*
 * Shows SearchPebbleResponse.Hashtag entries as text rows, and every row in the data set is
 * displayed. A tap records the hashtag in a recent-hashtags list kept through sharedPreference,
 * opens PebbleResultActivity with the hashtag text, and only then tells the listener. The list is
 * parsed from stored JSON with Gson and written back whole after each change.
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

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.drarorix.store.R
import com.drarorix.store.model.searchPebble.SearchPebbleResponse
import com.drarorix.store.ui.activities.pebbleResults.PebbleResultActivity
import com.drarorix.store.util.sharedPreference

class PebbleSearchHashtagAdapter(
    val context: Context,
    val dataSet: ArrayList<SearchPebbleResponse.Hashtag>,
    val listener: PebbleSearchHashtagAdapterListener

) : RecyclerView.Adapter<PebbleSearchHashtagAdapter.MyViewHolder>() {


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTv: TextView = itemView.findViewById(R.id.title_tv)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_pebble_hashtag, parent, false)
        return MyViewHolder(itemView)

    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]

        // Only the displayed label loses a leading '#': for "#sale" the row shows "sale", while
        // the intent extra and the listener both get "#sale".
        holder.titleTv.text = if (item.text.startsWith("#")) {
            item.text.removePrefix("#")
        } else {
            item.text
        }

        holder.itemView.setOnClickListener {

            val pref = sharedPreference.getPreviousSearchedPebbleHashtag(context)

            val previousSearchedHashtag: ArrayList<SearchPebbleResponse.Hashtag>
            if (pref != null) {
                val type = object : TypeToken<ArrayList<SearchPebbleResponse.Hashtag>>() {}.type
                previousSearchedHashtag = Gson().fromJson(pref, type)
                // A hashtag that is already present by equals stays in place, and a new one is
                // appended at the end.
                if (!previousSearchedHashtag.contains(item)) {
                    // At exactly five entries the first one is removed, so the stored list still
                    // holds five after the append.
                    if (previousSearchedHashtag?.size == 5) {
                        previousSearchedHashtag?.removeAt(0)
                        previousSearchedHashtag?.add(item)
                    } else {
                        previousSearchedHashtag?.add(item)
                    }
                }

            } else {
                previousSearchedHashtag = ArrayList()
                previousSearchedHashtag.add(item)
            }

            sharedPreference.setPreviousSearchedPebbleHashtag(context, previousSearchedHashtag)

            val intent = Intent(
                context, PebbleResultActivity::class.java
            ).apply {
                // The full text goes under the "hashtag" key, while the brand, series and
                // influencer adapters pass an id.
                putExtra("hashtag", item.text)
            }
            context.startActivity(intent)

            // Here the listener runs after startActivity, which is the reverse of the order in the
            // brand adapter.
            listener.onHashtagClicked(item.text)

        }


    }


    override fun getItemCount(): Int = dataSet.size


    interface PebbleSearchHashtagAdapterListener {
        fun onHashtagClicked(name: String)
    }
}
