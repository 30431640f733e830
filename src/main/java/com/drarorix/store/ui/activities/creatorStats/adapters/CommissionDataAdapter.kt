/*
 * Lists per-date commission summaries as expandable cards. Each card shows the date, revenue and
 * commission, plus a nested list of that date's ledger entries drawn by
 * CommissionDataProductAdapter. selectedIndex marks the one expanded row, or -1 when none is.
 * Every bind calls updateAppearance, which either grows the bottom layout to a height derived from
 * the ledger count or collapses it. Tapping the expanded row collapses it here, while tapping any
 * other row is passed to CommissionDataListener with its position and holder.
 */
package com.drarorix.store.ui.activities.creatorStats.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.store.R
import com.drarorix.store.model.creatorDashboardInfo.GetLedgerInfoResponse
import com.drarorix.store.util.AnimationUtil
import java.text.DecimalFormat

class CommissionDataAdapter(val context: Context, val dataSet:ArrayList<GetLedgerInfoResponse.Payload>,
val listener: CommissionDataListener):RecyclerView.Adapter<CommissionDataAdapter.MyViewHolder>(){

    /**
     * Position of the expanded row, or -1 for none. Only updateAppearance reads it, and within
     * this class only the collapse tap writes it.
     */
    var selectedIndex = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_commission_data, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        var item = dataSet.get(position)
        holder.dateTv.setText(item.date)
        // Amounts show no fraction digits. DecimalFormat groups by the interval after the last
        // comma (three digits) and rounds half-even, so 12345.6 shows as 12,346 after the currency
        // symbol.
        holder.amountTv.setText(context.resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(item.revenue))
        holder.earningTv.setText(context.resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(item.commission))


        // A fresh layout manager and nested adapter are set on each bind so the inner list shows
        // this item's ledger, not one left on a recycled holder.
        holder.recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = CommissionDataProductAdapter(context, item.ledger)
        holder.recyclerView.adapter = adapter

        // Recycled holders keep the previous row's colours and height, so appearance is reapplied
        // from selectedIndex on every bind.
        updateAppearance(position, holder)

        holder.itemView.setOnClickListener {
            if(selectedIndex == position) {
                // This collapse animates the bound views directly, without rebinding, and uses the
                // same colours and down arrow as updateAppearance's collapsed branch.
                selectedIndex = -1
                //here to collapse views
                AnimationUtil.collapseHeight(holder.bottomLayout, 300, 0)
                holder.parentLayout.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.faded_gray2))
                holder.dateTv.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.amountTv.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.earningTv.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.imageView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24)
                holder.imageView.setImageTintList(ContextCompat.getColorStateList(context, R.color.white))
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.grayish_purple))
            } else {
                Log.d(javaClass.simpleName, "onBindViewHolder: selected ledger size : ${item.ledger.size}")
                // The adapter does not change selectedIndex on this path. The row expands only
                // once selectedIndex equals this position and the row is bound again.
                listener.onItemSelected(position, holder)
            }
        }
    }

    /**
     * Applies expanded or collapsed styling. The expanded row gets a black background, white text,
     * an up arrow and a bottom layout grown to fit its ledger rows. Every other row gets the gray
     * collapsed look, a down arrow and a bottom layout shrunk to 0.
     */
    private fun updateAppearance(position:Int, holder:MyViewHolder){
        if(position == selectedIndex) {
            // Height per ledger row, depending on how many rows there are
            var heightValue: Int
            // Per-row height shrinks as the count grows: 1 entry gives 200, 2 or 3 give 180 each
            // (3 → 540), and 4 or more give 150 each (5 → 750). An empty ledger falls through to
            // 180 × 0 = 0.
            if(dataSet.get(position).ledger.size == 1) {
                heightValue = 200
            } else {
                if(dataSet.get(position).ledger.size > 3) {
                    heightValue = 150
                } else
                    heightValue = 180
            }
            //here to expand views
            AnimationUtil.expandHeight(holder.bottomLayout, 300, dataSet.get(position).ledger.size * heightValue)
            holder.parentLayout.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.black))
            holder.dateTv.setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.amountTv.setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.earningTv.setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.imageView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24)
            holder.imageView.setImageTintList(ContextCompat.getColorStateList(context, R.color.black))
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.faded_gray))
        } else {
            //here to collapse views
            AnimationUtil.collapseHeight(holder.bottomLayout, 300, 0)
            holder.parentLayout.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.faded_gray2))
            holder.dateTv.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.amountTv.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.earningTv.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.imageView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24)
            holder.imageView.setImageTintList(ContextCompat.getColorStateList(context, R.color.white))
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.grayish_purple))
        }

    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Looks up the card's views once per inflated layout, so binds reuse them instead of searching
     * the hierarchy again.
     */
    inner class MyViewHolder(itemView:View):RecyclerView.ViewHolder(itemView) {
        val dateTv: TextView = itemView.findViewById(R.id.day_tv)
        val amountTv: TextView = itemView.findViewById(R.id.amount_tv)
        val earningTv: TextView = itemView.findViewById(R.id.earning_tv)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val underLineView: View = itemView.findViewById(R.id.top_layout_underline_view)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler_view)
        val bottomLayout: LinearLayout = itemView.findViewById(R.id.bottom_layout)
        val parentLayout: LinearLayout = itemView.findViewById(R.id.parent_layout)
        val cardView: CardView = itemView.findViewById(R.id.card_view)
    }

    /**
     * Receives taps on rows that are not currently expanded, together with the tapped row's
     * holder.
     */
    interface CommissionDataListener {
        fun onItemSelected(position: Int, holder: MyViewHolder)
    }
}
