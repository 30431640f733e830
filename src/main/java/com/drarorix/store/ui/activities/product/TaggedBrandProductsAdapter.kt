/*
 * Shows a list of AddPayload items as product image tiles in a RecyclerView, and loads each tile's
 * featured image with Glide. The adapter does not act on taps itself: the delete button and the
 * image both forward their taps to the TaggedProductsListener given to the constructor.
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
import com.drarorix.store.model.brandwisesearchmodels.AddPayload

class TaggedBrandProductsAdapter(

    val context: Context,
    val dataSet: ArrayList<AddPayload>,
    val listener: TaggedProductsListener

) :
    RecyclerView.Adapter<TaggedBrandProductsAdapter.MyViewHolder>() {

    interface TaggedProductsListener {

        /**
         * position is the adapter position from when the row was bound, captured by the click
         * lambda, and itemView is the tapped row's root view.
         */
        fun onClickDelete(item: AddPayload, position: Int, itemView: View)
        fun onClickProduct()

    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imageViewProduct: ImageView = itemView.findViewById(R.id.imageViewProduct)
        val deleteBtn: ImageView = itemView.findViewById(R.id.delete_btn)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tagged_product_pebble, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        if (dataSet.isNotEmpty()) {

            val model = dataSet[position]

            // Glide loads featured_image.src asynchronously into the reused ImageView, so a
            // recycled row gets the new item's image.
            Glide.with(context).load(model.featured_image.src).into(holder.imageViewProduct)

            holder.deleteBtn.setOnClickListener {
                listener.onClickDelete(model, position, holder.itemView)
            }
            holder.imageViewProduct.setOnClickListener {
                listener.onClickProduct()
            }

        }

    }

    override fun getItemCount(): Int {
        // Each entry in dataSet gets exactly one tile.
        return dataSet.size
    }

}
