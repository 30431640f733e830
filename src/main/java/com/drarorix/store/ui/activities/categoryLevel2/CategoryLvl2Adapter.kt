/*
 * Turns a mutable list of level-2 payloads into rows that show a title and a thumbnail loaded with
 * Glide. A row click passes its payload and view to the listener. The list is public, so the
 * activity appends fetched items to it and then calls notifyDataSetChanged itself.
 */
package com.drarorix.store.ui.activities.categoryLevel2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.GetCategoryLvl2Response

class CategoryLvl2Adapter(val context: Context, var dataSet : ArrayList<GetCategoryLvl2Response.Payload>,
                          val listener : OnCategorySelectedListener) : RecyclerView.Adapter<CategoryLvl2Adapter.MyViewHolder>() {

    /**
     * Looks up the row's views once, so recycled rows skip the repeated findViewById calls.
     */
    class MyViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        val titleTv = itemView.findViewById<TextView>(R.id.title_tv)
        val thumbnailIv  = itemView.findViewById<ImageView>(R.id.thumbnail_iv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category_level_2,parent,false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val pay = dataSet[position]
        holder.titleTv.text = pay.name

        // An exception thrown while starting the image load is only printed, and the row still
        // shows its title.
        try {
            Glide.with(context)
                .load(pay.featured_image.src)
                .into(holder.thumbnailIv)
        }catch (ex : java.lang.Exception) {
            ex.printStackTrace()
        }

        // The listener is set again on every bind, so a recycled row always reports the payload it
        // currently shows.
        holder.itemView.setOnClickListener {
            listener.onCategorySelection(pay,holder.itemView)
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    interface OnCategorySelectedListener{
        fun onCategorySelection(payload: GetCategoryLvl2Response.Payload,itemView: View)
    }

}
