/*
 * Shows each followed influencer as a row with a profile image, name and follow button, read by
 * position from dataSet. The image source and follow flag are nullable: a missing profile_image
 * passes null to Glide, and a null flag is drawn as not followed. The follow button reports the
 * item and its current index through FollowingInfluencerAdapterListener, which owns any change to
 * the list or flag. A tap elsewhere on the row opens InfluencerBrandProfileActivity with type
 * influencer.
 */
package com.drarorix.store.ui.activities.viewFollowingActivity.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.pebble.InfluencerInfo
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.makeramen.roundedimageview.RoundedImageView
import io.sentry.Sentry

class FollowingInfluencerAdapter(private val context: Context, val dataSet: java.util.ArrayList<InfluencerInfo>,
                                 private val listener: FollowingInfluencerAdapterListener
):RecyclerView.Adapter<FollowingInfluencerAdapter.ViewHolder>() {

    /**
     * This is only called with an item still found in dataSet, so position is valid in that list
     * at the moment of the call.
     */
    interface FollowingInfluencerAdapterListener{
        fun onFollowClicked(item: InfluencerInfo, position: Int, itemView: View)
    }

    /**
     * One holder per inflated row, and its three views are found once and reused on every bind.
     */
    inner class ViewHolder(inflate: View): RecyclerView.ViewHolder(inflate){
        val imageViewPic: RoundedImageView = inflate.findViewById(R.id.imageViewProfilePic)
        val textView: TextView = inflate.findViewById(R.id.textViewName)
        val buttonFollow = inflate.findViewById<TextView>(R.id.buttonFollow)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because RecyclerView attaches the row itself, and parent supplies
        // the layout params.
        val view = inflater.inflate(R.layout.item_tagged_person, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The safe call passes null when profile_image is absent, and Glide handles that null
        // model as a failed load for this view.
        Glide.with(context).load(dataSet[position].profile_image?.src).centerCrop().into(holder.imageViewPic)
        holder.textView.text = dataSet[position].name

        // There are three cases: null and false get the gray "Follow" style, and true gets the
        // orange "Following" style.
        if (dataSet[position].is_followed_by_user == true) {
            if (dataSet[position].is_followed_by_user == true) {
                holder.buttonFollow.text = "Following"
                holder.buttonFollow.setTextColor(ContextCompat.getColor(context, R.color.orange))
                holder.buttonFollow.background = (ContextCompat.getDrawable(context, R.drawable.rectangle_curved_filled_10))
                holder.buttonFollow.backgroundTintList = (ContextCompat.getColorStateList(context, R.color.orange_opacity_10))

            }
        } else {
            holder.buttonFollow.text = "Follow"
            holder.buttonFollow.setTextColor(ContextCompat.getColor(context, R.color.gray))
            holder.buttonFollow.background = (ContextCompat.getDrawable(context, R.drawable.button_border_gray))
            // The tint must be cleared because a recycled holder may keep the orange tint set for
            // a followed row.
            holder.buttonFollow.backgroundTintList = null
        }

        // Captured once so the click handlers keep this object even if rows shift after binding.
        val item = dataSet[position]
        holder.buttonFollow.setOnClickListener {
            // This row's own item, found again at click time. The fragment takes items out of
            // dataSet before telling the adapter, so bound and adapter positions can be stale.
            val currentPosition = dataSet.indexOf(item)
            // -1 means the item was taken out of dataSet after binding, and the click is ignored.
            if (currentPosition == -1) return@setOnClickListener
            listener.onFollowClicked(item, currentPosition, holder.itemView)
        }

        holder.itemView.setOnClickListener {
            // Launch failures such as a missing activity or a non-Activity context without
            // FLAG_ACTIVITY_NEW_TASK are reported to Sentry rather than crashing.
            try {
                val intent = Intent(
                    context,
                    InfluencerBrandProfileActivity::class.java
                )
                // This uses the same three extra keys as the brand list, with type set to
                // "influencer" where that list sends "brand".
                intent.putExtra("source", "following influencer page")
                intent.putExtra("id", item.id)
                intent.putExtra("type", "influencer")
                context.startActivity(intent)
            } catch (e: Exception) {
                Sentry.captureException(e)
            }
        }
    }

    override fun getItemCount(): Int {
        // Counts dataSet directly, so edits to the list change the count before the adapter is
        // notified.
        return dataSet.size
    }
}
