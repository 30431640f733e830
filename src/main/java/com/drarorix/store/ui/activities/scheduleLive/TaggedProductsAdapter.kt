/*
 * Shows tagged catalog products as a RecyclerView list of featured images with a delete button on
 * each row, and hands clicks to a TaggedProductsListener. The list is the caller's own ArrayList,
 * read on every bind and count, so changes to it need a matching notify call on the adapter.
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

class TaggedProductsAdapter(
    val context: Context,
    val dataSet: ArrayList<GetSearchResultResponse.Catalog>,
    val listener: TaggedProductsListener
) : RecyclerView.Adapter<TaggedProductsAdapter.MyViewHolder>() {


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageViewProduct: ImageView = itemView.findViewById(R.id.imageViewProduct)
        val deleteBtn: ImageView = itemView.findViewById(R.id.delete_btn)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_add_product_schedule_live, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val currentItem = dataSet[position]
        // Glide loads the product's featured image into the row, replacing whatever a recycled
        // view showed before.
        Glide.with(context).load(currentItem.featured_image.src).into(holder.imageViewProduct)

        holder.deleteBtn.setOnClickListener {
            // Hands back the item and index as bound here; the adapter itself removes nothing.
            listener.onClickDelete(currentItem, position, holder.itemView)
        }

    }

    override fun getItemCount(): Int = dataSet.size

    interface TaggedProductsListener {
        fun onClickDelete(item: GetSearchResultResponse.Catalog, position: Int, itemView: View)
    }
}
