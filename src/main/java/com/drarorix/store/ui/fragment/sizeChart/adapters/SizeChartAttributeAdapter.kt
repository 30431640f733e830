/*
 * Shows one column's values as text, one cell per value, in centimetres or converted to inches
 * depending on the unit it was given.
 */
package com.drarorix.store.ui.fragment.sizeChart.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.store.R

class SizeChartAttributeAdapter(val context: Context, val dataSet: ArrayList<String>, val unit: String) : RecyclerView.Adapter<SizeChartAttributeAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val attributeTv: TextView = itemView.findViewById(R.id.attribute_tv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_size_chart_attribute, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        var data: String = dataSet[position]

        // Removes every "cm" in the text, so "90cm" becomes "90" before any conversion.
        if (data.contains("cm")) {
            data = data.replace("cm", "")
        }

        // Only the exact string "cm" shows values as they are; any other unit is treated as
        // inches.
        if (unit == "cm") {
            holder.attributeTv.text = data
        } else {
            // Convert centimetres to inches, keeping at most four characters
            try {
                // Truncates, not rounds: "90" gives 35.43307…, shown as "35.4".
                var calculatedValue = "${data.toFloat() / 2.54}"
                if (calculatedValue.length > 4) calculatedValue = calculatedValue.substring(0, 4)
                holder.attributeTv.text = calculatedValue
            } catch (e: Exception) {
                // Text that is not a number, such as "M", lands here and is shown unchanged, with
                // any "cm" left in.
                holder.attributeTv.text = dataSet[position]
            }
        }


    }

    override fun getItemCount(): Int {
        return dataSet.size
    }
}
