/*
 * Shows ledger entries grouped by date, one row per payload. Each row has the payload's date as
 * its heading and a nested RecyclerView that lists that date's entries through TransactionAdapter.
 * The nested layout manager and adapter are built again on every bind rather than reused, so a
 * recycled row never shows another date's entries. The adapter does not watch the list, so whoever
 * changes dataSet has to notify the adapter.
 */
package com.drarorix.store.ui.activities.allCreatorTransactionActivity.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarorix.store.R
import com.drarorix.store.model.creatorDashboardInfo.GetLedgerInfoResponse

class TransactionParentAdapter(
    val context: Context,
    val dataSet: ArrayList<GetLedgerInfoResponse.Payload>
) : RecyclerView.Adapter<TransactionParentAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val titleTv: TextView = itemView.findViewById(R.id.date_tv)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler_view)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_transaction_history_parent, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]
        holder.titleTv.text = item.date
        // The same context goes to the inner adapter, which uses it for resources and to start the
        // detail screen when a row is tapped.
        holder.recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = TransactionAdapter(context, item.ledger)
        holder.recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()

    }


}
