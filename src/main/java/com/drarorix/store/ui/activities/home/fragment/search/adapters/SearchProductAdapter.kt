/*
 * Shows catalog search results as product rows with a name, brand, image, struck-through base
 * price, discounted retail price and discount label. onBindViewHolder works out the discounted
 * price from the item's discount_info. It then asks ShoppingUtil for the percentage between the
 * base and discounted prices, and that percentage decides whether the base price and label appear
 * at all. Taps go to an optional ProductTagListener: a row tap reports a selection, while the add
 * icon and, in tagging mode, the select area report an add request with the holder. The caller
 * sets listener, isCalledByTagProduct and selectedCatalogLists, and the last of these drives each
 * row's enabled or disabled tick.
 */
package com.drarorix.store.ui.activities.home.fragment.search.adapters

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.drarorix.store.R
import com.drarorix.store.model.GetSearchResultResponse
import com.drarorix.store.util.ShoppingUtil
import com.makeramen.roundedimageview.RoundedImageView

import java.util.ArrayList

class SearchProductAdapter(
    val context: Context,
    val dataSet: ArrayList<GetSearchResultResponse.Catalog>
) :
    RecyclerView.Adapter<SearchProductAdapter.MyViewHolder>() {

    /**
     * While this is null, every tap is ignored through the safe calls below.
     */
    var listener: ProductTagListener? = null
    var selectedCatalogLists: ArrayList< GetSearchResultResponse.Catalog>? = null
    var isCalledByTagProduct: Boolean = false


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_search_product, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for the same
     * position and never shares holders between rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Ids equal positions, so they identify a slot in the list and not a particular product.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productTv = itemView.findViewById<TextView>(R.id.title_tv)
        val thumbnail = itemView.findViewById<RoundedImageView>(R.id.thumbnail)
        val brandTv = itemView.findViewById<TextView>(R.id.brand_tv)

        val retailTv = itemView.findViewById<TextView>(R.id.textViewRetailPrice)
        val baseTv = itemView.findViewById<TextView>(R.id.textViewBasePrice)
        val discountTv = itemView.findViewById<TextView>(R.id.textViewDiscountPercent)
        val addImageView = itemView.findViewById<ImageView>(R.id.add_product)
        val selectProduct = itemView.findViewById<ConstraintLayout>(R.id.cl_search_product)
    }

    interface ProductTagListener {
        fun onProductSelected(item: GetSearchResultResponse.Catalog)
        fun onProductSelectAddBtn(catalogId: GetSearchResultResponse.Catalog, holder: SearchProductAdapter.MyViewHolder)
    }

    override fun onBindViewHolder(holder: SearchProductAdapter.MyViewHolder, position: Int) {
        val currentProduct = dataSet[position]
        if (isCalledByTagProduct){
            holder.addImageView.visibility = View.VISIBLE
        }

        holder.productTv.text = currentProduct.name
        try {
            // Any exception while reading the brand name is swallowed and leaves brandTv with its
            // previous text.
            holder.brandTv.text = currentProduct.brand_info.name
        } catch (e: Exception) {
        }
        holder.baseTv.text = context.resources.getString(R.string.rupee_symbol) + currentProduct.base_price.value
        holder.baseTv.paintFlags = holder.baseTv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // Percentage discounts are capped at the discount's max value
        var discountAmount = 0
        // Example: flat_off with value 50 on a retail price of 500 gives 50. percent_off with
        // value 20 on a retail price of 1000 gives 200, which is cut to 150 when max_value is 150.
        // Any other type, or no discount_info, leaves 0.
        if (currentProduct.discount_info != null) {
            if (currentProduct.discount_info.type == "flat_off") {
                discountAmount = currentProduct.discount_info.value
            } else if (currentProduct.discount_info.type == "percent_off") {
                discountAmount = (currentProduct.discount_info.value/100.0 * currentProduct.retail_price.value).toInt()
                if (discountAmount > currentProduct.discount_info.max_value) discountAmount = currentProduct.discount_info.max_value
            }
        }

        // The shown price is retail minus discount, for example 1000 - 150 = 850. The percentage
        // label is also computed against this value.
        var retailPrice = currentProduct.retail_price.value - discountAmount
        holder.discountTv.text =
            "(" + ShoppingUtil().discountPercentage(
                currentProduct.base_price.value.toDouble(),
                retailPrice.toDouble()
            ) + "% off)"
        holder.retailTv.text = "₹" + ((retailPrice).toString())

        // A percentage below 1 hides the label and the struck base price. INVISIBLE keeps their
        // space, so the row layout does not shift. The else branch restores both views, because a
        // rebound holder may arrive with them hidden.
        if (ShoppingUtil().discountPercentage(
                currentProduct.base_price.value.toDouble(),
                retailPrice.toDouble()
            ) < 1
        ) {
            println("Yes it is a 0% off")
            holder.discountTv.visibility = View.INVISIBLE
            holder.baseTv.visibility = View.INVISIBLE
        }else{
            holder.discountTv.visibility = View.VISIBLE
            holder.baseTv.visibility = View.VISIBLE
        }

        val url = currentProduct.featured_image.src
        // The signature object becomes part of Glide's cache key for this load.
        Glide.with(context).load(url).signature(ObjectKey{68}).into(holder.thumbnail)


        holder.itemView.setOnClickListener {
            listener?.onProductSelected(currentProduct)
        }

        // Add icon taps are reported whether or not tagging mode is on; only the select area
        // depends on isCalledByTagProduct.
        holder.addImageView.setOnClickListener {
            if (listener != null){
                listener?.onProductSelectAddBtn(currentProduct, holder)
            }
        }
        if (isCalledByTagProduct) {
            holder.selectProduct.setOnClickListener {
                listener?.onProductSelectAddBtn(currentProduct, holder)
            }
        }
        // With a null or empty selection the icon keeps its current image. Otherwise contains,
        // using Catalog equality, picks the enabled or disabled tick.
        if (selectedCatalogLists!=null) {
            if (selectedCatalogLists!!.isNotEmpty()){
                if (selectedCatalogLists!!.contains(currentProduct)){
                    holder.addImageView.setImageResource(R.drawable.ic_tick_enabled)
                }else{
                    holder.addImageView.setImageResource(R.drawable.ic_tick_disabled)
                }
            }
        }

    }


}
