/*
 * Shows tagged influencers as a RecyclerView list of profile images, each with a delete button
 * that reports the item, its position and its row view to a TaggedInfluencerListener. The adapter
 * reads the caller's list directly, so after the caller changes that list, RecyclerView must be
 * told through a notify call.
 */
package com.drarorix.store.ui.activities.scheduleLive

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.GetSearchResultResponse
import java.util.ArrayList

class TaggedInfluencerAdapter(
    val context: Context,
    val dataSet: ArrayList<GetSearchResultResponse.Influencer>,
    val listener: TaggedInfluencerListener
) : RecyclerView.Adapter<TaggedInfluencerAdapter.MyViewHolder>() {


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageViewProduct: ImageView = itemView.findViewById(R.id.imageViewProduct)
        val deleteBtn: ImageView = itemView.findViewById(R.id.delete_btn)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Reuses the tagged-product pebble layout, and only its image and delete button are looked
        // up.
        val view = inflater.inflate(R.layout.item_tagged_product_pebble, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val currentItem = dataSet[position]
        Glide.with(context).load(currentItem.profile_image.src).into(holder.imageViewProduct)

        // The item and position are the ones captured at this bind; removing the item is left to
        // the listener.
        holder.deleteBtn.setOnClickListener {
            listener.onClickDelete(currentItem, position, holder.itemView)
        }

    }

    override fun getItemCount(): Int = dataSet.size

    interface TaggedInfluencerListener {
        fun onClickDelete(item: GetSearchResultResponse.Influencer, position: Int, itemView: View)
    }
}
