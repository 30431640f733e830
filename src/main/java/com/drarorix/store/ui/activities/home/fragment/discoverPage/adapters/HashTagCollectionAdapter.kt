/*
 * Shows a list of hashtag strings as text rows, adding a "#" prefix to any tag that lacks one, and
 * reports a tapped tag with its position to the HashTagListener.
 */
package com.drarorix.store.ui.activities.home.fragment.discoverPage.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarorix.store.R

import java.util.ArrayList

class HashTagCollectionAdapter(val context: Context, val dataSet: ArrayList<String>, val listener: HashTagListener) : RecyclerView.Adapter<HashTagCollectionAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView

        init {
            textView = itemView.findViewById(R.id.title_tv)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val eventView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_pebble_collection_hashtag, parent, false)
        return MyViewHolder(eventView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Example: "sale" is shown as "#sale", while "#sale" is shown unchanged. The prefix only
        // changes the label and not the stored string.
        if(dataSet[position].startsWith("#")){
            holder.textView.text = dataSet[position]
        } else {
            holder.textView.text = "#${dataSet[position]}"
        }
        
        // The listener gets the raw string from the list, so a tag stored without "#" is reported
        // without it.
        holder.itemView.setOnClickListener { listener.onItemSelected(dataSet[position],position) }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    interface HashTagListener {
        fun onItemSelected(item: String, position: Int)
    }
}
