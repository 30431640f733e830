/*
 * Shows banks as rows with a name and a logo, picks the logo from the bank's name, and hands the
 * tapped BankItem to the listener.
 */
package com.drarorix.store.ui.activities.paymentMethods.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.store.R
import com.drarorix.store.model.BankItem

class TopBanksAdapter(
    val context: Context,
    val dataSet: ArrayList<BankItem>,
    val listener: OnBankSelectedListener,
) :
    RecyclerView.Adapter<TopBanksAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_upi_method, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconIv: ImageView = itemView.findViewById(R.id.upi_method_iv)
        val nameTv: TextView = itemView.findViewById(R.id.upi_method_tv)
    }

    /**
     * Rows are recycled, so the icon is cleared before matching. Without that, a holder reused
     * from an SBI row would keep the SBI logo when it is bound to an unlisted bank.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]
        holder.nameTv.text = item.name

        // The whole name is matched after lowercase(), which uses Locale.ROOT: "HDFC" matches,
        // "HDFC Bank" does not. Unlisted names leave the image view empty.
        holder.iconIv.setImageDrawable(null)
        // Each of the five when blocks tests one name, and the names differ, so at most one block
        // sets a drawable. For "Axis" the first block matches and the rest do nothing.
        when (item.name.lowercase()) {
            "axis" -> holder.iconIv.setImageResource(R.drawable.axis_bank_logo)
        }

        when (item.name.lowercase()) {
            "icici" -> holder.iconIv.setImageResource(R.drawable.icici_bank_logo)
        }

        when (item.name.lowercase()) {
            "hdfc" -> holder.iconIv.setImageResource(R.drawable.hdfc_bank_logo)
        }

        when (item.name.lowercase()) {
            "kotak" -> holder.iconIv.setImageResource(R.drawable.kotak_bak_logo)
        }

        when (item.name.lowercase()) {
            "sbi" -> holder.iconIv.setImageResource(R.drawable.sbi_bank_logo)
        }

        // Captures the item bound here, so a click reports the bank shown even if dataSet changes
        // before the next bind.
        holder.itemView.setOnClickListener {
            listener.onBankSelect(item)
        }
    }

    interface OnBankSelectedListener{
        fun onBankSelect(item: BankItem)
    }
}
