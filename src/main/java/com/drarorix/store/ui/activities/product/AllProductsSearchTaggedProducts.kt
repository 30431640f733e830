/*
 * Shows a strip of tagged products as image pebbles, each with a delete button, and reports taps
 * through a listener. A delete tap passes the entry, the position it was bound at and its row
 * view. An image tap calls onProductClicked with no arguments, so the caller does not learn which
 * product was tapped.
 */
package com.drarorix.store.ui.activities.product

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.GetSearchResultResponse

class AllProductsSearchTaggedProducts(
    val context: Context,
    val dataset: ArrayList<GetSearchResultResponse.Catalog>,
    val listener: TaggedProductsListener
) : RecyclerView.Adapter<AllProductsSearchTaggedProducts.TaggedProductsViewHolder>() {

    /**
     * Holds the product image and delete button of one pebble.
     */
    class TaggedProductsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageViewProduct = itemView.findViewById<ImageView>(R.id.imageViewProduct)
        val deleteBtn = itemView.findViewById<ImageView>(R.id.delete_btn)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaggedProductsViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_tagged_product_pebble, parent, false)
        return TaggedProductsViewHolder(view)
    }

    /**
     * When the dataset is empty, nothing is bound and the views keep what they already show.
     */
    override fun onBindViewHolder(holder: TaggedProductsViewHolder, position: Int) {
        if (dataset.isNotEmpty()) {
            val currentListItem = dataset[position]
            Glide.with(context).load(currentListItem.featured_image.src).into(holder.imageViewProduct)
            holder.deleteBtn.setOnClickListener {
                // The position is the one captured when this row was bound; it is not looked up
                // again when the button is tapped.
                listener.onClickDelete(currentListItem,position,holder.itemView)
            }
            holder.imageViewProduct.setOnClickListener {
                listener.onProductClicked()
            }
        }
    }

    /**
     * Item count follows the dataset list, so removing an entry needs a matching notify call to
     * keep the pebbles in sync.
     */
    override fun getItemCount(): Int = dataset.size

    interface TaggedProductsListener {
        fun onClickDelete(item: GetSearchResultResponse.Catalog, position: Int, itemView: View)
        fun onProductClicked()
    }
}
