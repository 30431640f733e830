/*
 * Binds coupon payloads into RecyclerView rows that show the title, code, an optional logo and a
 * description that expands and collapses. Each row takes one of three looks. An active coupon with
 * an errorMessage is drawn as applied and shows savings computed from grandTotal. An active coupon
 * without one shows Apply and, if positive, the payload's own savings. An inactive coupon is
 * dimmed, with Apply disabled and its errorMessage in red. Tapping Apply puts the row into an
 * "Applying..." state and passes the payload to OnItemSelectedListener.
 */
package com.drarorix.store.ui.activities.cart.adapters

import android.content.Context
import android.net.Uri
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drarorix.store.R
import com.drarorix.store.model.coupons.GetCouponsResponse
import com.drarorix.store.model.coupons.ItemToBeBought

/**
 * grandTotal feeds calculateMoneySaved only for the applied-coupon message; the not-yet-applied
 * message uses the payload's savings field instead.
 */
class CouponsAdapter(
    val context: Context,
    val dataSet: ArrayList<GetCouponsResponse.Payload>,
    val listener: OnItemSelectedListener,
    val grandTotal: Int,
    val itemPriceAndBrandIdList : ArrayList<ItemToBeBought>
) : RecyclerView.Adapter<CouponsAdapter.MyViewHolder>() {

  var selectedCouponId: String? = null




  /**
   * Called once per Apply tap with the payload bound to that row at bind time.
   */
  interface OnItemSelectedListener {
    fun onApplyCoupon(item: GetCouponsResponse.Payload)
  }

  /**
   * Looks up the row's views once per inflated layout, so rebinding a recycled row reuses them
   * without further findViewById calls.
   */
  inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleTv = itemView.findViewById<TextView>(R.id.title_tv)
    val descriptionTv = itemView.findViewById<TextView>(R.id.description_tv)
    val couponCodeTv = itemView.findViewById<TextView>(R.id.coupon_code_tv)
    val applyCouponTv = itemView.findViewById<TextView>(R.id.apply_tv)
    val couponIv = itemView.findViewById<ImageView>(R.id.coupon_iv)
    val couponImageLayout = itemView.findViewById<LinearLayout>(R.id.coupon_iv_layout)
    val errorTv = itemView.findViewById<TextView>(R.id.error_tv)
    val appliedIcon = itemView.findViewById<ImageView>(R.id.applied_icon)
    val couponLayout = itemView.findViewById<ConstraintLayout>(R.id.coupon_layout)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
    val view =
        LayoutInflater.from(parent.context).inflate(R.layout.item_coupons, parent, false)

    return MyViewHolder(view)
  }
  /**
   * Rows are recycled, so the branches below set alpha, background, elevation, colours, text and
   * visibility explicitly rather than relying on layout defaults.
   */
  override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
    val data = dataSet[position]

    holder.titleTv.text = data.title
    // Descriptions of 70 or more characters are cut to their first 60 plus a "View more." marker,
    // so an 85-character text shows 60. Texts of 60 to 69 characters are shown whole.
    if(data.description.length >=70)
    {
      holder.descriptionTv.text= Html.fromHtml(data.description.substring(0, 60)+"...  <font color='#13141B'>View more.</font>")
    }
    else{
      holder.descriptionTv.text= data.description
    }
    holder.couponCodeTv.text = data.code


    // Toggles between the truncated and the full description
    holder.descriptionTv.setOnClickListener {
      // The expanded or collapsed state is not stored; it is read back from the marker in the
      // displayed text. Short descriptions carry neither marker, so tapping them does nothing.
      if (holder.descriptionTv.text.contains("View more.")){
        holder.descriptionTv.text= Html.fromHtml(data.description+"  <font color='#13141B'>View less.</font>")
      }
      else if(holder.descriptionTv.text.contains("View less.")){
        holder.descriptionTv.text= Html.fromHtml(data.description.substring(0, 60)+"...  <font color='#13141B'>View more.</font>")
      }
    }
    // When a logo exists, its src is parsed and loaded with Glide; when it is absent, the whole
    // wrapper layout is hidden, not just the image.
    if (data.logo != null) {
      Glide.with(context).load(Uri.parse(data.logo!!.src)).into(holder.couponIv)
      holder.couponIv.visibility = View.VISIBLE
      holder.couponImageLayout.visibility = View.VISIBLE
    } else {
      holder.couponImageLayout.visibility = View.GONE
    }

    if (data.active) {
      holder.couponLayout.alpha = 1f
      holder.applyCouponTv.isEnabled = true
      // Computed for every active coupon but displayed only in the applied branch.
      val moneySaved = calculateMoneySaved(grandTotal, data)
      val moneySavedSpan = "<b>$moneySaved</b>"


      // Here a non-null errorMessage selects the applied look. The button is disabled and shows
      // that message in green, with the applied background, raised elevation and tick icon.
      if (data.errorMessage != null) {
        holder.applyCouponTv.isEnabled = false
        holder.applyCouponTv.setTextColor(ContextCompat.getColor(context, R.color.green))
        holder.couponLayout.background = ContextCompat.getDrawable(context, R.drawable.bg_coupon_applied)
        holder.couponLayout.elevation = 10f
        holder.applyCouponTv.text = data.errorMessage
        holder.appliedIcon.visibility = View.VISIBLE
        holder.errorTv.setTextColor(ContextCompat.getColor(context, R.color.green))
        holder.errorTv.text = Html.fromHtml("You saved  ${context.resources.getString(R.string.rupee_symbol)}$moneySavedSpan with this coupon.")
        holder.errorTv.visibility = View.VISIBLE


      } else {
        holder.couponLayout.background = ContextCompat.getDrawable(context, R.drawable.bg_coupon_normal)
        holder.couponLayout.elevation = 0f
        holder.errorTv.setTextColor(ContextCompat.getColor(context, R.color.red))
        holder.applyCouponTv.setTextColor(ContextCompat.getColor(context, R.color.orange))
        holder.errorTv.visibility = View.GONE
        holder.applyCouponTv.text = "Apply"
        holder.appliedIcon.visibility = View.GONE
        // Uses the payload's savings value; zero or negative hides the savings line.
        if (data.savings > 0) {
          val moneySaved = "<b>${data.savings}</b>"
          holder.errorTv.text = Html.fromHtml("You will save ${context.resources.getString(R.string.rupee_symbol)}$moneySaved with this coupon.")
          holder.errorTv.setTextColor(ContextCompat.getColor(context, R.color.green))
          holder.errorTv.visibility = View.VISIBLE
        }
        else {
          holder.errorTv.setTextColor(ContextCompat.getColor(context, R.color.red))
          holder.errorTv.visibility = View.GONE
        }

      }
    } else {
      // Inactive coupons are dimmed to 40% opacity and cannot be applied; the errorMessage, parsed
      // as HTML, explains why in red.
      holder.couponLayout.alpha = 0.4f
      holder.appliedIcon.visibility = View.GONE
      holder.couponLayout.background = ContextCompat.getDrawable(context, R.drawable.bg_coupon_normal)
      holder.couponLayout.elevation = 0f
      holder.applyCouponTv.setTextColor(ContextCompat.getColor(context, R.color.orange))
      holder.applyCouponTv.text = "Apply"
      holder.applyCouponTv.isEnabled = false
      if (data.errorMessage != null) {

          holder.errorTv.setTextColor(ContextCompat.getColor(context, R.color.red))
          holder.errorTv.text = Html.fromHtml(data.errorMessage)
          holder.errorTv.visibility = View.VISIBLE

      } else {
        holder.errorTv.visibility = View.GONE
      }
    }

    // Disabling the button and showing "Applying..." stops repeat taps; the row stays that way
    // until it is bound again.
    holder.applyCouponTv.setOnClickListener {
      holder.applyCouponTv.text = "Applying..."
      holder.applyCouponTv.isEnabled = false
      listener.onApplyCoupon(data)
    }
  }

  /**
   * Row count follows dataSet directly, so changes to the list need a notify call to be reflected.
   */
  override fun getItemCount(): Int {
    return dataSet.size
  }

  // Percent coupons take a share of the cart price; the result is capped at max_discount
  private fun calculateMoneySaved(
      cartPrice: Int,
      coupon: GetCouponsResponse.Payload
  ): Int {

    // For percent_off, value 10 on cartPrice 1250 gives 125; the result is truncated, so 15 on 999
    // gives 149.85 and becomes 149. Any other type returns value as a flat amount.
    val calculatedMoneySavedFromCoupon =
        if (coupon.type == "percent_off") {
          (coupon.value * 0.01 * cartPrice).toInt()
        } else {
          coupon.value
        }



    // With max_discount 100, a computed 125 becomes 100; a null max_discount leaves the amount
    // uncapped.
    return if( coupon.max_discount !=null && calculatedMoneySavedFromCoupon > coupon.max_discount.value )
      coupon.max_discount.value
    else calculatedMoneySavedFromCoupon
  }
}
