/*
 * Binds OrderItem rows into item_orders cards showing brand, product, variant, image, a status
 * line and one action button. Each bind reads the order's creation time, its order_status and,
 * when present, its item_status. It then paints the status line in passes, and each later pass
 * overwrites the one before. An item-level cancellation therefore wins over order-level cancelled,
 * failed or awaiting-payment states, and those win over the delivered, shipping and default text.
 * Taps on the card and on the button go to the OnOptionsSelectedListener.
 */
package com.drarorix.store.ui.activities.orderLists.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.order.OrderItem
import com.drarorix.store.util.OrderUtil

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class OrderListAdapter(
    val context: Context,
    val dataSet: ArrayList<OrderItem>,
    val listener: OnOptionsSelectedListener
) : RecyclerView.Adapter<OrderListAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_orders, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]
        // The button's alpha, enabled flag and label are reset first because the passes below only
        // change them for some statuses; any status they don't handle keeps "Track order" at full
        // opacity.
        holder.trackOrder.alpha = 1f
        holder.trackOrder.isEnabled = true
        holder.trackOrder.text = "Track order"
        holder.brandTv.text = item.brand_info.name
        holder.productTv.text = item.items.catalog_info.name
        holder.variantTv.text = item.items.catalog_info.variant.attribute
        // The variant type gets its first character upper-cased and a colon appended, so a type of
        // size reads "Size:" beside the attribute value.
        holder.variantTypeTv.text = item.items.catalog_info.variant_type.replaceFirstChar { it.uppercase() } + ":"
        Glide.with(context).load(item.items.catalog_info.featured_image.src).into(holder.imageViewProduct)
        // A new OrderUtil is built and init() is called on every bind before map is read; map
        // turns a status code into the bold label shown.
        val orderUtil = OrderUtil()
        orderUtil.init()

        val cal = Calendar.getInstance()
        // Timestamps are read with this pattern in the "IST" zone. parse(String) stops once the
        // pattern is matched, so text after the seconds is ignored, while a value that doesn't
        // match throws ParseException out of the bind.
        var sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("IST")
        cal.time = sdf.parse(item.created_at)
        // The estimated arrival is the creation time plus catalog_info.eta.max whole days. An
        // order created on a Monday (in the device zone) with eta.max of 3 gives a label starting
        // "Thu, ", then day of month and short month name.
        cal.add(Calendar.DATE, item.items.catalog_info.eta.max)
        var date = SimpleDateFormat("dd MMM").format(cal.time)
        var day = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US)
        var eta = "$day, $date"

        // The date the current order status was set, shown instead of the arrival estimate once an
        // order is delivered, cancelled, failed or awaiting payment.
        val orderStatusCreationDateCal = Calendar.getInstance()
        orderStatusCreationDateCal.time = sdf.parse(item.order_status.created_at)
        var orderStatusCreationDate = SimpleDateFormat("dd MMM").format(orderStatusCreationDateCal.time)
        var orderStatusCreationDay = orderStatusCreationDateCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US)

        // This compares the mapped label, not the raw code, with "Delivered"; a match switches the
        // button to "Re Order" and shows the status date in green.
        if (orderUtil.map[item.order_status.code] == "Delivered") {
            holder.trackOrder.isEnabled = true
            holder.trackOrder.text = "Re Order"
            holder.etaTv.setTextColor(ContextCompat.getColor(context, R.color.green))
            holder.etaTv.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    R.color.bg_green
                )
            );
            holder.etaTv.text = Html.fromHtml(
                "<b>" + orderUtil.map[item.order_status.code] + "</b>: " + orderStatusCreationDay + ", " + orderStatusCreationDate
            )
        } else if (item.order_status.code == "out-for-delivery") {
            holder.trackOrder.isEnabled = true
            holder.etaTv.setTextColor(ContextCompat.getColor(context, R.color.yellow))
            holder.etaTv.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    R.color.yellow_bg
                )
            );
            holder.etaTv.text = Html.fromHtml(
                "<b>" + orderUtil.map[item.order_status.code] + "</b>: Arriving by " + eta
            )
        } else if (item.order_status.code == "tracking-id-generated") {
            holder.etaTv.text =
                Html.fromHtml("<b>Ready to Ship</b>: Arriving by " + eta)
        } else {
            holder.etaTv.text = Html.fromHtml(
                "<b>" + orderUtil.map[item.order_status.code] + "</b>: Arriving by " + eta
            )
        }

        if (holder.etaTv.text.isEmpty()) {
            holder.etaTv.visibility = View.GONE
        }

        // The action is chosen at tap time. item_status, when present, is checked instead of
        // order_status. A delivered, cancel-brand or cancel-user code asks for a rating, and any
        // other code asks to track.
        holder.trackOrder.setOnClickListener {
            if (item.item_status != null) {
                if (item.item_status!!.code == "delivered" || item.item_status!!.code == "cancel-brand" || item.item_status!!.code == "cancel-user") {
                    listener.onAddProductRatingSelected(item)
                } else {
                    listener.onTrackOrderSelected(item)
                }
            } else {
                if (item.order_status.code == "delivered" || item.order_status.code == "cancel-brand" || item.order_status.code == "cancel-user") {
                    listener.onAddProductRatingSelected(item)
                } else {
                    listener.onTrackOrderSelected(item)
                }
            }
        }

        // A tap anywhere else on the card passes the item and the card's root view to the
        // listener.
        holder.itemView.setOnClickListener { listener.onOrderSelected(item, holder.itemView) }

        // This second pass runs after the first and overwrites its text and colours: cancelled and
        // failed orders turn red, with "Re Order" and the status date.
        if (item.order_status.code == "cancel-brand" || item.order_status.code == "cancel-user") {
            holder.trackOrder.isEnabled = true
            holder.trackOrder.text = "Re Order"
            holder.etaTv.setTextColor(ContextCompat.getColor(context, R.color.red))
            holder.etaTv.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    R.color.red_bg
                )
            );
            holder.etaTv.text = Html.fromHtml(
                "<b>" + orderUtil.map[item.order_status.code] + "</b>: " + orderStatusCreationDay + ", " + orderStatusCreationDate
            )
        } else if (item.order_status.code == "failed") {
            holder.trackOrder.isEnabled = true
            holder.trackOrder.text = "Re Order"
            holder.etaTv.setTextColor(ContextCompat.getColor(context, R.color.red))
            holder.etaTv.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    R.color.red_bg
                )
            );
            holder.etaTv.text = Html.fromHtml(
                "<b>" + orderUtil.map[item.order_status.code] + "</b>: " + orderStatusCreationDay + ", " + orderStatusCreationDate
            )
        } else if (item.order_status.code == "initiated") {
            holder.trackOrder.alpha = 0.4f
            holder.trackOrder.isEnabled = false
            holder.etaTv.setTextColor(ContextCompat.getColor(context, R.color.yellow))
            holder.etaTv.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    R.color.yellow_bg
                )
            );
            holder.etaTv.text = Html.fromHtml(
                "<b>" + "Awaiting Payment" + "</b>: " +
                        orderStatusCreationDay + ", " + orderStatusCreationDate
            )
        }

        // Last pass: a cancelled item overrides whatever the order-level passes wrote, using the
        // item status's own label and its own date, parsed with the same "IST" formatter.
        if (item.item_status != null) {
            if (item.item_status!!.code == "cancel-brand" || item.item_status!!.code == "cancel-user") {
                holder.trackOrder.isEnabled = true
                val calCancel = Calendar.getInstance()
                calCancel.time = sdf.parse(item.item_status!!.created_at)
                var orderStatusCreationDateCancel = SimpleDateFormat("dd MMM").format(calCancel.time)
                var orderStatusCreationDayCancel = calCancel.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US)

                holder.trackOrder.text = "Re Order"
                holder.etaTv.setTextColor(ContextCompat.getColor(context, R.color.red))
                holder.etaTv.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.red_bg
                    )
                );
                holder.etaTv.text = Html.fromHtml(
                    "<b>" + orderUtil.map[item.item_status!!.code] + "</b>: " + orderStatusCreationDayCancel + ", " + orderStatusCreationDateCancel
                )
            }
        }

    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Ids equal positions, so they follow a row's place in the list rather than the order item
     * itself.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a holder created for one position is only rebound to
     * that same position and is never shared between rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val brandTv: TextView = itemView.findViewById(R.id.textViewBrand)
        val productTv: TextView = itemView.findViewById(R.id.textViewProductName)
        val variantTypeTv : TextView = itemView.findViewById(R.id.tv_size)
        val variantTv: TextView = itemView.findViewById(R.id.textViewSize)
        val etaTv: TextView = itemView.findViewById(R.id.textViewStatus)
        val exchangeInfoTv: TextView = itemView.findViewById(R.id.textViewExchangeMessage)
        val trackOrder: TextView = itemView.findViewById(R.id.textViewTrackOrder)
        val imageViewProduct: ImageView = itemView.findViewById(R.id.imageViewProduct)

    }

    /**
     * Callbacks for the card as a whole, the button on an active order, and the same button on a
     * delivered or cancelled one.
     */
    interface OnOptionsSelectedListener {
        fun onOrderSelected(item: OrderItem, itemView: View)
        fun onTrackOrderSelected(item: OrderItem)
        fun onAddProductRatingSelected(item: OrderItem)
    }

}
