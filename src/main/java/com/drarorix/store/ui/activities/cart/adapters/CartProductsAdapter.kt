/*
 * Binds each cart item to a row showing its brand, name, chosen variant, quantity, struck-through
 * base price and discounted cost, plus a coupon tag when the single coupon passed in covers the
 * item. onBindViewHolder fills a row from dataSet and computes the per-unit discount from the
 * item's discount info. It wires the quantity, variant and row taps to OnOptionsSelectedListener,
 * which receives the item itself rather than its position. checkIfVariantOutOfStock runs last on
 * every bind, so its dimming and hidden controls override what was set before. The adapter never
 * changes dataSet itself.
 */
package com.drarorix.store.ui.activities.cart.adapters

import android.content.Context
import android.graphics.Paint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.drarorix.store.R
import com.drarorix.store.model.GetCartResponse
import com.drarorix.store.util.ShoppingUtil
import com.makeramen.roundedimageview.RoundedImageView
import java.text.DecimalFormat

/**
 * couponsResponse is the cart-level coupon, or null when none applies, and is read on every bind
 * to decide that row's coupon tag.
 */
class CartProductsAdapter(
    val context: Context,
    val dataSet: ArrayList<GetCartResponse.Item>,
    val listener: OnOptionsSelectedListener,
    val couponsResponse : GetCartResponse.Coupon?
) : RecyclerView.Adapter<CartProductsAdapter.MyViewHolder>() {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productIv: RoundedImageView = itemView.findViewById(R.id.product_image_iv)
        val brandTv: TextView = itemView.findViewById(R.id.brand_tv)
        val productTv: TextView = itemView.findViewById(R.id.product_name_tv)
        val costTv: TextView = itemView.findViewById(R.id.cost_tv)
        val mrpTv: TextView = itemView.findViewById(R.id.mrp_tv)
        val discountTv: TextView = itemView.findViewById(R.id.discount_tv)
        val variantTypeTv: TextView = itemView.findViewById(R.id.variant_type_tv)
        val quantityTv: TextView = itemView.findViewById(R.id.quantity_tv)
        val addBtn: ImageView = itemView.findViewById(R.id.add_btn)
        val minusBtn: ImageView = itemView.findViewById(R.id.minus_btn)
        val variantTv: TextView = itemView.findViewById(R.id.variant_tv)
        val sizeLayout: LinearLayout = itemView.findViewById(R.id.size_layout)
        val parentLayout: LinearLayout = itemView.findViewById(R.id.quantity_layout)
        val arrowVariant: AppCompatImageView = itemView.findViewById(R.id.arrow)
        val outOfStockTv: TextView = itemView.findViewById(R.id.out_of_stock_tv)
        val individualItemCouponAppliedLayout: ConstraintLayout = itemView.findViewById(R.id.individual_coupon_layout)
        val brandCouponApplied: TextView = itemView.findViewById(R.id.coupon_applied_name_tv)
        val codAvailabilityCheck: LinearLayout = itemView.findViewById(R.id.ll_cod_availibility)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_bag_product, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Returning the position as the view type gives every row its own type, so RecyclerView reuses
     * a holder only for the same position and views hidden or dimmed by one item's bind are not
     * carried to another item.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemCount(): Int = dataSet.size


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val items = dataSet[position]
        Log.d("dataset", items.toString())
        if(items.brand_info.is_cod_available){
            holder.codAvailabilityCheck.visibility =View.GONE
        }

        // A brand coupon tags only items whose brand_id is in applicable_on.ids, while any other
        // applicable_on name tags every row. Codes longer than 10 characters are cut to their
        // first 8 plus "...", so a 12-character code is shortened but a 10-character code shows
        // whole.
        if(couponsResponse!=null) {
            if(couponsResponse.applicable_on.name == "brand") {
                if(couponsResponse.applicable_on.ids.contains(items.brand_id)){
                    if(couponsResponse.code.length > 10){
                        holder.brandCouponApplied.text = couponsResponse.code.substring(0, 8)+"..."
                    }
                    else{
                        holder.brandCouponApplied.text = couponsResponse.code
                    }
                    holder.individualItemCouponAppliedLayout.visibility = View.VISIBLE
                }else{
                    holder.individualItemCouponAppliedLayout.visibility = View.GONE
                }
            }else{
                if(couponsResponse.code.length > 10){
                    holder.brandCouponApplied.text = couponsResponse.code.substring(0, 8)+"..."
                }
                else{
                    holder.brandCouponApplied.text = couponsResponse.code
                }
                holder.individualItemCouponAppliedLayout.visibility = View.VISIBLE
            }

        }else{
            holder.individualItemCouponAppliedLayout.visibility = View.GONE
        }
        holder.productTv.text = items.catalog_info.name
        // The struck-through MRP covers the whole line: the base value is truncated to an integer
        // and multiplied by quantity, e.g. base 499 with quantity 3 gives ₹1,497.
        holder.mrpTv.text =
            context.resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(
                items.base_price.value.toInt() * items.quantity
            ).toString()
        holder.brandTv.text = items.brand_info.name
        holder.mrpTv.paintFlags = holder.mrpTv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        // Single-digit quantities are shown with a leading zero
        if (items.quantity % 10 == items.quantity)
            // The remainder equals the quantity only from 0 to 9, so 7 shows as "07" while 12
            // (remainder 2) shows as "12".
            holder.quantityTv.text = "0${items.quantity}"
        else
            holder.quantityTv.text = items.quantity.toString()
        holder.variantTypeTv.text = items.catalog_info.variant_type.capitalize() + ":"
        val discountInfo = items.discount_info
        // discount is per unit. flat_off takes the value as is, and percent_off takes that
        // percentage of the retail price capped at max_value, e.g. 20 percent of 1,500 gives 300,
        // cut to 250 when max_value is 250. A null discount info or an unknown type leaves 0.
        var discount = 0
        if (discountInfo != null) {
            if (discountInfo.type == "flat_off") {
                discount = discountInfo.value.toInt()
            } else if (discountInfo.type == "percent_off") {
                discount = ((discountInfo.value / 100) * items.retail_price.value).toInt()
                if (discount > discountInfo.max_value) {
                    discount = discountInfo.max_value
                }
            }

        }
        // This computed per-unit price feeds the percentage label, which is measured against the
        // base price, and the default line cost, which multiplies its integer part by quantity.
        val discountedPrice = (items.retail_price.value - discount)
        holder.discountTv.text =
            "(" + ShoppingUtil().discountPercentage(items.base_price.value, discountedPrice) + "% off)"
        holder.costTv.text =
            "₹" + DecimalFormat("#,##,##,##0").format(discountedPrice.toInt() * items.quantity)
        // When the response carries discounted_price, it replaces the computed cost text, still
        // multiplied by quantity, but the percentage label keeps using the computed price.
        if (items.discounted_price != null) {
            holder.costTv.text =
                "₹ " + DecimalFormat("#,##,##,##0").format(
                    items.discounted_price.value.toInt() * items.quantity
                )
        }
        // MRP and percentage show only when the label text is exactly "(0% off)" not matched, so a
        // change to the label format above must be mirrored here.
        if (holder.discountTv.text == "(0% off)") {
            holder.discountTv.visibility = View.GONE
            holder.mrpTv.visibility = View.GONE
        }else{
            holder.discountTv.visibility = View.VISIBLE
            holder.mrpTv.visibility = View.VISIBLE
        }
        holder.parentLayout.setOnClickListener {
            listener.onProductSelected(items)
        }
        holder.sizeLayout.setOnClickListener {
            listener.onSelectSizeSelected(items)
        }
        // Takes the attribute of the first variant whose id equals the item's variant_id. If none
        // matches, the text keeps whatever the layout or an earlier bind set.
        for (variant in items.catalog_info.variants) {
            if (variant.id == items.variant_id) {
                holder.variantTv.text = variant.attribute
                break
            }
        }
        Glide.with(context)
            .load(items.catalog_info.featured_image.src)
            .signature(ObjectKey { 68 })
            .into(holder.productIv)
        holder.addBtn.setOnClickListener {
            listener.onIncreaseQuantity(items, holder.minusBtn)
        }
        holder.minusBtn.setOnClickListener {

            listener.onDecreaseQuantity(items, holder.minusBtn)
        }
        // At quantity 1 or less, the minus button shows a black-tinted delete icon instead of its
        // layout image.
        if (items.quantity <= 1) {
            holder.minusBtn.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_delete
                )
            )
            holder.minusBtn.imageTintList = ContextCompat.getColorStateList(context, R.color.black)
        }

        checkIfVariantOutOfStock(items, holder)

    }

    /**
     * Looks for the item's own variant having inventory info and fewer than 1 unit. On a match it
     * fades the row content to 40% opacity, disables and hides the add button, hides the quantity
     * and shows the out-of-stock label. A variant without inventory info counts as in stock, and
     * any exception is printed and swallowed so the bind still completes.
     */
    private fun checkIfVariantOutOfStock(items: GetCartResponse.Item, holder: MyViewHolder) {
        try {
            for (variant in items.catalog_info.variants) {
                if (variant.inventory_info != null) {
                    if (variant.id == items.variant_id && variant.inventory_info!!.unit_in_stock < 1) {
                        holder.productIv.setAlpha(0.4f)
                        holder.productTv.setAlpha(0.4f)
                        holder.brandTv.setAlpha(0.4f)
                        holder.costTv.setAlpha(0.4f)
                        holder.discountTv.setAlpha(0.4f)
                        holder.mrpTv.setAlpha(0.4f)
                        holder.quantityTv.setAlpha(0.4f)
                        holder.addBtn.setAlpha(0.4f)
                        holder.addBtn.setEnabled(false)
                        holder.outOfStockTv.visibility = View.VISIBLE
                        holder.quantityTv.visibility = View.GONE
                        holder.addBtn.visibility = View.GONE
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    interface OnOptionsSelectedListener {
        fun onDecreaseQuantity(item: GetCartResponse.Item, minusBtn: ImageView)
        fun onIncreaseQuantity(item: GetCartResponse.Item, addBtn: ImageView)
        fun onProductSelected(item: GetCartResponse.Item)
        fun onSelectSizeSelected(item: GetCartResponse.Item)

    }
}
