/*
 * Lays out spec columns, each with its key as the title and a nested list of its values, drawn by
 * SizeChartAttributeAdapter with the same unit.
 */
package com.drarorix.store.ui.fragment.sizeChart.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.store.R
import com.drarorix.store.model.sizeProfile.SpecItem

class SizeChartRecyclerAdapter(val context: Context,
                               val dataSet: ArrayList<SpecItem>, val unit: String) : RecyclerView.Adapter<SizeChartRecyclerAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTv: TextView = itemView.findViewById(R.id.title_tv)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_size_chart, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]
        holder.titleTv.text = item.key

        // A new layout manager and adapter are set on every bind, so a recycled holder shows the
        // column now at this position; the default vertical layout stacks the cells under the
        // title.
        holder.recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = SizeChartAttributeAdapter(context, item.value, unit)
        holder.recyclerView.adapter = adapter
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }
}
