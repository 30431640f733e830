/*
 * Shows each sub-collection as an item_bourbon row that holds only an image, which Glide loads
 * from its image.src. Taps are reported through OnBourbonSelectedListener with the tapped
 * sub-collection and its row view. The list reference is fixed at construction, and getItemCount
 * follows its current size.
 */
package com.drarorix.store.ui.activities.home.fragment.shopping.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.GetCollectionsResponse
import com.drarorix.store.util.ValueInDP

import java.util.ArrayList

class CollectionBourbonAdapter(
        val context: Context,
        val dataSet: ArrayList<GetCollectionsResponse.SubCollection>,
        val listener: OnBourbonSelectedListener
) : RecyclerView.Adapter<CollectionBourbonAdapter.MyViewHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_bourbon, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
       return dataSet.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Only the first and last rows get edge padding, with the same value on the left and the
        // right.
        if(position == 0 || position == dataSet.size - 1) {
            holder.itemView.setPadding(ValueInDP.convertPXtoDp(context, 20f), 0, ValueInDP.convertPXtoDp(context, 20f), 0)
        }

        Glide.with(context).load(dataSet[position].image.src).into(holder.image)
        // The click looks up dataSet[position] when tapped, using the position captured when the
        // row was bound.
        holder.itemView.setOnClickListener {
            listener.onBourbonClicked(dataSet[position], holder.itemView)
        }
    }

    interface OnBourbonSelectedListener{
        fun onBourbonClicked(subCollection: GetCollectionsResponse.SubCollection, itemView: View)
    }

    /**
     * Looks up the image view once per inflated row, so each bind can reuse it.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image = itemView.findViewById<ImageView>(R.id.image)

    }
}
