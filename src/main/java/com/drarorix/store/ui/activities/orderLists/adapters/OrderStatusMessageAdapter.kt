/*
 * Shows a vertical timeline of dated status messages, one row per MsgContent, each with a circle
 * marker and lines above and below it. Dates arrive as UTC timestamps and are shown in the
 * device's zone. The isLast flag colours the whole timeline orange and ends it by hiding the final
 * row's lower line.
 */
package com.drarorix.store.ui.activities.orderLists.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drarorix.store.R
import com.drarorix.store.model.order.GetOrderListResponse

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.TimeZone

class OrderStatusMessageAdapter(
    val context: Context,
    val dataSet: ArrayList<GetOrderListResponse.MsgContent>
) :
    RecyclerView.Adapter<OrderStatusMessageAdapter.MyViewHolder>() {

    /**
     * Read on every bind but never set here; rows already bound keep their look until they are
     * bound again.
     */
    var isLast = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_order_status_message, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]
        // 'Z' is matched as literal text, so the parser is set to read the time as UTC. Input
        // without milliseconds does not match, and parse throws.
        val date =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(item.date)

        // Formats as short weekday, day-month and 24-hour time in the default zone and locale.
        holder.dateTv.text = SimpleDateFormat("EEE, dd-MMM - HH:mm").format(date)
        holder.messageTv.text = item.msg

        if (isLast) {
            holder.circle.imageTintList = ContextCompat.getColorStateList(context, R.color.orange)
            holder.bottomLine.backgroundTintList =
                ContextCompat.getColorStateList(context, R.color.orange)
            holder.topLine.backgroundTintList =
                ContextCompat.getColorStateList(context, R.color.orange)
        }

        // Only when isLast is true does the final row lose its lower line; otherwise every row,
        // the last included, keeps it visible.
        if (position == dataSet.size - 1 && isLast) {
            holder.bottomLine.visibility = View.GONE
        } else {
            holder.bottomLine.visibility = View.VISIBLE
        }

    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val messageTv: TextView = itemView.findViewById(R.id.message_tv)
        val dateTv: TextView = itemView.findViewById(R.id.date_tv)
        val circle: ImageView = itemView.findViewById(R.id.circle)
        val bottomLine: View = itemView.findViewById(R.id.verticalLine2)
        val topLine: View = itemView.findViewById(R.id.verticalLine)
    }
}
