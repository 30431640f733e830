/*
 * Lists a brand's sub-policies, one row per entry, showing each entry's name as a heading and its
 * value as the description. Both texts are trimmed before display. The rows come straight from the
 * dataSet passed in, and nothing else is bound.
 */
package com.drarorix.store.ui.activities.productDetails.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarorix.store.R
import com.drarorix.store.model.GetBrandInfoResponse

import java.util.ArrayList

class RRCPoliciesAdapter(
    val dataSet: ArrayList<GetBrandInfoResponse.SubPolicies>,
    val context: Context
) : RecyclerView.Adapter<RRCPoliciesAdapter.MyViewHolder>() {

    /**
     * Both TextViews are looked up once when the holder is created. Each rebind reuses them
     * instead of searching the view tree again.
     */
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val subPoliciesHeading = view.findViewById<TextView>(R.id.subPolicyHeading)
        val subPoliciesDesc = view.findViewById<TextView>(R.id.subPolicyDescription)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_rrc_policies, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSet.size

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]
        // trim drops leading and trailing whitespace, so "  Returns\n" displays as "Returns".
        holder.subPoliciesHeading.text = item.name.trim()
        holder.subPoliciesDesc.text = item.value.trim()

    }
}
