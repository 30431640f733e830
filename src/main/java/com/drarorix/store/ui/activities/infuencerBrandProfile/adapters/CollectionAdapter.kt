/*
 * Binds creator collections to a RecyclerView of cards, each showing the collection's name and a
 * center-cropped image, and hands the tapped card's payload to the listener. A copy icon shows
 * only when the stored influencer_id matches the collection's owner and the collection is not a
 * draft. Tapping the icon puts a share link on the clipboard and shows a confirmation layout for
 * one second. Draft collections are covered by an overlay.
 */
package com.drarorix.store.ui.activities.infuencerBrandProfile.adapters

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.GetCreatorCollectionResponse
import com.drarorix.store.util.sharedPreference
import java.net.URLEncoder

/**
 * The context loads images, reads shared preferences and reaches the clipboard service; dataSet is
 * read by adapter position.
 */
class CollectionAdapter(
    val context: Context,
    val dataSet: ArrayList<GetCreatorCollectionResponse.Payload>,
    val listener: OnCollectionSelectedListener

) : RecyclerView.Adapter<CollectionAdapter.MyViewHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_collection, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val payload = dataSet[position]
        holder.title.text = payload.name
        Glide.with(context).load(payload.image.src).centerCrop().into(holder.imageView)

        val sendBundleData = payload.catalog_ids
        val bundle = Bundle()
        val putResult = bundle.putStringArrayList("catalog_id", sendBundleData as ArrayList<String>?)

        Log.d("chkthis", putResult.toString())

        holder.itemView.setOnClickListener{
            listener.onCategorySelection(
                payload

            )
        }

        val isFromProfile= Intent().getBooleanExtra("creatorProfile", true)

        // The copy button is shown only on the logged-in creator's own collections
        val influencerId = payload.influencer_id
        // Holders are recycled, so the icon is reset to hidden first and re-shown only when the
        // stored id equals this payload's influencer_id.
        holder.copyCollection.visibility = View.GONE
        if(sharedPreference.getData(context, "influencer_id") != null && isFromProfile){
            if(influencerId == sharedPreference.getData(context, "influencer_id")){
                holder.copyCollection.visibility = View.VISIBLE
            }
        }
        // This check runs after the ownership check so a draft hides the copy icon even for its
        // owner.
        if (payload.status == "draft"){
            holder.cvOverlay.visibility = View.VISIBLE
            holder.copyCollection.visibility = View.GONE
        }else if (payload.status == "publish"){
            holder.cvOverlay.visibility = View.GONE
        }

        holder.copyCollection.setOnClickListener {
            holder.link_copied_layout.visibility = View.VISIBLE
            // The callback is posted on the main looper, so the confirmation layout hides about
            // 1000 ms after the tap.
            Handler(Looper.getMainLooper()).postDelayed( {
                holder.link_copied_layout.visibility = View.GONE
            }, 1000)

            val name = sharedPreference.getJourneyData(context,"creator_username")
            // The trimmed name is URL-encoded for the query string, so "Summer Picks" becomes
            // "Summer+Picks".
            val encodedName = URLEncoder.encode(payload.name.trim().toString(), "UTF-8")
            // The link is built from the stored creator_username, the collection id and the
            // encoded title.
            val copyUrl = "https://www.shop.example/$name/collection/${payload.id}?title=${encodedName}&origin=android"
            Log.d("InfluencerName",copyUrl)
            // The link goes on the clipboard as plain text with the label "text".
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("text", copyUrl)
            clipboard.setPrimaryClip(clip)

        }
    }

    override fun getItemCount(): Int {
        Log.d("chkk",dataSet.size.toString())
        return dataSet.size
    }

    /**
     * The holder caches the card's views once so each bind only updates them.
     */
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.iv_collection)
        var title: TextView = view.findViewById(R.id.tv_collection_name)
        var copyCollection: ImageView = view.findViewById(R.id.iv_copy_collection)
        val link_copied_layout: ConstraintLayout = view.findViewById(R.id.link_copied_layout)
        var cvOverlay: CardView = view.findViewById(R.id.cv_overlay)
    }

    /**
     * Called with the whole payload when a card is tapped.
     */
    interface OnCollectionSelectedListener{
        fun onCategorySelection(payload: GetCreatorCollectionResponse.Payload)
    }
}
