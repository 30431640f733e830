/*
 * Shows a single-choice list of text options as radio rows. Tapping either a row or its radio
 * button stores that position in selectedIndex, passes the item text and holder to the listener,
 * and redraws every row. Because of that full redraw, only the stored position shows as checked
 * and any earlier choice is cleared.
 */
package com.drarorix.store.ui.activities.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarorix.store.R

class AccountDeleteItemAdapter(val context: Context, val dataSet: ArrayList<String>, val listener: DeleteItemSelectedListener) :
    RecyclerView.Adapter<AccountDeleteItemAdapter.MyViewHolder>() {

    /**
     * Stays null until the first tap, so no row starts out checked.
     */
    var selectedIndex: Int? = null

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val radioBtn: RadioButton = itemView.findViewById(R.id.radio)
        val titleTv: TextView = itemView.findViewById(R.id.textView)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_delete_account_options, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]
        holder.titleTv.text = item

        // Both click listeners call this; notifyDataSetChanged rebinds all rows, which unchecks
        // the previously chosen one.
        fun toggleCheckBox() {
            selectedIndex = position
            listener.onItemSelected(item, holder)
            notifyDataSetChanged()
        }

        holder.itemView.setOnClickListener {
            toggleCheckBox()
        }

        holder.radioBtn.setOnClickListener {
            toggleCheckBox()
        }

        // This is set on every bind because holders are reused; for example, with selectedIndex 2
        // only the holder bound at position 2 is checked.
        holder.radioBtn.isChecked = selectedIndex != null && selectedIndex == position

    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    interface DeleteItemSelectedListener {
        fun onItemSelected(string: String, holder: MyViewHolder)
    }

}
