/*
 * Binds catalog products into cards that alternate between left and right alignment, showing
 * image, brand, name, a struck-through base price, a discount label and the final price, with
 * stock status dimming the card. Taps on the share icon, the delete icon and the whole card go to
 * OnProductInteractionListener; share and delete also pass the holder and the bind-time position.
 * Layout depends on position parity, so after a delete every row is rebound to keep the
 * alternation and positions in step. dataSet is a public var that the adapter reads but never
 * changes itself.
 */
package com.drarorix.store.ui.activities.product

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.drarorix.store.R
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.util.ShoppingUtil
import com.drarorix.store.util.ValueInDP
import com.makeramen.roundedimageview.RoundedImageView
import java.text.DecimalFormat

class AddedProductsAdapter(val context: Context, var dataSet: ArrayList<GetCatalogByIdsResponse.Payload>,  val listener: OnProductInteractionListener
    ) :
    RecyclerView.Adapter<AddedProductsAdapter.AddedProductsViewHolder>() {

    interface OnProductInteractionListener {
        fun shareButtonClicked(
            selectedProduct: GetCatalogByIdsResponse.Payload,
            holder: AddedProductsViewHolder,
            position: Int
        )

        fun deleteIconClicked(
            selectedProduct: GetCatalogByIdsResponse.Payload, holder: AddedProductsViewHolder, position: Int
        )
        fun onProductSelected(selectedProduct: GetCatalogByIdsResponse.Payload)
    }

    class AddedProductsViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        val productIv: RoundedImageView = view.findViewById(R.id.imageViewProduct)
        val brandTv: TextView = view.findViewById(R.id.textViewBrand)
        val brandTvLeft: TextView = view.findViewById(R.id.textViewBrandLeft)
        val productTv: TextView = view.findViewById(R.id.textViewProductName)
        val costTv: TextView = view.findViewById(R.id.textViewPrice)
        val textViewPriceReal: TextView = view.findViewById(R.id.realPrice_SP_TV)
        val textViewDiscount: TextView = view.findViewById(R.id.discount_SP_TV)
        val imageViewLike : ImageView = view.findViewById(R.id.imageViewLike)
        val constrainLayout : ConstraintLayout = view.findViewById(R.id.selectedProductBSLayout)
        val relativeLayoutProductDetail : RelativeLayout = view.findViewById(R.id.clProductDetail)

        val iv_copy_coll = view.findViewById<ImageView>(R.id.iv_copy_coll)
        val iv_delete = view.findViewById<ImageView>(R.id.iv_delete)
        val link_copied_layout = view.findViewById<ConstraintLayout>(R.id.link_copied_layout)
       val tvOutOfStock = view.findViewById<TextView>(R.id.tv_out_of_stock)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddedProductsViewHolder {
        context.also {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_featured_product, parent, false)
            return AddedProductsViewHolder(itemView)
        }
    }

    override fun onBindViewHolder(holder: AddedProductsViewHolder, position: Int) {
        val selectedProduct = dataSet[position]

        // Brand Tv(Left and Right)
        holder.brandTv.text = selectedProduct.brand_info.name
        holder.brandTvLeft.text = selectedProduct.brand_info.name

        // Product Name
        holder.productTv.text = selectedProduct.name

        // Toggle brand name's visibility and the product detail's alignment and background

        if(position%2==0){
            holder.brandTv.visibility = View.GONE
            holder.brandTvLeft.visibility = View.VISIBLE

            // Even rows, e.g. position 0, pin the detail box's start to the left brand label and
            // drop its end constraint. Cloning the current constraints first keeps all the other
            // constraints as they are laid out.
            val constraintSet = ConstraintSet()
            constraintSet.clone(holder.constrainLayout)
            constraintSet.connect(R.id.clProductDetail, ConstraintSet.START, R.id.textViewBrandLeft, ConstraintSet.START, 0)
            constraintSet.clear(R.id.clProductDetail, ConstraintSet.END)
            constraintSet.applyTo(holder.constrainLayout)

            holder.relativeLayoutProductDetail.setBackgroundResource(R.drawable.rectangle_left_sharp_curved)

        }
        else{
            holder.brandTvLeft.visibility = View.GONE
            holder.brandTv.visibility = View.VISIBLE

            // Odd rows mirror this by pinning the end to the right brand label and clearing the
            // start, so a recycled holder never keeps both sides from its previous row.
            val constraintSet = ConstraintSet()
            constraintSet.clone(holder.constrainLayout)
            constraintSet.connect(R.id.clProductDetail, ConstraintSet.END, R.id.textViewBrand, ConstraintSet.END, 0)
            constraintSet.clear(R.id.clProductDetail, ConstraintSet.START)
            constraintSet.applyTo(holder.constrainLayout)

            holder.relativeLayoutProductDetail.setBackgroundResource(R.drawable.rectangle_sharp_right_curved)

        }

        // Fetching and setting Image
        if(selectedProduct.featured_image.src.length>0){
                Glide.with(context).load(selectedProduct.featured_image.src).signature(
                ObjectKey({ 68 }))
                .into(holder.productIv)
        }
        else{
            // Products whose featured image src is empty show the brand logo instead.
            Glide.with(context).load(selectedProduct.brand_info.logo.src).into(holder.productIv)
        }

        // Setting Padding
        if(position%2==0)
            // The outer edge gets the wider padding: even rows get 20 on the left and 12 on the
            // right, and odd rows the reverse, each converted through ValueInDP.
            holder.itemView.setPadding(ValueInDP.convertPXtoDp(context, 20F), 0, ValueInDP.convertPXtoDp(context, 12F),0)
        else
            holder.itemView.setPadding(ValueInDP.convertPXtoDp(context, 12F), 0, ValueInDP.convertPXtoDp(context, 20F),0)

        // Truncate long product names
        if(selectedProduct.name.length>28)
            // This replaces the full name set earlier. A 30-character name becomes its first 28
            // characters plus three dots, while a name of exactly 28 characters stays whole.
            holder.productTv.text = selectedProduct.name.substring(0,28) + "..."

        holder.textViewPriceReal.setText("${context.resources.getString(R.string.rupee_symbol)}" + DecimalFormat("#,##,##,##0").format(selectedProduct.base_price.value))
        // OR-ing in the strike-through flag keeps the view's other paint flags.
        holder.textViewPriceReal.setPaintFlags(holder.textViewPriceReal.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)

        // discountAmount is what the retail price is reduced by. A flat_off discount uses its
        // value directly. A percent_off discount takes that share of the retail price, truncates
        // it to an Int and caps it at max_value; e.g. 20 percent of 1000 is 200, cut to 150 if
        // max_value is 150. Any other type, or a null discount_info, gives 0.
        var discountAmount: Int
        val shoppingUtil = ShoppingUtil()
        if(selectedProduct.discount_info!=null)
        {
            if(selectedProduct.discount_info.type == "flat_off")
                discountAmount = selectedProduct.discount_info.value
            else if(selectedProduct.discount_info.type == "percent_off")
            {
                discountAmount = ((selectedProduct.discount_info.value/100.0)*selectedProduct.retail_price.value).toInt()
                if(discountAmount>selectedProduct.discount_info.max_value)
                    discountAmount = selectedProduct.discount_info.max_value
            }
            else
                discountAmount = 0
        }
        else
            discountAmount = 0
        // The final price is computed from retail_price, but the percentage label compares it with
        // base_price, the struck-through figure; e.g. a base of 1200 and a final of 850 are passed
        // to discountPercentage.
        val finalprice_after_disc = selectedProduct.retail_price.value-discountAmount
        val discount = "(" + shoppingUtil.discountPercentage(selectedProduct.base_price.value.toDouble(), finalprice_after_disc.toDouble()) + "% off)"
        holder.textViewDiscount.setText(discount)
        // The check matches the exact label text, so the label and the struck-through price are
        // hidden only when discountPercentage renders as 0. INVISIBLE rather than GONE keeps their
        // space, so the card height stays the same.
        if(holder.textViewDiscount.text.equals("(0% off)"))
        {
            holder.textViewDiscount.visibility = View.INVISIBLE
            holder.textViewPriceReal.visibility = View.INVISIBLE

        } else {
            holder.textViewDiscount.visibility = View.VISIBLE
            holder.textViewPriceReal.visibility = View.VISIBLE
        }
        // The final price uses a literal rupee sign, while the base price reads the rupee_symbol
        // string resource.
        holder.costTv.text = "₹" + DecimalFormat("#,##,##,##0").format(finalprice_after_disc)



        // Each stock branch sets every alpha and visibility it touches, because a recycled holder
        // would otherwise keep the dimming of an out-of-stock row. out_of_stock fades the content
        // to 0.2 and hides the share icon, while low_in_stock and any other status restore full
        // opacity in the same way.
        if(selectedProduct.inventory_status.equals("out_of_stock"))
        {
            holder.tvOutOfStock.visibility = View.VISIBLE
            holder.brandTv.alpha = 0.2f
            holder.productIv.alpha = 0.2f
            holder.brandTvLeft.alpha = 0.2f
            holder.brandTv.alpha = 0.2f
            holder.productTv.alpha = 0.2f
            holder.costTv.alpha = 0.2f
            holder.textViewPriceReal.alpha = 0.2f
            holder.textViewDiscount.alpha = 0.2f
            holder.iv_copy_coll.alpha = 0.0f
            holder.iv_copy_coll.visibility = View.GONE

        }
        else if(selectedProduct.inventory_status.equals("low_in_stock"))
        {
            holder.tvOutOfStock.visibility = View.GONE
            holder.brandTv.alpha = 1.0f
            holder.productIv.alpha = 1.0f
            holder.brandTvLeft.alpha = 1.0f
            holder.brandTv.alpha = 1.0f
            holder.productTv.alpha = 1.0f
            holder.costTv.alpha = 1.0f
            holder.textViewPriceReal.alpha = 1.0f
            holder.textViewDiscount.alpha = 1.0f
            holder.iv_copy_coll.alpha = 1.0f
            holder.iv_copy_coll.visibility = View.VISIBLE

        }

        else {
            holder.tvOutOfStock.visibility = View.GONE
            holder.brandTv.alpha = 1.0f
            holder.productIv.alpha = 1.0f
            holder.brandTvLeft.alpha = 1.0f
            holder.brandTv.alpha = 1.0f
            holder.productTv.alpha = 1.0f
            holder.costTv.alpha = 1.0f
            holder.textViewPriceReal.alpha = 1.0f
            holder.textViewDiscount.alpha = 1.0f
            holder.iv_copy_coll.alpha = 1.0f
            holder.iv_copy_coll.visibility = View.VISIBLE

        }

        // The listeners capture the position at bind time, which stays accurate only until the
        // list changes without a rebind.
        holder.iv_copy_coll.setOnClickListener {
            listener.shareButtonClicked(selectedProduct, holder, position)
        }

        // The listener runs first so that any change it makes to dataSet is picked up by
        // notifyDataSetChanged. That call rebinds every row, refreshing the parity layout and the
        // captured positions.
        holder.iv_delete.setOnClickListener {
            listener.deleteIconClicked(selectedProduct, holder, position)
            notifyDataSetChanged()
        }

        holder.itemView.setOnClickListener {
            listener.onProductSelected(selectedProduct)
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }
}
