/*
 * Shows category thumbnails from Payload items in a RecyclerView and reports a tapped category to
 * the PebbleCategoryListener. getItemCount caps the number of rows according to showAll, so the
 * caller sets that flag to expand or collapse the list. Changing the flag alone does not redraw
 * anything, so the caller must notify the adapter afterwards.
 */
package com.drarorix.store.ui.activities.home.fragment.discoverPage.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.pebbleCategory.Payload

import java.util.ArrayList

class PebbleCategoryLvl1Adapter(val context: Context, val dataSet: ArrayList<Payload>, val listener: PebbleCategoryListener) : RecyclerView.Adapter<PebbleCategoryLvl1Adapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView

        init {
            imageView = itemView.findViewById(R.id.iv)
        }
    }

    /**
     * Starts as false, so a new adapter shows the collapsed list.
     */
    var showAll: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val eventView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_pebble_category, parent, false)
        return MyViewHolder(eventView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val categoryLvl1 = dataSet[position]
        Glide.with(context).load(categoryLvl1.thumbnail.src).into(holder.imageView)
        holder.itemView.setOnClickListener { listener.onCategoryClicked(categoryLvl1) }
    }

    // At most four categories unless showAll is set
    override fun getItemCount(): Int {
        // The initial 4 is always overwritten below. Example: with 7 items and showAll false the
        // count is 4, with 3 items it is 3, with showAll true it is 7, and an empty list gives 0.
        var count = 4
        if (!showAll) {
            count = if (dataSet.size > 4) {
                4
            } else {
                dataSet.size
            }
        } else {
            count = dataSet.size
        }
        return count
    }

    interface PebbleCategoryListener {
        fun onCategoryClicked(item: Payload)
    }
}
