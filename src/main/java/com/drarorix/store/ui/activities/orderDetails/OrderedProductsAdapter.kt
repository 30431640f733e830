/*
 * Lists the items of an order, each with its product name, the order's brand name, a
 * struck-through base price, a selling price and a discount percentage, and opens product details
 * on tap. onBindViewHolder works out the selling price by taking a discount from the retail price,
 * using each item's discount_info. It then passes the base price and selling price to ShoppingUtil
 * to build the percentage text. When showProductInformation is false, the detail layout is hidden
 * on each bind.
 */
package com.drarorix.store.ui.activities.orderDetails

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.order.GetOrderListResponse
import com.drarorix.store.model.order.OrderItem
import com.drarorix.store.ui.activities.productDetails.ProductDetailsActivity
import com.drarorix.store.util.ShoppingUtil
import com.makeramen.roundedimageview.RoundedImageView

import java.util.ArrayList

class OrderedProductsAdapter(
        val context: Context,
        val dataSet: ArrayList<OrderItem>,
        val brand_info: GetOrderListResponse.BrandInfo,
) : RecyclerView.Adapter<OrderedProductsAdapter.MyViewHolder>() {

    var selectedIndex: Int = 0

    /**
     * Read on every bind, so rows already on screen change only when they are rebound.
     */
    var showProductInformation = true


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {



        val imageViewProduct: RoundedImageView = itemView.findViewById(R.id.imageViewProduct)
        val textViewProductName: TextView = itemView.findViewById(R.id.textViewProductName)
        val textViewBrand: TextView = itemView.findViewById(R.id.textViewBrand)
        val retailPrice: TextView = itemView.findViewById(R.id.textViewPrice)
        val basePrice: TextView = itemView.findViewById(R.id.realPrice_SP_TV)
        val discount: TextView = itemView.findViewById(R.id.discount_SP_TV)
        val wishListImg: ImageView = itemView.findViewById(R.id.imageViewLike)

        val relativeLayout: RelativeLayout = itemView.findViewById(R.id.clProductDetail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_express_checkout_prod, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val itemsModel = dataSet[position]
        // The detail layout is made visible before anything else. A recycled holder may have been
        // hidden by the showProductInformation check at the end of an earlier bind.
        holder.wishListImg.visibility = View.GONE
        holder.relativeLayout.visibility = View.VISIBLE
        holder.textViewProductName.text = itemsModel.items.catalog_info.name
        holder.textViewBrand.text = brand_info.name

        // Joins the rupee symbol resource with the base price. OR-ing in the strike-through flag
        // keeps any paint flags already set.
        holder.basePrice.text = context.resources.getString(R.string.rupee_symbol) +itemsModel.items.base_price.value
        holder.basePrice.paintFlags = holder.basePrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        Glide.with(context).load( itemsModel.items.catalog_info.featured_image?.src).into(holder.imageViewProduct)

        // Flat discounts apply as-is; percent discounts are capped at max_value
       var discount_value = 0
        if (itemsModel.items.discount_info != null) {
            if (itemsModel.items.discount_info.type == "flat_off")
                discount_value = itemsModel.items.discount_info.value
            else if (itemsModel.items.discount_info.type == "percent_off") {
                // Example: with a value of 20 and a retail price of 1500, this gives 300, which a
                // max_value of 250 caps at 250. toInt drops any fraction. A type other than the
                // two shown leaves the discount at 0.
                discount_value =
                        ((itemsModel.items.discount_info.value / 100.0) * itemsModel.items.retail_price.value).toInt()
                if (discount_value > itemsModel.items.discount_info.max_value) discount_value =
                        itemsModel.items.discount_info.max_value
            }
        }


        // With the example above, 1500 - 250 gives a selling price of 1250.
        val sellingPrice = itemsModel.items.retail_price.value - discount_value

        holder.discount.text = "(" + ShoppingUtil().discountPercentage(itemsModel.items.base_price.value.toDouble(), sellingPrice.toDouble()) + "% off)"
        holder.retailPrice.text = "₹" + sellingPrice

        // Compares the displayed text, so both labels are hidden only when ShoppingUtil's result
        // formats to exactly "(0% off)". INVISIBLE keeps the labels' space in the layout.
        if(holder.discount.text == "(0% off)") {
            holder.discount.visibility = View.INVISIBLE
            holder.basePrice.visibility = View.INVISIBLE
        } else {
            holder.discount.visibility = View.VISIBLE
            holder.basePrice.visibility = View.VISIBLE
        }

        holder.itemView.setOnClickListener {
            val intent = Intent(context, ProductDetailsActivity::class.java)
            // The brand id comes from each item's own brand_info, while the brand name shown comes
            // from the adapter's brand_info.
            intent.putExtra("id", itemsModel.items.catalog_id)
            intent.putExtra("brandId", itemsModel.brand_info.id)
            context.startActivity(intent)
        }


        // Only hides the layout. Its visibility is restored near the top of the next bind.
        if (!showProductInformation) {
            holder.relativeLayout.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }
}
