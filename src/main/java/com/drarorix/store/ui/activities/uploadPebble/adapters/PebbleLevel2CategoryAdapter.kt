/*
 * Lists second-level pebble categories as checkable rows and keeps a multi-select list of chosen
 * ids in the adapter. A tap on the row and a change of the checkbox both toggle the id in
 * selectedCategoryId, recolour the name black or gray, and report the category, position, whole id
 * list and checked state to the listener. Binding redraws each row from that id list, and the
 * holder's ignoreCheck flag stops the checkbox listener from acting on changes the code makes
 * itself.
 */
package com.drarorix.store.ui.activities.uploadPebble.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drarorix.store.R
import com.drarorix.store.model.uploadPebble.PebbleCategories

import java.util.ArrayList

class PebbleLevel2CategoryAdapter(
    val context: Context,
    val dataSet: ArrayList<PebbleCategories.Level2Category>,
    val listener: OnLevel2SelectedListener
) : RecyclerView.Adapter<PebbleLevel2CategoryAdapter.MyViewHolder>() {
    /**
     * The same list object is handed to the listener on every change, so the listener sees later
     * updates unless it copies the list.
     */
    var selectedCategoryId = ArrayList<String>()

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView = itemView.findViewById(R.id.textView)
        var radioButton: CheckBox = itemView.findViewById(R.id.radio)
        var ignoreCheck = false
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
        val category = dataSet[position]

        holder.textView.text = category.name

        holder.itemView.setOnClickListener {
            // Setting isChecked below fires the checkbox listener, and this flag makes that
            // listener return so the id is not toggled a second time.
            holder.ignoreCheck = true
            // Toggle example: if id "7" is absent, it is added, the name turns black, the box is
            // checked, and the listener gets ["7"] with true. A second tap removes it and reports
            // an empty list with false.
            if (selectedCategoryId.contains(category.id)) {
                selectedCategoryId.remove(category.id)
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.gray))
                holder.radioButton.isChecked = false
            } else {
                selectedCategoryId.add(category.id)
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.radioButton.isChecked = true
            }
            holder.ignoreCheck = false

            listener.onCategoryLevel2Selected(
                category,
                position,
                selectedCategoryId,
                holder.radioButton.isChecked
            )
        }
        // Handles taps on the checkbox itself, which change its state before this runs.
        holder.radioButton.setOnCheckedChangeListener { _, isChecked ->
            if (holder.ignoreCheck) return@setOnCheckedChangeListener
            if (isChecked) {
                selectedCategoryId.add(category.id)
            } else {
                selectedCategoryId.remove(category.id)
            }
            // Setting isChecked to the value it already has does not fire this listener again, so
            // this re-sync cannot loop.
            if (selectedCategoryId.contains(category.id)) {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.radioButton.isChecked = true
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.gray))
                holder.radioButton.isChecked = false
            }

            listener.onCategoryLevel2Selected(
                category,
                position,
                selectedCategoryId,
                holder.radioButton.isChecked
            )
        }
        // A recycled holder may still show the previous row's state, so this sets it from the id
        // list. Both listeners are attached above, so the checkbox listener is told to ignore
        // this assignment.
        holder.ignoreCheck = true
        if (selectedCategoryId.contains(category.id)) {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.radioButton.isChecked = true
        } else {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.gray))
            holder.radioButton.isChecked = false
        }
        holder.ignoreCheck = false
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    interface OnLevel2SelectedListener {
        fun onCategoryLevel2Selected(
            category: PebbleCategories.Level2Category,
            positon: Int,
            selectedCategoryId: ArrayList<String>,
            checked: Boolean
        )
    }
}
