/*
 * Renders each ledger entry as one transaction row. The holder looks up the row's views once and
 * keeps their original text colors. onBindViewHolder then picks the text, colors and icons from
 * the entry's type, its reference status and its payout information. Holders are recycled, so
 * every bind branch sets the amount and date colors and the icon visibility again, falling back to
 * the saved colors where no special color applies. Tapping a row opens TransactionDetailActivity
 * for that entry.
 */
package com.drarorix.store.ui.activities.allCreatorTransactionActivity.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drarorix.store.R
import com.drarorix.store.model.creatorDashboardInfo.GetLedgerInfoResponse
import com.drarorix.store.ui.activities.allCreatorTransactionActivity.TransactionDetailActivity

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.TimeZone

class TransactionAdapter(
    val context: Context,
    val dataSet: List<GetLedgerInfoResponse.Ledger>
): RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder>() {


    inner class TransactionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val logoIv: ImageView = itemView.findViewById(R.id.bank_logo_iv)
        val titleTv: TextView = itemView.findViewById(R.id.title_tv)
        val dateTv: TextView = itemView.findViewById(R.id.date_tv)
        /**
         * Saved when the holder is created, before any bind recolors the view, so later binds can
         * put back the layout's own color state list.
         */
        val defaultDateColors = dateTv.textColors
        val layout: LinearLayout = itemView.findViewById(R.id.transaction_layout)
        val amountTv: TextView = itemView.findViewById(R.id.amount_tv)
        val defaultAmountColors = amountTv.textColors
        val balanceTv: TextView = itemView.findViewById(R.id.balance_tv)
        val incomingIcon: ConstraintLayout = itemView.findViewById(R.id.some_btn)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_transaction_history, parent, false)
        return TransactionViewHolder(v)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        val item = dataSet[position]
        // Server timestamps are parsed as IST and shown as a local clock time
        val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        parser.timeZone = TimeZone.getTimeZone("IST")
        // Only the leading pattern is matched, so any text after the seconds, such as fractional
        // digits or a zone suffix, is ignored. Text that does not match the pattern makes parse
        // throw ParseException.
        val date = parser.parse(item.created_at)
        // No zone is set on this formatter, so the time is shown in the device's default zone. For
        // example, 10:00:00 parsed as IST shows as 10:00 AM on a device set to India time.
        val df = SimpleDateFormat("hh:mm aa")
        val dateText = df.format(date)
        // Credit rows show commission_value with a plus sign and the deposit icon. Any other type
        // is treated as a debit and shows debit_amount.
        if(item.type == "credit") {
            // The pattern has no fraction digits, so any fractional part of the amount is rounded
            // away.
            holder.amountTv.text = "+" + context.resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(
                item.commission_value
            )
            holder.amountTv.setTextColor(holder.defaultAmountColors)
            holder.dateTv.text = "Money Refunded $dateText"
            holder.dateTv.setTextColor(holder.defaultDateColors)
            holder.titleTv.text = "Kestrel Balance Deposit"
            holder.incomingIcon.visibility = View.VISIBLE
            holder.logoIv.visibility = View.GONE
        }
        else {
            // For debits the reference status picks the look. Accepted is green with a minus sign
            // and rejected is red with no sign. Any other status, including a null one, is black
            // with an orange in-processing label.
            if(item.reference != null) {
                if(item.reference?.status == "accepted") {
                    holder.amountTv.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.green
                        )
                    )
                    holder.amountTv.text = "-" + context.resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(
                        item.debit_amount
                    )
                    holder.dateTv.text = "Money Withdrawn $dateText"
                    holder.dateTv.setTextColor(holder.defaultDateColors)
                } else if(item.reference?.status == "rejected") {
                    holder.amountTv.setTextColor(ContextCompat.getColor(
                        context,
                        R.color.red
                    ))
                    holder.amountTv.text = context.resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(
                        item.debit_amount
                    )
                    holder.dateTv.text =
                        "Payment Failed $dateText"
                    holder.dateTv.setTextColor(ContextCompat.getColor(context, R.color.red))
                } else {
                    holder.amountTv.setTextColor(ContextCompat.getColor(
                        context,
                        R.color.black
                    ))
                    holder.amountTv.text = "-" + context.resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(
                        item.debit_amount
                    )
                    holder.dateTv.text = "In Processing.. $dateText"
                    holder.dateTv.setTextColor(ContextCompat.getColor(context, R.color.orange))
                }

            } else {
                // With no reference the row uses the layout's default colors and shows only the
                // time.
                holder.amountTv.setTextColor(holder.defaultAmountColors)
                holder.amountTv.text = "-" + context.resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(
                    item.debit_amount
                )
                holder.dateTv.text = dateText
                holder.dateTv.setTextColor(holder.defaultDateColors)
            }
            // Cleared first so a recycled holder never keeps an earlier item's title or logo when
            // no payout method matches below.
            holder.titleTv.text = ""
            holder.incomingIcon.visibility = View.GONE
            holder.logoIv.visibility = View.GONE
            if(item.payout_information != null) {
                holder.incomingIcon.visibility = View.GONE
                holder.logoIv.visibility = View.VISIBLE
                // Bank details win over a UPI id when both are present. With neither, the logo is
                // hidden again and the title stays empty.
                if(item.payout_information?.bank_information != null) {
                    holder.titleTv.text = "Bank Transfer"
                    holder.logoIv.setImageResource(R.drawable.ic_bank)
                }
                else if(item.payout_information?.upi_id != null) {
                    holder.titleTv.text = "UPI Transfer"
                    holder.logoIv.setImageResource(R.drawable.ic_upi)
                }
                else {
                    holder.logoIv.visibility = View.GONE
                }
            }
        }
        // Set on every row, credit or debit, with a space between the rupee sign and the number.
        holder.balanceTv.text = "Bal : " + context.resources.getString(R.string.rupee_symbol) + " " + DecimalFormat("#,##,##,##0").format(
            item.balance
        )

        // The listener captures this bind's item, so binding the holder again replaces it with the
        // new entry.
        holder.layout.setOnClickListener {
            val intent = Intent(context, TransactionDetailActivity::class.java)
            // The detail screen receives the whole ledger entry under the key "transaction".
            intent.putExtra("transaction", item)
            context.startActivity(intent)
        }

    }
}
