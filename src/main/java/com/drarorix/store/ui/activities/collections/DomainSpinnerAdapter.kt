/*
 * Backs a spinner with a list of strings. Each row view is inflated from item_domain only once,
 * its TextView is cached in a MyViewHolder kept in the view's tag, and a reused view only gets its
 * text rebound for the new position.
 */
package com.drarorix.store.ui.activities.collections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.drarorix.store.R

class DomainSpinnerAdapter(val con : Context, val filters : ArrayList<String>) : BaseAdapter(){
    private val inflater = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    override fun getCount(): Int {
        return filters.size
    }

    override fun getItem(position: Int): Any {
        return filters[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so an id points to a different string once filters is reordered
        // or changed.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: MyViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_domain,parent,false)
            viewHolder = MyViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            // A reused view was inflated in the branch above, so its tag already holds a
            // MyViewHolder.
            viewHolder = view.tag as MyViewHolder
        }
        viewHolder.textView.text = filters[position]


        return view
    }
    inner class MyViewHolder(itemView: View) {
        val textView: TextView = itemView.findViewById(R.id.domain_tv)

    }
}
