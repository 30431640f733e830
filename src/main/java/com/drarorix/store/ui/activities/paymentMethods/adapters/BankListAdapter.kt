/*
 * Shows each bank name as a row and reports the tapped BankItem to the listener passed in the
 * constructor.
 */
package com.drarorix.store.ui.activities.paymentMethods.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.store.R
import com.drarorix.store.model.BankItem

/**
 * dataSet is a mutable var that getItemCount and binding read directly, so after replacing or
 * editing it the caller must notify the adapter.
 */
class BankListAdapter(
    var context: Context,
    var dataSet: ArrayList<BankItem>,
    var onItemSelectedListener: OnItemSelectedListener,
) :
    RecyclerView.Adapter<BankListAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_bank_list, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTv: TextView = itemView.findViewById(R.id.bank_name_tv)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.nameTv.text = dataSet[position].name

        holder.itemView.setOnClickListener {
            // Reads dataSet at click time, using the position from the last bind rather than the
            // item that was bound then.
            onItemSelectedListener.onBankSelected(dataSet[position])
        }
    }

    interface OnItemSelectedListener {
        fun onBankSelected(bankItem: BankItem)
    }
}
