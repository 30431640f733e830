/*
 * Shows level-3 category names as chips with a single selection, tracked by selectedIndex and
 * drawn on every bind. A tap reports the category to the listener, then records the tapped
 * position and rebinds all rows so only that chip is highlighted. Only the first and last rows get
 * extra outer padding of 20 against 5 on the inner side.
 */
package com.drarorix.store.ui.activities.categoryLevel3.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.store.R
import com.drarorix.store.model.GetCategoryLevel3Response
import com.drarorix.store.util.ValueInDP

class CategoryLvl3Adapter(
    val context: Context,
    var dataSet: ArrayList<GetCategoryLevel3Response.Payload>,
val listner: OnCategorySelectedListener
) :
    RecyclerView.Adapter<CategoryLvl3Adapter.MyViewHolder>() {
    /**
     * Starts at 0, so the first category is highlighted before any tap. It is never checked
     * against the list size.
     */
    var selectedIndex = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category_level_3, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        (dataSet[position]).let { item ->
            if (position == 0) {
                holder.itemView.setPadding(
                    ValueInDP.convertPXtoDp(context, 20.0f).toInt(),
                    0,
                    ValueInDP.convertPXtoDp(context, 5.0f).toInt(),
                    0
                )
            } else if (position == dataSet.size - 1) {
                holder.itemView.setPadding(
                    ValueInDP.convertPXtoDp(context, 5.0f).toInt(),
                    0,
                    (ValueInDP.convertPXtoDp(context, 20.0f)).toInt(),
                    0
                )
            }
            holder.titleTv.text = item.name

            holder.itemView.setOnClickListener {
                listner.onCategorySelection(item)
                // The position is the one captured when the row was bound.
                selectedIndex = position
                notifyDataSetChanged()
            }
            // Both branches set text color, background and tint, so a reused holder never keeps
            // the other state. The selected chip is white on violet, and the others are gray with
            // the tint cleared.
            if (selectedIndex == position) {
                holder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.titleTv.background =
                    ContextCompat.getDrawable(context, R.drawable.rectangle_curved_border_10)
                holder.titleTv.backgroundTintList =
                    ContextCompat.getColorStateList(context, R.color.violet)

            } else {
                holder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.gray))
                holder.titleTv.background =
                    ContextCompat.getDrawable(context, R.drawable.rectangle_curved_border_10)
                holder.titleTv.backgroundTintList = null
            }
        }

    }

    override fun getItemCount() = dataSet.size

    interface OnCategorySelectedListener {
        fun onCategorySelection(payload: GetCategoryLevel3Response.Payload)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTv: TextView = itemView.findViewById<TextView>(R.id.title_tv)
    }
}
