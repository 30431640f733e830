/*
 * Shows influencer search results in rows that reuse a product-style layout, hiding its brand and
 * price views and filling in only the name and profile image. Taps go to the owning screen through
 * InfluencerAdapterListener. A row tap reports a plain selection. The add icon, and in tagging
 * mode the whole select area, report an add request together with the holder, so the caller can
 * update that row. The caller sets isCalledByTagInfluencer and selectedInfluencerList before
 * binding, and the list decides whether each row's icon shows an enabled or a disabled tick.
 */
package com.drarorix.store.ui.activities.home.fragment.search.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.GetSearchResultResponse
import com.makeramen.roundedimageview.RoundedImageView

import java.util.ArrayList

class SearchInfluencerAdapter(
    val context: Context,
    val dataSet: ArrayList<GetSearchResultResponse.Influencer>,
    val listener: InfluencerAdapterListener
) :
    RecyclerView.Adapter<SearchInfluencerAdapter.MyViewHolder>() {

    /**
     * Rows are matched against this list with contains, so the equality of the Influencer model
     * decides which rows count as selected.
     */
    var selectedInfluencerList: ArrayList<GetSearchResultResponse.Influencer>? = null
    /**
     * When true, rows show the add icon and the select area also fires the add callback.
     */
    var isCalledByTagInfluencer: Boolean = false


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_search_influencer, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productTv = itemView.findViewById<TextView>(R.id.title_tv)
        val thumbnail = itemView.findViewById<RoundedImageView>(R.id.thumbnail)
        val brandTv = itemView.findViewById<TextView>(R.id.brand_tv)

        val retailTv = itemView.findViewById<TextView>(R.id.textViewPrice)
        val baseTv = itemView.findViewById<TextView>(R.id.realPrice_SP_TV)
        val discountTv = itemView.findViewById<TextView>(R.id.discount_SP_TV)
        val addImageView = itemView.findViewById<ImageView>(R.id.add_product)
        val selectInfluencer = itemView.findViewById<ConstraintLayout>(R.id.cl_select_influencer)
    }

    interface InfluencerAdapterListener {
        fun onInfluencerSelected(item: GetSearchResultResponse.Influencer)
        /**
         * Receives the holder as well as the item, so the caller can change that row's views, such
         * as its tick icon, directly.
         */
        fun onInfluencerSelectAddBtn(catalogId: GetSearchResultResponse.Influencer, holder: MyViewHolder)
    }

    override fun onBindViewHolder(holder: SearchInfluencerAdapter.MyViewHolder, position: Int) {
        val currentProduct = dataSet[position]
        // This only turns the icon on. When the flag is false, the icon keeps whatever visibility
        // the layout or a recycled holder already had.
        if (isCalledByTagInfluencer){
            holder.addImageView.visibility = View.VISIBLE
        }

        // Influencers have no brand or prices, so these views of the shared layout are always
        // hidden.
        holder.brandTv.visibility = View.GONE
        holder.retailTv.visibility = View.GONE
        holder.baseTv.visibility = View.GONE
        holder.discountTv.visibility = View.GONE

        holder.productTv.text = currentProduct.name.toString()


        val url = currentProduct.profile_image.src
        Glide.with(context).load(url).into(holder.thumbnail)


        holder.itemView.setOnClickListener {
            if (listener != null) {
                listener.onInfluencerSelected(currentProduct)
            }
        }

        // Add icon taps are reported even outside tagging mode; only the select area listener
        // depends on isCalledByTagInfluencer.
        holder.addImageView.setOnClickListener {
            listener.onInfluencerSelectAddBtn(currentProduct, holder)
        }
        if (isCalledByTagInfluencer) {
            holder.selectInfluencer.setOnClickListener {
                listener.onInfluencerSelectAddBtn(currentProduct, holder)
            }
        }

        // With a null or empty selection the icon image is left as it is. Otherwise each row gets
        // the enabled tick if it is selected and the disabled tick if it is not.
        if (selectedInfluencerList!=null) {
            if (selectedInfluencerList!!.isNotEmpty()){
                if (selectedInfluencerList!!.contains(currentProduct)){
                    holder.addImageView.setImageResource(R.drawable.ic_tick_enabled)
                }else{
                    holder.addImageView.setImageResource(R.drawable.ic_tick_disabled)
                }
            }
        }

    }
}
