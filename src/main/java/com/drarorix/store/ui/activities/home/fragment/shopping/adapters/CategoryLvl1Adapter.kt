/*
 * Binds a list of level-one category payloads to inflated item_category rows. Each row shows the
 * category name and a square thumbnail that Glide loads. The caller supplies the data list, a
 * click listener and a pixel width, and onBindViewHolder sizes the thumbnail from that width. A
 * tap returns the payload and its row view through OnCategorySelectedListener. Because dataSet is
 * a var, getItemCount reads whichever list is assigned at the time.
 */
package com.drarorix.store.ui.activities.home.fragment.shopping.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.GetCategoryLvl1Response
import com.drarorix.store.util.ValueInDP

import java.util.ArrayList

class CategoryLvl1Adapter(
    val context: Context,
    var dataSet: ArrayList<GetCategoryLvl1Response.Payload>,
    val listner: OnCategorySelectedListener,
    val width: Float
) :
    RecyclerView.Adapter<CategoryLvl1Adapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTv: TextView = itemView.findViewById(R.id.title_tv)
        val thumbnailIv: ImageView = itemView.findViewById(R.id.thumbnail_iv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val payload = dataSet[position]

        // Only the first and last rows get horizontal padding, equal on both sides, taken from
        // ValueInDP.convertPXtoDp(context, 20f); with a single item, position 0 meets both tests.
        if(position == 0 || position == dataSet.size - 1) {
            holder.itemView.setPadding(ValueInDP.convertPXtoDp(context, 20f), 0, ValueInDP.convertPXtoDp(context, 20f), 0)
        }

        holder.titleTv.text = payload.name

        val imageParam= holder.thumbnailIv.layoutParams
        imageParam.width = width.toInt()
        // Height copies the width just set, so the thumbnail is square: a width of 180.7f
        // truncates to 180 and gives 180 by 180.
        imageParam.height= holder.thumbnailIv.layoutParams.width

        holder.thumbnailIv.layoutParams = imageParam

        Glide.with(context).load(payload.thumbnail.src).into(holder.thumbnailIv)

        // The listener receives the payload captured at bind time.
        holder.itemView.setOnClickListener {
            listner.onCategorySelection(payload, holder.itemView)
        }

    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    interface OnCategorySelectedListener{
        fun onCategorySelection(payload: GetCategoryLvl1Response.Payload, itemView: View)
    }

}
