/*
 * Supplies the rows of a spinner from a list of filter labels, one label per row, and reuses row
 * views through a holder kept in each view's tag.
 */
package com.drarorix.store.ui.activities.creatorStats.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.drarorix.store.R

class FilterSpinnerAdapter(val con: Context, val filters: ArrayList<String>) : BaseAdapter() {

    private val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount() = filters.size

    override fun getItem(position: Int) = filters[position]

    /**
     * Ids are simply positions, so position 3 has id 3.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: MyViewHolder
        // A view is inflated only when there is none to reuse. Its holder goes into the tag so
        // that later calls skip the findViewById lookup.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_filter_creator_stats, parent, false)
            holder = MyViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as MyViewHolder
        }


        holder.textView.text = filters[position]
        return view
    }

    inner class MyViewHolder(itemView: View) {
        val textView: TextView = itemView.findViewById(R.id.filter_tv)
    }
}
