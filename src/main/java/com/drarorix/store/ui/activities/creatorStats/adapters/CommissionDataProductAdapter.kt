/*
 * Lists one date's ledger entries, each with a 1-based index, order number, order amount and
 * commission. Tapping a row opens a bottom sheet with that entry's details. The sheet is built
 * fresh on every tap from the Ledger item captured at bind time. Its copy icon builds a product
 * link from the stored creator username and the item's catalog id and title, puts the link on the
 * clipboard, and shows a confirmation layout for one second. Amounts use the same no-fraction
 * DecimalFormat pattern, with the currency symbol string prepended.
 */
package com.drarorix.store.ui.activities.creatorStats.adapters

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.creatorDashboardInfo.GetLedgerInfoResponse
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.SimpleDateFormat

class CommissionDataProductAdapter(val context: Context, val dataSet:List<GetLedgerInfoResponse.Ledger>):
RecyclerView.Adapter<CommissionDataProductAdapter.MyViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_commission_data_product, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        var item = dataSet.get(position)
        // The index is shown 1-based, so position 0 displays as 1.
        holder.indexTv.setText((position+1).toString())
        holder.orderIdTv.setText(item.order_no)

        // When order_value is null, the amount text is cleared on this bind.
        if(item.order_value!=null) {
            holder.amountTv.setText(
                context.resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(
                    item.order_value.value
                )
            )
        } else {
            // Cleared explicitly because a recycled holder would otherwise keep the previous
            // entry's amount.
            holder.amountTv.setText("")
        }
        holder.commissionTv.setText(context.resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(item.commission_value))

        holder.itemView.setOnClickListener {
            displayProductDetailsBottomSheet(item)
        }

    }

    /**
     * Inflates the sheet layout with no parent and fills it from item. Because the view is new on
     * each call, fields whose source is null keep the layout's own text.
     */
    private fun displayProductDetailsBottomSheet(item:GetLedgerInfoResponse.Ledger) {
        val bsView = LayoutInflater.from(context).inflate(R.layout.bottomsheet_commission_product_details, null)
        val bottomSheetDialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
        bottomSheetDialog.setContentView(bsView)

        val orderIdValue: TextView = bsView.findViewById(R.id.order_id_value_tv)
        val dateValue: TextView = bsView.findViewById(R.id.date_value_tv)
        val brandTv: TextView = bsView.findViewById(R.id.brand_tv)
        val titleTv: TextView = bsView.findViewById(R.id.title_tv)
        val retailPriceTv: TextView = bsView.findViewById(R.id.textViewRetailPrice)
        val basePriceTv: TextView = bsView.findViewById(R.id.textViewBasePrice)
        val discountPercentTv: TextView = bsView.findViewById(R.id.textViewDiscountPercent)
        val link_copied_layout: ConstraintLayout = bsView.findViewById(R.id.link_copied_layout)
        val commissionTv: TextView = bsView.findViewById(R.id.commission_tv)
        val thumbnail: RoundedImageView = bsView.findViewById(R.id.thumbnail)
        val copy_iv: ImageView = bsView.findViewById(R.id.iv_copy_order_detailes)

        // Copies the product deep link to the clipboard and briefly shows a confirmation
        copy_iv.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            // The !! makes the click throw a NullPointerException when no influencer_id is stored,
            // before any link is built or copied.
            sharedPreference.getData(context, "influencer_id")!!
            shareIntent.type = "text/plain"
            var influencerName = sharedPreference.getJourneyData(context, "creator_username")
            // The trimmed name is form-encoded to fit the query string, so a name of Blue Tee
            // becomes Blue+Tee.
            val productTitle = URLEncoder.encode(item.catalog_info.name.trim(), "UTF-8")
            var deepLink =
                "https://www.shopfront.example/$influencerName/product/${item.catalog_info.id}?title=$productTitle&origin=android"
            link_copied_layout.visibility = View.VISIBLE
            // Hides the confirmation after 1000 ms, posted on the main looper so the visibility
            // change runs on the UI thread.
            Handler(Looper.getMainLooper()).postDelayed({
                link_copied_layout.visibility = View.GONE
            }, 1000)
            val clipboard: ClipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData =
                ClipData.newPlainText("text", deepLink)
            clipboard.setPrimaryClip(clip)
        }

        orderIdValue.setText(item.order_no)
        // created_at must begin with a yyyy-MM-dd date, or parse throws ParseException. The date
        // is then reformatted as two-digit day, abbreviated month name and four-digit year, with
        // both formats using the default locale.
        dateValue.setText(SimpleDateFormat("dd MMM yyyy").format(SimpleDateFormat("yyyy-MM-dd").parse(item.created_at)))
        titleTv.setText(item.catalog_info.name)
        commissionTv.setText("My Commission - ${context.resources.getString(R.string.rupee_symbol)}${DecimalFormat("#,##,##,##0").format(item.commission_value)}")

        if(item.order_value!=null) {
            retailPriceTv.setText(
                context.resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(
                    item.order_value.value
                )
            )

        }

        if(item.catalog_info.brand_name!=null) {
            brandTv.setText(item.catalog_info.brand_name)
        }

        // Glide loads the featured image asynchronously and sets it on the thumbnail when it
        // arrives, so the sheet may show before the image.
        Glide.with(context).load(item.catalog_info.featured_image.src).into(thumbnail)

        bottomSheetDialog.show()

    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Holds the four text views that each ledger row fills on bind.
     */
    inner class MyViewHolder(itemView:View):RecyclerView.ViewHolder(itemView) {
        val indexTv: TextView = itemView.findViewById(R.id.index_tv)
        val orderIdTv: TextView = itemView.findViewById(R.id.order_id_tv)
        val amountTv: TextView = itemView.findViewById(R.id.amount_per_product_tv)
        val commissionTv: TextView = itemView.findViewById(R.id.commission_tv)
    }
}
