/*
 * Lists order status history entries, one row per OrderStatusHistory, showing each entry's message
 * and when it was recorded. Each bind parses created_at and formats it again.
 */
package com.drarorix.store.ui.activities.orderLists.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarorix.store.R
import com.drarorix.store.model.order.GetOrderListResponse

import java.text.SimpleDateFormat
import java.util.TimeZone

class ShippingSubStatesAdapter(
    val dataSet: List<GetOrderListResponse.OrderStatusHistory>,
) :
    RecyclerView.Adapter<ShippingSubStatesAdapter.ShippingSubStatesAdapterViewHolder>() {

    class ShippingSubStatesAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val heading: TextView
        val description: TextView
        val message: TextView

        init {
            heading = view.findViewById(R.id.sub_state_heading_tv)
            description = view.findViewById(R.id.sub_state_tv)
            message = view.findViewById(R.id.status_message)
        }
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ShippingSubStatesAdapterViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.shipped_status_substatus_item, viewGroup, false)

        return ShippingSubStatesAdapterViewHolder(view)

    }

    override fun onBindViewHolder(viewHolder: ShippingSubStatesAdapterViewHolder, position: Int) {
        val item = dataSet[position]
        // created_at is read without a zone suffix in the "IST" zone. parse(String) ignores any
        // text after the seconds, and a value that doesn't match throws out of the bind.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("IST")
        // Printed as weekday, day, month and 12-hour time with an AM/PM marker, in the default
        // zone and locale.
        val date = SimpleDateFormat("E dd, MMM - hh:mm aa").format(sdf.parse(item.created_at))
        // The formatted time is prefixed with a dash before it is shown.
        viewHolder.description.text = "- $date"
        viewHolder.message.text = item.msg
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

}
