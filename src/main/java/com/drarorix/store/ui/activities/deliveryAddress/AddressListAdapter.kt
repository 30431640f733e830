/*
 * Shows saved delivery addresses in a RecyclerView and passes row taps to a listener supplied by
 * the host. onBindViewHolder fills each row from dataSet and sets up three click targets. Tapping
 * the whole row selects the address, the edit text asks to edit it, and the remove text asks to
 * remove it along with its position. The adapter never changes dataSet itself; the listener does
 * the follow-up work.
 */
package com.drarorix.store.ui.activities.deliveryAddress

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drarorix.store.R
import com.drarorix.store.model.address.GetAddressResponse

class AddressListAdapter(val context: Context, val dataSet: ArrayList<GetAddressResponse.Payload>, val listener: OnOptionsSelectionListener) : RecyclerView.Adapter<AddressListAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return MyViewHolder(layoutInflater.inflate(R.layout.item_address_list, parent, false))
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        println("address deatils : $dataSet")
        val address = dataSet[position]
        holder.addressTv.text = address.plain_address
        holder.titleTv.text = address.display_name

        holder.itemView.setOnClickListener {
            listener.onAddressSelected(address)
        }

        // Only the exact display names Home and Work set an icon. Any other name, including a
        // different case such as home, leaves the image view showing whatever it already had.
        if (address.display_name == "Home") {
            holder.iconIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_address_home))
        } else if (address.display_name == "Work") {
            holder.iconIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_address_work))
        }

        holder.editBtn.setOnClickListener {
            listener.onEditSelected(address)
        }

        holder.removeBtn.setOnClickListener {
            // The position captured here is the one from bind time, not a value looked up when the
            // click happens.
            listener.onRemoveSelected(address, position)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position gives every row its own view type, so a holder is reused only for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    interface OnOptionsSelectionListener {
        fun onAddressSelected(payload: GetAddressResponse.Payload)
        fun onEditSelected(payload: GetAddressResponse.Payload)
        fun onRemoveSelected(payload: GetAddressResponse.Payload, position: Int)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTv: TextView = itemView.findViewById(R.id.title_tv)
        val addressTv: TextView = itemView.findViewById(R.id.address_tv)
        val iconIv: ImageView = itemView.findViewById(R.id.icon_iv)
        val editBtn: TextView = itemView.findViewById(R.id.edit_tv)
        val removeBtn: TextView = itemView.findViewById(R.id.remove_tv)
    }
}
