/*
 * Shows a list of review-story payloads, one row per item, with the item's rating and a
 * circular-feed-style profile picture loaded through Glide. The adapter reads dataSet directly and
 * makes no copy of it. On a tap, the adapter marks the item as viewed and hands the whole list,
 * the position and the row view to the listener. It then redraws every row.
 */
package com.drarorix.store.ui.activities.productDetails.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.reviewStory.GetReviewStoryResponse

import java.util.ArrayList

class ProductReviewAdapter(
    val context: Context,
    val dataSet: ArrayList<GetReviewStoryResponse.Payload>,
    val listener: ProductReviewClickListener,

    ) : RecyclerView.Adapter<ProductReviewAdapter.MyViewHolder>() {

    /**
     * The callback gets the full list and the index into it, not a single item, along with the
     * tapped row's view.
     */
    interface ProductReviewClickListener {
        fun onReviewSelected(
            list: ArrayList<GetReviewStoryResponse.Payload>,
            position: Int,
            itemView:View
        )
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView
        val ratingTv: TextView
        /**
         * This is nullable, so a layout without this id gives null here instead of failing. The
         * binding code below never reads it.
         */
        val cardViewLinearLayout:LinearLayout?
        init {
            imageView = itemView.findViewById(R.id.profileImageView)
            ratingTv = itemView.findViewById(R.id.ratingTv)
            cardViewLinearLayout = itemView.findViewById(R.id.cardViewLinearLayout)

        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row to its parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_review_story, parent, false)
        return MyViewHolder(view)
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]
        // The rating is converted to a Double before display, so a rating of 4 shows as "4.0".
        holder.ratingTv.text = item.rating.toDouble().toString()

        // Glide loads the image asynchronously into the recycled ImageView, replacing whatever the
        // previous bound item showed.
        if (item.user_info.profile_image != null) {
            Glide
                .with(context)
                .load(item.user_info.profile_image.src)
                .centerCrop()
                .into(holder.imageView)
        }else{

            // No profile image: use a generated avatar keyed on the user id
            Glide
                .with(context)
                .load("https://www.tinygraphs.com/squares/${item.user_info.id}?theme=seascapes&numcolors=4&size=220.svg")
                .into(holder.imageView)
        }

        holder.itemView.setOnClickListener {
            // The flag is set on the shared list item before the listener runs, so the listener
            // already sees it as viewed.
            item.isViewed = true
            listener.onReviewSelected(dataSet, position, holder.itemView)
            notifyDataSetChanged()
        }
    }

    /**
     * The count is read live from dataSet, so caller edits to that list appear after the next
     * notify.
     */
    override fun getItemCount() = dataSet.size


}
