/*
 * Binds NotificationPayload items to notification rows. Each row shows an icon, the body text, a
 * formatted schedule time and an optional ad image. A click opens a screen chosen by the payload's
 * data.page string. The list may be null, which gives zero rows. Every position gets its own view
 * type, and the click handler keeps the position it was bound with.
 */
package com.drarorix.store.ui.activities.notification

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.NotificationPayload
import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.categoryLevel3.CategoryLevel3Activity
import com.drarorix.store.ui.activities.home.HomeActivity
import com.drarorix.store.ui.activities.orderLists.OrdersActivity
import com.drarorix.store.ui.activities.wishlist.MyWishlistActivity
import com.drarorix.store.util.DateUtil

class NotificationAdapter(val context: Context, private val dataListNotification: List<NotificationPayload>?) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val imageViewAd: ImageView = itemView.findViewById(R.id.imageViewAd)
        val textViewNotification: TextView = itemView.findViewById(R.id.textViewNotification)
        val textViewTime: TextView = itemView.findViewById(R.id.textViewTime)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notification, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The icon comes from the payload's image; a null list or item gives Glide a null model.
        Glide
            .with(context)
            .load(dataListNotification?.get(position)?.image)
            .into(holder.imageView)

        // to set time
        holder.textViewNotification.text = dataListNotification?.get(position)?.body
        // The time text is set only when a schedule time exists; DateUtil.date formats it.
        if (dataListNotification?.get(position)?.schedule?.time != null){
            holder.textViewTime.text = DateUtil.date(dataListNotification[position].schedule?.time!!)
        }
        // to set AD image notification
        if (dataListNotification?.get(position)?.data == null){
            holder.imageViewAd.visibility = View.GONE
        }
        Glide
            .with(context)
            .load(dataListNotification?.get(position)?.data?.image)
            .into(holder.imageViewAd)

        holder.itemView.setOnClickListener {
            // The page string picks the destination; "influencer page", "brand page" and any
            // string not listed below do nothing.
            val notificationClicked = dataListNotification?.get(position)?.data?.page ?: null
            if (dataListNotification != null && notificationClicked != null){
                when (notificationClicked) {
                    "influencer page" -> {

                    }
                    "wishlist page" -> {
                        val intent = Intent(context, MyWishlistActivity::class.java)
                        context.startActivity(intent)
                    }
                    "sale page" -> {
                        // data!! cannot fail here: notificationClicked was read from data.page,
                        // and it is non-null only when data is non-null.
                        val dataId = dataListNotification[position].data!!.id
                        val saleName = dataListNotification[position].data!!.sale_name
                        // CategoryLevel3Activity gets the sale id, the display name and page_type
                        // "sale page".
                        val intent = Intent(context, CategoryLevel3Activity::class.java)
                        intent.putExtra("sale_id", dataId)
                        intent.putExtra("name", saleName)
                        intent.putExtra("page_type", "sale page")
                        context.startActivity(intent)
                    }
                    "cart page" -> {
                        val intent = Intent(context, CartActivity::class.java)
                        context.startActivity(intent)
                    }
                    "order page" -> {
                        val intent = Intent(context, OrdersActivity::class.java)
                        context.startActivity(intent)
                    }
                    "brand page" -> {

                    }
                    "live page" -> {
                        // HomeActivity is opened with data = "live" and the live id taken from the
                        // payload.
                        val intent = Intent(context, HomeActivity::class.java)
                        intent.putExtra("data", "live")
                        intent.putExtra("live_id", dataListNotification[position].data!!.id)
                        context.startActivity(intent)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return dataListNotification?.size ?: 0
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position makes each row its own view type, so RecyclerView reuses a holder
     * only for the same position; onCreateViewHolder ignores viewType, so every row still uses
     * item_notification.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
