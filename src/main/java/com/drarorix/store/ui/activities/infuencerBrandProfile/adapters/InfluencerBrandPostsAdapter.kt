/*
 * Binds video posts to a grid of rounded thumbnails, each with an m:ss duration label and an
 * overlay on posts marked inactive. A tap passes the post's position and the full list to the
 * listener, so the receiver can open any post in context. Item ids and view types both come
 * straight from the position.
 */
package com.drarorix.store.ui.activities.infuencerBrandProfile.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.util.PebbleUtil
import com.makeramen.roundedimageview.RoundedImageView

class InfluencerBrandPostsAdapter(val context: Context, val dataSet : ArrayList<Payload>, val listener: InfluencerBrandPostsListener, val ownProfile: Boolean)
    : RecyclerView.Adapter<InfluencerBrandPostsAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val item = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_influencer_profile_posts, parent, false)
        return MyViewHolder(item)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]

        // The first thumbnail URL is loaded only when a non-empty thumbnail_url is present.
        if (item.media_info?.thumbnail_url.isNullOrEmpty().not()) {
            Glide.with(context).load(item.media_info?.thumbnail_url?.get(0))
                .centerCrop().into(holder.imageView)
        }

        // A missing duration makes !! throw, which is caught below and leaves the label as it was.
        try {
            val minutes = item.media_info!!.duration!!.toInt() / 60
            val remainedSeconds = item.media_info!!.duration!!.toInt() % 60
            // Single-digit seconds get a leading zero
            if (remainedSeconds.mod(10) == remainedSeconds) {
                holder.durationTv.text = "$minutes:0$remainedSeconds"
            } else {
                holder.durationTv.text = "$minutes:$remainedSeconds"
            }
            holder.viewsTv.text = item.view_count?.let { PebbleUtil().formatViews(it) } ?: "0"
            holder.viewsTv.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Only an explicit false shows the overlay; a null is_active counts as active.
        if (item.is_active == false){
            holder.overLayView.visibility = View.VISIBLE
        }else{
            holder.overLayView.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            // The position captured at bind time is sent along with the whole list.
            listener.onPostClicked(position,dataSet)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position reports its own view type, so a holder is reused only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView : RoundedImageView = view.findViewById(R.id.imageViewProduct)
        val durationTv : TextView = view.findViewById(R.id.durationTextView)
        val viewsTv : TextView = view.findViewById(R.id.pebble_view_count)
        val viewLayout : ConstraintLayout = view.findViewById(R.id.view_layout)
        val overLayView: View = view.findViewById(R.id.visibility_view)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    interface InfluencerBrandPostsListener{
        fun onPostClicked(position: Int, item :ArrayList<Payload>)
    }
}
