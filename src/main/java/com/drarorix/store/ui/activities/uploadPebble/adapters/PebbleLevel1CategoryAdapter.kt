/*
 * Shows top-level pebble categories as a list of names and reports a tap on a row to the listener
 * with that category and its position.
 */
package com.drarorix.store.ui.activities.uploadPebble.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarorix.store.R
import com.drarorix.store.model.uploadPebble.PebbleCategories

import java.util.ArrayList

class PebbleLevel1CategoryAdapter(
    val context: Context,
    val dataSet: ArrayList<PebbleCategories>,
    val listener: OnLevel1SelectedListener
) : RecyclerView.Adapter<PebbleLevel1CategoryAdapter.MyViewHolder>() {

    /**
     * Uses the same row layout as PebbleLevel2CategoryAdapter, which includes a checkbox.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.textView)
        var radioButton: CheckBox = itemView.findViewById(R.id.radio)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Create a new view by inflating the row item xml.
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_upload_pebble_category, parent, false)

        // Return a new holder instance
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Get element from dataset at this position and replace the
        // contents of the view with that element
        val categories = dataSet[position]

        holder.textView.text = categories.name
        // The checkbox stays in the layout but is hidden, so selection happens by tapping the row.
        holder.radioButton.visibility = View.GONE

        // The position is captured when the row is bound, so if items are inserted or removed
        // without rebinding, the reported position can differ from the item's current index.
        holder.itemView.setOnClickListener {
            listener.onCategoryLevel1Selected(categories, position)
        }

        holder.radioButton.setOnCheckedChangeListener { buttonView, isChecked ->
            listener.onCategoryLevel1Selected(categories, position)
        }
    }

    interface OnLevel1SelectedListener {
        fun onCategoryLevel1Selected(category: PebbleCategories, positon: Int)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }
}
