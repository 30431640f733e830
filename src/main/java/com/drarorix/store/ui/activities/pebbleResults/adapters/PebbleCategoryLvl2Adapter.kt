/*
 * Shows level-2 categories as a list of hashtag-style chips and forwards each tap, with its item
 * and position, to a CategoryOnClickListener. Highlighting depends only on selectedIndex, which
 * this adapter reads while binding but never writes, so the caller must update it and trigger a
 * rebind to move the highlight.
 */
package com.drarorix.store.ui.activities.pebbleResults.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.store.R
import com.drarorix.store.model.pebbleCategory.PebbleLvl2CategoryResponse

class PebbleCategoryLvl2Adapter(
    val context: Context, val dataSet: ArrayList<PebbleLvl2CategoryResponse.Payload>, val listener: CategoryOnClickListener
) :
    RecyclerView.Adapter<PebbleCategoryLvl2Adapter.MyViewHolder>() {

    /**
     * Position of the highlighted row, or null when no row is highlighted; an index outside the
     * list highlights nothing.
     */
    var selectedIndex: Int?=null

    interface CategoryOnClickListener {
        fun onCategorySelected(
            item: PebbleLvl2CategoryResponse.Payload,
            position: Int
        )
    }

    inner class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.title_tv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        context.also {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_pebble_collection_hashtag,parent,false)
            return MyViewHolder(itemView)
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]
        holder.textView.text = item.name
        holder.itemView.setOnClickListener {
            listener.onCategorySelected(item, position)
        }


        // Every branch sets both the text colour and the background tint, because a recycled
        // holder keeps whatever its previous row left; e.g. with selectedIndex 2, row 2 gets black
        // text on a white tint while rows 0, 1 and 3 revert to white text with no tint.
        if(selectedIndex==null){
            holder.textView.setTextColor(ContextCompat.getColor(context,R.color.white))
            holder.itemView.setBackgroundTintList(null)
        }
        else if(selectedIndex!! != position){
            holder.textView.setTextColor(ContextCompat.getColor(context,R.color.white))
            holder.itemView.setBackgroundTintList(null)
        }
        else{
            holder.textView.setTextColor(ContextCompat.getColor(context,R.color.black))
            holder.itemView.setBackgroundTintList(ContextCompat.getColorStateList(context,R.color.white))
        }
    }
}
