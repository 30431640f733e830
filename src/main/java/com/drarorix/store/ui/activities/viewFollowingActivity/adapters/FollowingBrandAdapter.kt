/*
 * Shows each followed brand as a row with its logo, name and a follow button, all read by position
 * from dataSet. Binding styles the button from is_followed_by_user and attaches two click handlers
 * to the row. The follow button hands the item back through FollowingBrandAdapterListener, and any
 * change of state is left to the listener. A tap elsewhere on the row opens
 * InfluencerBrandProfileActivity for that brand.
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
import com.drarorix.store.model.GetBrandBasicResponse
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandProfileActivity
import com.makeramen.roundedimageview.RoundedImageView
import io.sentry.Sentry

/**
 * Adapter for brands the user follows. dataSet is read by index on every bind, so the
 * caller's list and its order back each row.
 */
class FollowingBrandAdapter(private val context: Context, val dataSet: java.util.ArrayList<GetBrandBasicResponse.Payload>,
                            private val listener: FollowingBrandAdapterListener
): RecyclerView.Adapter<FollowingBrandAdapter.ViewHolder>() {

    /**
     * The adapter never changes is_followed_by_user itself, so the listener must update the item
     * and refresh the row before the button style changes.
     */
    interface FollowingBrandAdapterListener{
        fun onFollowClicked(item: GetBrandBasicResponse.Payload, position: Int, itemView: View)
    }
    /**
     * Finds the three views once per inflated row, so each later bind reuses them instead of
     * searching the view tree again.
     */
    inner class ViewHolder(inflate: View): RecyclerView.ViewHolder(inflate){
        val imageViewPic: RoundedImageView = inflate.findViewById(R.id.imageViewProfilePic)
        val textView: TextView = inflate.findViewById(R.id.textViewName)
        val buttonFollow = inflate.findViewById<TextView>(R.id.buttonFollow)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because RecyclerView adds the row itself, while parent is still
        // passed so the layout's params are applied.
        val view = inflater.inflate(R.layout.item_tagged_person, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide replaces any earlier request on this recycled ImageView, so a logo still loading
        // for a previous row does not land here.
        Glide.with(context).load(dataSet[position].logo.src).centerCrop().into(holder.imageViewPic)
        holder.textView.text = dataSet[position].name
        // A followed brand gets the orange "Following" style; any other gets the gray "Follow" one.
        if(dataSet[position].is_followed_by_user){
            holder.buttonFollow.text = "Following"
            holder.buttonFollow.setTextColor(ContextCompat.getColor(context, R.color.orange))
            holder.buttonFollow.background = (ContextCompat.getDrawable(context, R.drawable.rectangle_curved_filled_10))
            holder.buttonFollow.backgroundTintList = (ContextCompat.getColorStateList(context, R.color.orange_opacity_10))
        } else {
            holder.buttonFollow.text = "Follow"
            holder.buttonFollow.setTextColor(ContextCompat.getColor(context, R.color.gray))
            holder.buttonFollow.background = (ContextCompat.getDrawable(context, R.drawable.button_border_gray))
            // Clearing the tint is needed because a recycled holder may still carry the orange
            // tint from a followed row.
            holder.buttonFollow.backgroundTintList = null
        }
        // Captured once so both click handlers refer to this object rather than to a position that
        // may shift later.
        val item = dataSet[position]
        // The listener receives this row's item, its position found at click time, and the row view.
        holder.buttonFollow.setOnClickListener {
          val currentPosition = dataSet.indexOf(item)
          // -1 means the item has left dataSet since binding, so the click is dropped.
          if (currentPosition == -1) return@setOnClickListener
          listener.onFollowClicked(item, currentPosition, holder.itemView)
        }
        holder.itemView.setOnClickListener {
            // startActivity can throw, for example when no activity matches or the context is not
            // an Activity and the intent lacks FLAG_ACTIVITY_NEW_TASK, so failures go to Sentry
            // instead of crashing.
            try {
                val intent = Intent(
                    context,
                    InfluencerBrandProfileActivity::class.java
                )
                // The brand list sends type "brand" with these same three extra keys, and the
                // influencer list sends "influencer".
                intent.putExtra("source", "following brands page")
                intent.putExtra("id", item.id)
                intent.putExtra("type", "brand")
                context.startActivity(intent)
            } catch (e: Exception) {
                Sentry.captureException(e)
            }
        }

    }

    override fun getItemCount(): Int {
        // Reads dataSet's size directly, so the count changes as soon as the list is edited, even
        // before any notify call.
        return dataSet.size
    }

}
