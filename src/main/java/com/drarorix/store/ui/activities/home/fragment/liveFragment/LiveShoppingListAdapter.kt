/*
 * Shows live-shopping streams as list rows, each with a thumbnail, a title, a brand line and an
 * action badge. onBindViewHolder fills each row from one Payload. The brand line uses
 * influencer_name if present, else the stored "full_name" when isInfluencer is set, else blank.
 * The badge text, tint and the row's enabled state come from the item's status, or, when status is
 * null, from comparing scheduled_at with the current time. A tap passes the item and its bind-time
 * position to the LiveShoppingListListener, and isInfluencer only affects rows bound after it
 * changes.
 */
package com.drarorix.store.ui.activities.home.fragment.liveFragment

import android.content.Context
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.live.GetLiveStreamResponse
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone

/**
 * dataSet is read by index in onBindViewHolder and by size in getItemCount, so both use whichever
 * list is currently assigned.
 */
public class LiveShoppingListAdapter(
    val context: Context, var dataSet: ArrayList<GetLiveStreamResponse.Payload>,
    val listener: LiveShoppingListListener
) : RecyclerView.Adapter<LiveShoppingListAdapter.MyViewHolder>() {

    /**
     * When true, rows use "Scheduled" wording, fall back to the stored full name for the brand,
     * and are never disabled by this adapter.
     */
    var isInfluencer:Boolean = false
    public interface LiveShoppingListListener {
        fun onItemClicked(item: GetLiveStreamResponse.Payload, position: Int)

    }

    /**
     * Looks up the row's views once per inflated item_live_shopping_list layout, so later binds
     * reuse the cached references.
     */
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnailImg: RoundedImageView
        val titleTv: TextView
        val brandTv: TextView
        val actionTv: TextView
        val actionLayout: LinearLayout

        init {
            brandTv = view.findViewById(R.id.brand_tv)
            titleTv = view.findViewById(R.id.title_tv)
            actionTv = view.findViewById<TextView>(R.id.action_tv)
            actionLayout = view.findViewById(R.id.action_layout)
            thumbnailImg = view.findViewById(R.id.thumbnail)
        }
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Create a new view.
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_live_shopping_list, parent, false)

        // Return a new holder instance
        return MyViewHolder(itemView)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // position comes from the layout manager and must lie within dataSet.size, which
        // getItemCount reports.
        val item = dataSet[position]
        holder.titleTv.text = item.name
        println("Live ID: "+item.id)
        context?.let {
            Glide.with(it).load(item.featured_image?.src).into(holder.thumbnailImg)
        }

        // influencer_name takes precedence over the isInfluencer fallback, and the final branch
        // clears text a recycled row may still show.
        if (item.influencer_name!=null){
            holder.brandTv.text = item.influencer_name
        }
        else if(isInfluencer){
            holder.brandTv.text=sharedPreference.getData(context, "full_name")
        }
        else{
            holder.brandTv.text = ""
        }

        // The lambda captures item and position as they were at this bind, so the callback reports
        // this bind's values.
        holder.itemView.setOnClickListener {
            listener.onItemClicked(item, position)
        }

        // The pattern treats 'Z' as literal text rather than a zone, so the zone is set to UTC
        // explicitly; "T14:30:00Z" is read as 14:30 UTC.
        val dateFormatServer = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        dateFormatServer.timeZone = TimeZone.getTimeZone("UTC")
        val scheduledDate = dateFormatServer.parse(item.scheduled_at)
        // Formatting and re-parsing in the same default zone gives back the same instant to the
        // second, so scheduledLocal holds the UTC instant; local display comes from the later
        // formatters, which use the default zone.
        val localFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        localFormat.timeZone = java.util.TimeZone.getDefault()
        val scheduledLocal = localFormat.parse(localFormat.format(scheduledDate))

        //get current date
        val currentData = Date()


        Log.d(javaClass.name, "onBindViewHolder: scheduled date $scheduledLocal")
        Log.d(javaClass.name, "onBindViewHolder: current date $currentData")

        //status of api
        if (item.status==null){
            // Only rows with a parsed date get a badge here; otherwise the action views keep their
            // previous contents.
            if (scheduledLocal!=null)
            try {
                // Three cases follow: a future schedule, a past schedule, and an exact millisecond
                // match with the current time.
                if (currentData < scheduledLocal) {
                    //get scheduled day
                    var tempDateText = SimpleDateFormat("dd MMM").format(scheduledLocal)
                    //get scheduled time in hh:mm format
                    val tempTimeText = SimpleDateFormat("hh:mm").format(scheduledLocal)
                    //get scheduled hours of time in 24 hour format
                    val time = SimpleDateFormat("HH").format(scheduledLocal)

                    //influencers see "Scheduled", other users see "Streaming"
                    if (!isInfluencer)
                        // For example, a stream at 18:05 local gives tempTimeText "06:05" and time
                        // "18", so this becomes "Streaming on\n<dd MMM> at 06:05", and " PM" is
                        // added below.
                        holder.actionTv.text = "Streaming on\n" + tempDateText + " at " + tempTimeText
                    else
                        holder.actionTv.text = "Scheduled on\n" + tempDateText + " at " + tempTimeText

                    //set action layout and its properties
                    holder.actionLayout.background =
                        ContextCompat.getDrawable(context, R.drawable.rectangle_curved_filled_12)
                    // The same rounded drawable is used for every badge; only the tint changes,
                    // with vivid_blue marking an upcoming stream.
                    holder.actionLayout.backgroundTintList =
                        ContextCompat.getColorStateList(context, R.color.vivid_blue)
                    //disable the live shopping item because its scheduled future date
                    if (!(isInfluencer))
                        // Viewers cannot open a stream that has not started, while influencers
                        // keep the row enabled.
                        holder.itemView.isEnabled = false

                    //condition for checking the same day for live shopping
                    val days = SimpleDateFormat("dd").format(scheduledLocal)
                    //get scheduled day as number
                    val dateToNumberShopping = days.toInt()

                    //get scheduled month
                    val liveMonth = SimpleDateFormat("MM").format(scheduledLocal)
                    //scheduled month as number
                    val liveMonthDate = liveMonth.toInt()

                    //get current day
                    val currentDate = SimpleDateFormat("dd").format(currentData)
                    //current day as number
                    val dateToNumberCurrent = currentDate.toInt()

                    //get current month
                    val currentMonth = SimpleDateFormat("MM").format(currentData)
                    //current month as number
                    val currentMonthdate = currentMonth.toInt()

                    // Day of month and month are both formatted in the default zone. When both
                    // match now, the date part is dropped, leaving only the time.
                    if (dateToNumberShopping == dateToNumberCurrent && currentMonthdate == liveMonthDate)
                        if (!(isInfluencer))
                            holder.actionTv.text = "Streaming at\n" + tempTimeText
                        else
                            holder.actionTv.text = "Scheduled at\n" + tempTimeText

                    //add am/pm to the text
                    if (time.toInt() > 11) {
                        // Hours 12 to 23 get PM. Hour 0 formats as "12" under hh and "00" under
                        // HH, so 00:30 becomes "12:30 AM".
                        holder.actionTv.text = holder.actionTv.text.toString() + " PM"

                    } else {
                        holder.actionTv.text = holder.actionTv.text.toString() + " AM"

                    }

                } else if (currentData > scheduledLocal) {//if scheduled time has ended
                    // A schedule in the past shows an ended badge tinted black, even though the
                    // server gave no status.
                    holder.actionTv.text = "Live ended"
                    holder.actionLayout.background =
                        ContextCompat.getDrawable(context, R.drawable.rectangle_curved_filled_12)
                    holder.actionLayout.backgroundTintList =
                        ContextCompat.getColorStateList(context, R.color.black)
                    if (!(isInfluencer))
                        holder.itemView.isEnabled = false


                } else if (currentData == scheduledLocal) {//if liveshopping has started

                    //get relative days shopping is going on
                    val date = DateUtils.getRelativeTimeSpanString(context, scheduledLocal.time) as String
                    //display relative day for event

                    if (!(isInfluencer))
                        // This case is reached only when now equals the schedule to the
                        // millisecond, so the relative span describes the current moment.
                        holder.actionTv.text = "Streaming at " + date
                    else
                        holder.actionTv.text = "Scheduled at " + date

                    holder.actionLayout.background =
                        ContextCompat.getDrawable(context, R.drawable.rectangle_curved_filled_12)
                    holder.actionLayout.backgroundTintList =
                        ContextCompat.getColorStateList(context, R.color.vivid_blue)
                    if (!(isInfluencer))
                        holder.itemView.isEnabled = false

                }
            } catch (e: Exception) {
                // Any failure in the branches above is printed, and the row keeps whatever text
                // and tint were set before it.
                e.printStackTrace()
            }


        }
        else{
            // A non-null status overrides the schedule check, and the name "end" marks the stream
            // as finished.
            if (item.status.name=="end"){
                holder.actionTv.text = "Live ended"
                holder.actionLayout.background = ContextCompat.getDrawable(context, R.drawable.rectangle_curved_filled_12)
                holder.actionLayout.backgroundTintList = ContextCompat.getColorStateList(context, R.color.black)
                if (!(isInfluencer))
                    holder.itemView.isEnabled = false
            }
            else{
                // Any status name other than "end" is treated as live and joinable, with a red
                // badge.
                holder.actionTv.text = "Join Now"
                // A recycled row may have been disabled by an earlier state.
                holder.itemView.isEnabled = true
                holder.actionLayout.background = ContextCompat.getDrawable(context, R.drawable.rectangle_curved_filled_12)
                holder.actionLayout.backgroundTintList =
                    ContextCompat.getColorStateList(context, R.color.red)
            }
        }


    }

    /**
     * The row count follows the current dataSet, so rows only reflect list changes after the
     * adapter is notified.
     */
    override fun getItemCount() = dataSet.size

}
