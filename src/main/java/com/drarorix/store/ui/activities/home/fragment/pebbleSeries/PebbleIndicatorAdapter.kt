/*
 * Draws one indicator item per entry in list. The item whose position equals selectedPebble is
 * tinted white and has its width animated by expandWidth, and every other item is tinted gray and
 * has its width animated by collapseWidth. Changing selectedPebble changes nothing on screen until
 * the owner calls a notify method, which reruns onBindViewHolder.
 */
package com.drarorix.store.ui.activities.home.fragment.pebbleSeries

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drarorix.store.R
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.util.AnimationUtil

class PebbleIndicatorAdapter(
    val context: Context,
    val list: ArrayList<Payload>
) : RecyclerView.Adapter<PebbleIndicatorAdapter.MyViewHolder>() {

    /**
     * While this is null, no position matches, so every item gets the gray, collapsed look.
     */
    var selectedPebble: Int? = null

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_pebble_indicator, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (selectedPebble != null && selectedPebble == position) {
            holder.itemView.backgroundTintList =
                ContextCompat.getColorStateList(context, R.color.white)
            AnimationUtil.expandWidth(holder.itemView, 200, 80)
        } else {
            holder.itemView.backgroundTintList =
                ContextCompat.getColorStateList(context, R.color.gray)
            AnimationUtil.collapseWidth(holder.itemView, 200, 40)
        }
    }

    /**
     * The item count comes from the list passed in at construction.
     */
    override fun getItemCount(): Int {
        return list.size
    }
}
