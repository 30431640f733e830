/*
 * Lists the selected second-level categories, one row each, showing the parent name, a ">" and the
 * category name, with a remove button. The adapter only reads the list it is given. A tap on
 * remove hands the category, its bound position and the row view to the listener, which decides
 * whether to change the list and notify the adapter.
 */
package com.drarorix.store.ui.activities.uploadPebble.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarorix.store.R
import com.drarorix.store.model.uploadPebble.PebbleCategories

import java.util.ArrayList

class SelectedCategoryAdapter(
    val context: Context,
    val dataSet: ArrayList<PebbleCategories.Level2Category>,
    val listener: SelectedCategoryListener
) :
    RecyclerView.Adapter<SelectedCategoryAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.title_tv)
        var removeBtn: ImageView = itemView.findViewById(R.id.remove_btn)
    }

    interface SelectedCategoryListener {
        fun onCategoryRemoved(category: PebbleCategories.Level2Category, positon: Int, itemView: View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_selected_pebble_category, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val items = dataSet[position]
        // For a category "Rings" whose parent is "Jewelry", the row reads "Jewelry > Rings".
        holder.textView.text = "${items.parentName} > ${items.name}"
        holder.removeBtn.setOnClickListener {
            // The position captured here is the index at bind time. It reaches the listener
            // unchanged, along with the row view.
            listener.onCategoryRemoved(items, position, holder.itemView)
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }
}
