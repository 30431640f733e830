/*
 * Shows a single-choice list of cancellation reason strings in a RecyclerView, one row per string.
 * The selectedPos field is the only selection state. onBindViewHolder draws each row as selected
 * or unselected by comparing selectedPos with the row position. A click on a row updates
 * selectedPos, reports the row's holder to the listener, then rebinds the whole list so the
 * previously chosen row returns to the unselected style.
 */
package com.drarorix.store.ui.activities.orderDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drarorix.store.R

import java.util.ArrayList

class CancellationReasonsAdapter(
    val context: Context,
    val dataSet: ArrayList<String>,
    val listener: CancellationReasonListener
) : RecyclerView.Adapter<CancellationReasonsAdapter.CancellationReasonViewHolder>() {

    /**
     * A value of -1 means no reason is chosen yet, so no row matches on the first bind and every
     * row starts unselected. For example, after the third row is tapped it becomes 2, and only
     * that row draws as selected.
     */
    var selectedPos = -1

    class CancellationReasonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val optionButton: View = view.findViewById(R.id.radio_button)
        val selectionOptionIndicator: View = view.findViewById(R.id.selected_option)
        val cancellationReasonTv: TextView = view.findViewById(R.id.cancellation_reason_tv)
        val reasonForCancellation : ConstraintLayout = view.findViewById(R.id.reason_for_cancellation)
    }

    interface CancellationReasonListener {
        /**
         * Receives the tapped row's holder after selectedPos has been set to that row's position,
         * and before the list is redrawn.
         */
        fun onReasonSelected(holder: CancellationReasonViewHolder)
    }

    private fun unselectOption(holder: CancellationReasonViewHolder, position: Int) {

    }

    private fun selectOption(holder: CancellationReasonViewHolder, position: Int) {

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CancellationReasonViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.cancellation_reason_item,parent,false)
        return CancellationReasonViewHolder(view)
    }

    override fun onBindViewHolder(holder: CancellationReasonViewHolder, position: Int) {
        // Both branches set the background and the indicator's visibility. Holders are recycled,
        // so a row reused from a selected position would otherwise keep the selected style.
        if(selectedPos == position) {
            holder.optionButton
                .background = ContextCompat.getDrawable(context, R.drawable.option_selected_bg)
            holder.selectionOptionIndicator.visibility = View.VISIBLE
        } else {
            holder.optionButton
                .background = ContextCompat.getDrawable(context, R.drawable.option_not_selected_bg)
            holder.selectionOptionIndicator.visibility = View.GONE
        }
        holder.cancellationReasonTv.text = dataSet[position]
        holder.reasonForCancellation.setOnClickListener {
            // Styles the tapped row at once. notifyDataSetChanged below then rebinds every row
            // from selectedPos, which clears the style of the reason chosen before.
            holder.optionButton
                    .background = ContextCompat.getDrawable(context, R.drawable.option_selected_bg)
            holder.selectionOptionIndicator.visibility = View.VISIBLE
            selectedPos = position
            listener.onReasonSelected(holder)
            notifyDataSetChanged()
        }

    }

    override fun getItemCount() = dataSet.size
}
