/*
 * Shows each tagged catalog item as a card with name, brand, image, a price reduced by its
 * discount rule, and a heart or pin icon. Binding reads the shared dataSet, the optional
 * wishListMap of catalog ids and, in influencer mode, pinnedCatalogId; taps are reported through
 * OnProductSelectedListener. A heart tap first notifies the listener, then toggles the item's id
 * in wishListMap and rebinds every row so the icons match the map. First and last rows get wider
 * outer padding than the rest.
 */
package com.drarorix.store.ui.activities.livestream.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.drarorix.store.R
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.util.ShoppingUtil
import com.drarorix.store.util.ValueInDP
import com.makeramen.roundedimageview.RoundedImageView

import java.util.ArrayList
import java.util.HashMap

/**
 * dataSet is used directly as the backing list, so any change to it needs a notify call;
 * wishListMap is optional and replaceable, and only the presence of a catalog id as a key is ever
 * checked.
 */
class LiveStreamTaggedProductsAdapter(
    val context: Context,
    val dataSet : ArrayList<GetCatalogByIdsResponse.Payload>,
    val listener: OnProductSelectedListener,
    var wishListMap : HashMap<String, Boolean>? = null
) : RecyclerView.Adapter<LiveStreamTaggedProductsAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productTv : TextView = itemView.findViewById(R.id.textViewProductName)
        val brandTv : TextView = itemView.findViewById(R.id.textViewBrandLeft)
        val retailPrice : TextView = itemView.findViewById(R.id.textViewPrice)
        val basePrice: TextView = itemView.findViewById(R.id.realPrice_SP_TV)
        val discount: TextView = itemView.findViewById(R.id.discount_SP_TV)
        val productIv : RoundedImageView = itemView.findViewById(R.id.imageViewProduct)
        val imageViewLike = itemView.findViewById<ImageView>(R.id.imageViewLike)
    }

    /**
     * Read only when isInfluencer is true; after changing either, the adapter must be rebound for
     * the pin icons to update.
     */
    var pinnedCatalogId : String? = null

    var isInfluencer : Boolean = false


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.item_tagged_product,
                parent,
                false
            )
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = dataSet[position]
        holder.productTv.text = item.name

        // brand_info and the base_price value are force-unwrapped, so an item missing either
        // throws during binding.
        holder.brandTv.text = dataSet[position].brand_info!!.name

        holder.basePrice.text = context.resources.getString(R.string.rupee_symbol) + item.base_price?.value!!

        // Starts from the retail price and applies the discount rule: flat_off 200 on 1000 gives
        // 800, percent_off 10 on 1000 gives 1000 × 90 / 100.0 = 900; any other type, or no
        // discount_info, leaves the retail price.
        var price = item.retail_price?.value!!.toDouble()
        item.discount_info?.let {
            if(it.type.equals("flat_off")){
                var temp = price
                temp = it.value.toDouble()
                price -= temp
            }
            else if(it.type.equals("percent_off")){
                var temp = price
                temp *= (100 - it.value) / 100.0
                price = temp
            }
        }

        // The percentage compares base price with the reduced price, not the retail price; the
        // shown price is truncated by toInt, so 899.5 displays as 899.
        val discount = ShoppingUtil().discountPercentage(item.base_price!!.value.toDouble(), price)
        holder.retailPrice.text = context.resources.getString(R.string.rupee_symbol) + price.toInt()

        holder.discount.text = "($discount% off)"

        // Only a result that formats exactly as 0 hides the label and base price; INVISIBLE keeps
        // their space so the card keeps its size.
        if(holder.discount.text == "(0% off)"){
            holder.discount.visibility = View.INVISIBLE
            holder.basePrice.visibility = View.INVISIBLE
        }
        else {
            holder.discount.visibility = View.VISIBLE
            holder.basePrice.visibility = View.VISIBLE
        }

        Glide.with(context)
            .load(item.featured_image?.src)
            .signature(ObjectKey({ 68 }))
            .into(holder.productIv)

        holder.itemView.setOnClickListener {
            listener.onProductSelect(
                item
            )
        }



        // A null map draws every heart as an outline; otherwise an id present in the map means a
        // filled heart.
        if (wishListMap != null) {
            if (wishListMap!!.containsKey(item.id)){
                holder.imageViewLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_filled))
            }
            else {
                holder.imageViewLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_border))
                holder.imageViewLike.drawable.setTint(ContextCompat.getColor(context, R.color.black))
            }
        }
        else {
            holder.imageViewLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_border))
            holder.imageViewLike.drawable.setTint(ContextCompat.getColor(context, R.color.black))
        }


        // Influencer mode replaces the heart with a pin: disabled by default, enabled only where
        // pinnedCatalogId equals the item id, which two nulls also satisfy.
        if(isInfluencer){
            holder.imageViewLike.setPadding(0,0,0,0)
            holder.imageViewLike.backgroundTintList = ContextCompat.getColorStateList(context, android.R.color.transparent)
            holder.imageViewLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pin_disabled))
            if(pinnedCatalogId == item.id){
                holder.imageViewLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pin_enabled))
            }
        }


        // The listener runs before the map changes, so it sees the pre-tap state; with a null map
        // only the listener and the refresh run, and adding an id requires it to be non-null.
        holder.imageViewLike.setOnClickListener {
            listener.onWishListClicked(item , holder)

            if(wishListMap != null){
                if (wishListMap!!.containsKey(item.id)) {
                    wishListMap!!.remove(item.id)
                }
                else {
                    wishListMap!!.put(item.id!!, true)
                }
            }

            // Rebinds all rows, not just this one, so every icon is redrawn from the updated map.
            notifyDataSetChanged()
        }


        // Padding values pass through ValueInDP.convertPXtoDp; a one-item list takes the
        // position-0 branch, giving 24 on the left and 12 on the right.
        if(position == 0){
            holder.itemView.setPadding(ValueInDP.convertPXtoDp(context,24f), 0, ValueInDP.convertPXtoDp(context,12f), 0)
        }
        else if(position == dataSet.size - 1){
            holder.itemView.setPadding(ValueInDP.convertPXtoDp(context,12f), 0, ValueInDP.convertPXtoDp(context,24f), 0)
        }
        else {
            holder.itemView.setPadding(ValueInDP.convertPXtoDp(context,12f), 0, ValueInDP.convertPXtoDp(context,12f), 0)
        }

    }

    override fun getItemCount(): Int {
        return dataSet.size
    }


    /**
     * onWishListClicked also receives the holder so the caller can reach this row's views; it
     * fires in influencer mode too, where the icon shows a pin.
     */
    interface OnProductSelectedListener {
        fun onProductSelect(item: GetCatalogByIdsResponse.Payload)
        fun onWishListClicked(item: GetCatalogByIdsResponse.Payload, holder: MyViewHolder)
    }

}
