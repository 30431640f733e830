/*
 * Binds a list of catalog products into item_product rows of a RecyclerView, showing name, brand,
 * a struck-through base price, the computed selling price with its discount, stock badges and a
 * Glide-loaded image. Rows alternate padding, brand label side and detail-panel background by even
 * or odd position. The copy flag picks the mode: with copy equal to 1 each row gets a button that
 * puts a product link on the clipboard, otherwise a heart icon reflects membership in wishListMap.
 * Heart and row taps go to an OnProductSelectedListener, and heart taps also toggle wishListMap
 * and rebind every row.
 */
package com.drarorix.store.ui.activities.categoryLevel3.adapters

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.drarorix.store.R
import com.drarorix.store.model.GetCatalogByIdsResponse
import com.drarorix.store.model.GetWishListV2Response
import com.drarorix.store.util.ShoppingUtil
import com.drarorix.store.util.ValueInDP
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap

/**
 * wishListMap is keyed by product id and is changed in place by heart taps, so the caller's map
 * sees those changes; copy equal to 1 switches rows to copy-link mode, and a status of "draft"
 * hides the copy button in that mode.
 */
class GetCatalogByIdAdapter(
    val context: Context,
    var dataSet: ArrayList<GetCatalogByIdsResponse.Payload>,
    val listener: OnProductSelectedListener,
    var wishListMap: HashMap<String, GetWishListV2Response.Payload>? = null,
    val copy: Int,
    val status: String? = "",
    val userId: String,
) :
    RecyclerView.Adapter<GetCatalogByIdAdapter.MyViewHolder>() {

    /**
     * Ids equal the position, so an id follows the slot in the list rather than the product shown
     * in it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a recycled holder is only handed back to the same
     * position and onCreateViewHolder runs once per distinct position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_product, parent, false
        )
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: GetCatalogByIdAdapter.MyViewHolder, position: Int) {
        val item: GetCatalogByIdsResponse.Payload = dataSet.get(position)
        holder.brandTv.text = item.brand_info.name
        holder.brandTvLeft.text = item.brand_info.name
        holder.productTv.text = item.name
        // Names longer than 28 characters are cut to their first 28 plus "...", so a 30-character
        // name shows as 31 characters.
        if (item.name.length > 28) {
            holder.productTv.text = item.name.substring(0, 28) + "..."
        }
        var baseRupeeSymbol : String = context.resources.getString(R.string.rupee_symbol)
        holder.textViewPriceReal.text = baseRupeeSymbol + item.base_price.value
        // OR-ing the strike-through flag keeps whatever paint flags the view already has.
        holder.textViewPriceReal.setPaintFlags(holder.textViewPriceReal.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)


        // Every branch sets every badge, alpha and copy-icon visibility, so a rebind after the
        // stock status changes leaves no dimming or badge from the previous binding.
        if (item.inventory_status.equals("out_of_stock")) {
            holder.tvLowInStock.visibility = View.GONE
            holder.tvOutOfStock.visibility = View.VISIBLE
            holder!!.brandTv!!.alpha = 0.2f
            holder!!.productIv!!.alpha = 0.2f
            holder!!.brandTvLeft!!.alpha = 0.2f
            holder!!.brandTv!!.alpha = 0.2f
            holder!!.productTv!!.alpha = 0.2f
            holder!!.costTv!!.alpha = 0.2f
            holder!!.textViewPriceReal.alpha = 0.2f
            holder!!.textViewDiscount.alpha = 0.2f
            holder!!.iv_copy_coll.alpha = 0f
            // The copy icon is hidden in all three branches; in copy mode it is made visible again
            // further down whatever the stock status.
            holder!!.iv_copy_coll.visibility = View.GONE
        } else if (item.inventory_status.equals("low_in_stock")) {
            holder.tvLowInStock.visibility = View.VISIBLE
            holder.tvOutOfStock.visibility = View.GONE
            holder.brandTv!!.alpha = 1f
            holder.productIv!!.alpha = 1f
            holder.brandTvLeft!!.alpha = 1f
            holder.brandTv!!.alpha = 1f
            holder.productTv!!.alpha = 1f
            holder.costTv!!.alpha = 1f
            holder.textViewPriceReal.alpha = 1f
            holder.textViewDiscount.alpha = 1f
            holder.iv_copy_coll.alpha = 1f
            holder.iv_copy_coll.visibility = View.GONE
        } else {
            holder.tvLowInStock.visibility = View.GONE
            holder.tvOutOfStock.visibility = View.GONE
            holder.brandTv.alpha = 1f
            holder.productIv.alpha = 1f
            holder.brandTvLeft.alpha = 1f
            holder.brandTv.alpha = 1f
            holder.productTv.alpha = 1f
            holder.costTv.alpha = 1f
            holder.textViewPriceReal.alpha = 1f
            holder.textViewDiscount.alpha = 1f
            holder.iv_copy_coll.alpha = 1f
            holder.iv_copy_coll.visibility = View.GONE
        }




        // flat_off subtracts its value directly; percent_off takes that percent of the retail
        // price, truncated and capped, e.g. 10 percent of 500 gives 50, and with max_value 40 the
        // discount becomes 40, leaving a price of 460. Any other type, or no discount_info, leaves
        // the discount at 0.
        var discount = 0
        if (item.discount_info != null) {
            if (item.discount_info.type.equals("flat_off")) {
                discount = item.discount_info.value
            } else if (item.discount_info.type.equals("percent_off")) {
                discount = (item.discount_info.value / 100.0 * item.retail_price.value).toInt()
                if (discount > item.discount_info.max_value) {
                    discount = item.discount_info.max_value
                }
            }
        }
        val price = item.retail_price.value - discount


        // The shown percentage compares the base price with the discounted selling price, not with
        // the retail price.
        val discountText =
            "(" + ShoppingUtil().discountPercentage(item.base_price.value.toDouble(), price.toDouble()) + "% off)"
        holder.textViewDiscount.text = discountText

        // The check matches the produced text exactly; INVISIBLE rather than GONE keeps the space
        // of the hidden labels so the row layout does not shift.
        if (holder.textViewDiscount.text.equals("(0% off)")) {
            holder.textViewDiscount.visibility = View.INVISIBLE
            holder.textViewPriceReal.visibility = View.INVISIBLE
        } else {
            holder.textViewDiscount.visibility = View.VISIBLE
            holder.textViewPriceReal.visibility = View.VISIBLE
        }

        val costRupeeSymbol = "\u20B9"
        // The selling price is an Int, so no decimals are shown.
        holder.costTv.text = "$costRupeeSymbol". plus(price)



        // Even positions get 20 on the left and 12 on the right and show the left brand label; odd
        // positions mirror this, each value passed through ValueInDP first.
        if (position % 2 == 0) {
            holder.itemView.setPadding(
                ValueInDP.convertPXtoDp(context, 20f),
                0,
                ValueInDP.convertPXtoDp(context, 12f),
                0
            )
            holder.brandTv.visibility = View.GONE
            holder.brandTvLeft.visibility = View.VISIBLE

            // The constraint set is cloned from the current layout, the detail panel's start is
            // tied to the visible brand label's start and its end constraint is cleared, then
            // applied back; both branches redo this because a reused holder may carry the other
            // side's anchor.
            val set = ConstraintSet()
            set.clone(holder.constrainLayout)
            set.connect(R.id.clProductDetail, ConstraintSet.START, R.id.textViewBrandLeft, ConstraintSet.START, 0)
            set.clear(
                R.id.clProductDetail,
                ConstraintSet.END
            )
            set.applyTo(holder.constrainLayout)

            holder.relativeLayoutProductDetail.setBackgroundResource(R.drawable.rectangle_left_sharp_curved)
        } else {
            holder.itemView.setPadding(
                ValueInDP.convertPXtoDp(context, 12f),
                0,
                ValueInDP.convertPXtoDp(context, 20f),
                0
            )
            holder.brandTvLeft.visibility = View.GONE
            holder.brandTv.visibility = View.VISIBLE

            val set = ConstraintSet()
            set.clone(holder.constrainLayout)
            set.connect(R.id.clProductDetail, ConstraintSet.START, R.id.textViewBrand, ConstraintSet.START, 0)
            set.clear(
                R.id.clProductDetail,
                ConstraintSet.END
            )
            set.applyTo(holder.constrainLayout)

            holder.relativeLayoutProductDetail.setBackgroundResource(R.drawable.rectangle_sharp_right_curved)
        }

        // An empty featured image source falls back to the brand logo.
        if (item.featured_image.src.length > 0) {
            // Fixed signature object, so the cached image is reused
            Glide.with(context).load(item.featured_image.src)
                .signature(ObjectKey({ 68 }))
                .into(holder.productIv)
        } else {
            Glide.with(context).load(item.brand_info.logo.src)
                .into(holder.productIv)
        }

        if (copy == 1) {

            if (item.inventory_status.equals("low_in_stock")) {
                holder.iv_copy_coll.visibility = View.VISIBLE
            }

            holder.iv_copy_coll.visibility = View.VISIBLE
            holder.iv_copy_coll.setOnClickListener {

                holder.link_copied_layout.visibility = View.VISIBLE

                // The confirmation layout is shown at once and hidden 1000 ms later on the main
                // thread; the clipboard write below runs right away in the same click.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    holder.link_copied_layout.visibility = View.GONE
                }, 1000)

                // The link is built from the stored creator_username, the item id and the trimmed
                // name, form-encoded by URLEncoder, so "Red Shirt" becomes "Red+Shirt".
                val username = sharedPreference.getJourneyData(context, "creator_username")
                val encode = URLEncoder.encode(item.name.trim(), "UTF-8")
                val productUrl = "https://www.catalog-shop.example/$username/product/${item.id}?title=${encode}&origin=android"



                val shareForUClipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("text", productUrl)
                shareForUClipboard.setPrimaryClip(clip)
            }
            // Draft status overrides the visibility set above, so drafts never show the copy
            // button.
            if (status.equals("draft")) {
                holder.iv_copy_coll.visibility = View.GONE
            }
            // In copy mode the heart is hidden, though its click listener is still attached below.
            holder.imageViewLike.visibility = View.GONE

        } else {
            // A null map or a missing id shows the black-tinted bordered heart; only ids present
            // in the map show the filled heart.
            if (wishListMap != null) {
                if (wishListMap!!.containsKey(item.id)) {
                    holder.imageViewLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_filled))
                } else {
                    holder.imageViewLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_border))
                    holder.imageViewLike.drawable.setTint(ContextCompat.getColor(context, R.color.black))
                }
            } else {
                holder.imageViewLike.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_heart_border))
                holder.imageViewLike.drawable.setTint(ContextCompat.getColor(context, R.color.black))
            }
        }

        holder.imageViewLike.setOnClickListener {
            // The listener is called before the map is toggled, so it sees the wish-list state
            // from before this tap.
            listener.onCatalogWishListClicked(item, holder, position)
            if (wishListMap != null) {
                if (wishListMap!!.containsKey(item.id)) {
                    wishListMap!!.remove(item.id)
                } else {
                    // A new entry holds only the product id, with null as the second argument.
                    wishListMap!!.put(item.id, GetWishListV2Response.Payload(item.id, null))
                }
            }
            // All rows are rebound so every heart is redrawn from the updated map.
            notifyDataSetChanged()
        }
        holder.itemView.setOnClickListener {
            listener.onProductsSelected(item)
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * All view lookups run once when the holder is created, and onBindViewHolder only sets values
     * on these references.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val productIv: RoundedImageView = itemView.findViewById(R.id.imageViewProduct)
        val brandTv: TextView = itemView.findViewById(R.id.textViewBrand)
        val brandTvLeft: TextView = itemView.findViewById(R.id.textViewBrandLeft)

        val productTv: TextView = itemView.findViewById(R.id.textViewProductName)
        val costTv: TextView = itemView.findViewById(R.id.textViewPrice)
        val textViewPriceReal: TextView = itemView.findViewById(R.id.realPrice_SP_TV)
        val textViewDiscount: TextView = itemView.findViewById(R.id.discount_SP_TV)
        val imageViewLike: ImageView = itemView.findViewById(R.id.imageViewLike)
        val constrainLayout: ConstraintLayout = itemView.findViewById(R.id.selectedProductBSLayout)
        val relativeLayoutProductDetail: RelativeLayout = itemView.findViewById(R.id.clProductDetail)
        val link_copied_layout: ConstraintLayout = itemView.findViewById(R.id.link_copied_layout)
        val iv_copy_coll: ImageView = itemView.findViewById(R.id.iv_copy_coll)
        val tvLowInStock: TextView = itemView.findViewById(R.id.tv_low_in_stock)
        val tvOutOfStock: TextView = itemView.findViewById(R.id.tv_out_of_stock)
    }

    /**
     * Callbacks for the heart tap, with the holder and position of the tapped row, and for a tap
     * on the whole row.
     */
    interface OnProductSelectedListener {
        fun onCatalogWishListClicked(item: GetCatalogByIdsResponse.Payload, holder: MyViewHolder, position: Int)
        fun onProductsSelected(item: GetCatalogByIdsResponse.Payload)
        fun onDeleteClicked(item: GetCatalogByIdsResponse.Payload, holder: MyViewHolder, position: Int)
    }
}
