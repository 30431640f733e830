package com.drarorix.store.ui.activities.home.fragment.pebble

import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.lorsalix.sdk.LorsaLixPaymentListner
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.coupons.GetCouponsResponse
import com.drarorix.store.model.coupons.ItemToBeBought
import com.drarorix.store.model.coupons.SelectedCouponDetailBody
import com.drarorix.store.ui.activities.cart.CartViewModel
import com.drarorix.store.ui.activities.cart.adapters.CouponsAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedPeopleAdapter
import com.drarorix.store.ui.activities.home.fragment.pebble.adapters.PebbleTaggedProductAdapter
import com.drarorix.store.util.sharedPreference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class PebbleItemFragment : Fragment(),
    PebbleTaggedProductAdapter.OnOptionSelectedListener,
    PebbleTaggedPeopleAdapter.TaggedPeopleAdapterListener,
    LorsaLixPaymentListner {

    private var listener: PebbleListener? = null
    private var dialog: BottomSheetDialog? = null
    private var couponDialog: BottomSheetDialog? = null

    private var userId: String? = null
    private var token: String? = null

    // Applied coupon state
    private var appliedCouponId: String? = null
    private var appliedCouponType: String? = null
    private var appliedCouponValue: Int? = null
    private var appliedCouponCode: String? = null
    private var appliedCouponIcon: ImageView? = null
    private var appliedCouponTv: TextView? = null
    private var totalPrice: Int = 0
    private lateinit var grandTotalTv: TextView

    val itemsList = ArrayList<SelectedCouponDetailBody.Items>()

    private fun displayCouponBottomSheet(
        grandTotal: Int,
        brandId: String
    ) {
        // The catch covers building and showing the sheet only. Observer and click callbacks run
        // later, outside it.
        try {
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.bottomsheet_coupons, null)
            couponDialog = BottomSheetDialog(requireContext(),
                R.style.BottomSheetDialogTheme).apply { setContentView(view) }

            val couponRv = view.findViewById<RecyclerView>(R.id.coupon_rv).apply {
                layoutManager = LinearLayoutManager(requireContext())
            }
            val shimmerLayout = view.findViewById<ShimmerFrameLayout>(R.id.shimmer_coupons).apply {
                startShimmer()
            }

            val couponsAdapter = CouponsAdapter(
                requireContext(),
                ArrayList(),
                object : CouponsAdapter.OnItemSelectedListener {
                    override fun onApplyCoupon(item: GetCouponsResponse.Payload) {
                        applyCoupon(item, grandTotal)
                        Log.d("item.code",item.code)
                        val selectedCouponDetailBody = SelectedCouponDetailBody(
                            user_id = userId,
                            items = itemsList,
                            coupon_code = item.code
                        )
                        (requireActivity() as ViewModelStoreOwner)
                            .run { ViewModelProvider(this) }
                            .get(CartViewModel::class.java)
                            .getSelectedCouponDetail(token!!, selectedCouponDetailBody)
                            .observe(viewLifecycleOwner) { response ->
                                if (response.success && response.payload != null) {
                                    Toast.makeText(
                                        requireContext(),
                                        "Coupon applied Successfully",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }

                            }
                    }
                },
                grandTotal,
                arrayListOf(ItemToBeBought(brandId, grandTotal))
            )
            couponRv.adapter = couponsAdapter
            couponsAdapter.setSelectedCouponId(appliedCouponId)

            // Load the available coupons only when a token is stored
            token = sharedPreference.getToken(requireContext())
            // The list is filled only when a token is stored, so onApplyCoupon's token!! runs only
            // after a token was read.
            if (token != null) {
                (this@PebbleItemFragment as ViewModelStoreOwner)
                    .run { ViewModelProvider(this) }
                    .get(CartViewModel::class.java)
                    .getCoupon(token!!)
                    .observe(
                        this as LifecycleOwner,
                        CouponsLoadedObserver(
                            shimmerLayout = shimmerLayout,
                            couponsAdapter = couponsAdapter,
                            fragment = this,
                            grandTotal = grandTotal,
                            brandId = brandId,
                            couponRv = couponRv,
                            view = view
                        )
                    )
            }

            // Coupon apply UI
            val searchEditText = view.findViewById<EditText>(R.id.searchEditText)
            val applyTv = view.findViewById<TextView>(R.id.apply_tv)
            searchEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Applying is only possible once a code has been typed
                    applyTv.isEnabled = !s.isNullOrEmpty()
                }
            })

            applyTv.setOnClickListener {
                (this@PebbleItemFragment as ViewModelStoreOwner)
                    .run { ViewModelProvider(this) }
                    .get(CartViewModel::class.java)
                    .getCouponByCode(token!!, searchEditText.text.toString())
                    .observe(this@PebbleItemFragment as LifecycleOwner) { response ->
                        if (response.success && response.payload != null) {
                            applyCoupon(response.payload, grandTotal)
                            Toast.makeText(
                                requireContext(),
                                "Coupon applied!",
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            Toast.makeText(
                                requireContext(),
                                "Coupon code invalid",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
            }

            couponDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onCouponsLoaded(
        shimmerLayout: ShimmerFrameLayout,
        couponsAdapter: CouponsAdapter,
        fragment: PebbleItemFragment,
        grandTotal: Int,
        brandId: String,
        couponRv: RecyclerView,
        view: View,
        response: GetCouponsResponse
    ) {
        // The shimmer stops whatever the result. On failure the list stays hidden and the empty
        // text shows.
        shimmerLayout.stopShimmer()
        shimmerLayout.visibility = View.GONE

        if (response.success && response.payload != null) {
            // Entries are appended, so each emission of the coupon data adds to what the adapter
            // already holds.
            couponsAdapter.dataSet.addAll(
                fragment.validateCoupons(
                    response.payload as ArrayList<GetCouponsResponse.Payload>,
                    grandTotal,
                    arrayListOf(ItemToBeBought(brandId, grandTotal))
                )
            )

            couponsAdapter.notifyDataSetChanged()
            couponRv.visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.no_coupons_text).visibility = View.VISIBLE
        }
    }

    /**
     * Holds the sheet's views and totals so the coupon result can be routed to onCouponsLoaded.
     */
    private class CouponsLoadedObserver(
        private val shimmerLayout: ShimmerFrameLayout,
        private val couponsAdapter: CouponsAdapter,
        private val fragment: PebbleItemFragment,
        private val grandTotal: Int,
        private val brandId: String,
        private val couponRv: RecyclerView,
        private val view: View
    ) : Observer<GetCouponsResponse> {
        override fun onChanged(t: GetCouponsResponse) {
            fragment.onCouponsLoaded(
                shimmerLayout = shimmerLayout,
                couponsAdapter = couponsAdapter,
                fragment = fragment,
                grandTotal = grandTotal,
                brandId = brandId,
                couponRv = couponRv,
                view = view,
                response = t
            )
        }
    }

    private fun validateCoupons(
        couponsList: ArrayList<GetCouponsResponse.Payload>,
        amountInitial: Int,
        itemPriceAndBrandIdList: ArrayList<ItemToBeBought>): ArrayList<GetCouponsResponse.Payload> {
        // list is the same object as couponsList and as the response payload, so both sorts and
        // every swap below reorder the caller's list in place.
        val list = couponsList
        // Timestamps in one ISO pattern sort as text in time order, so coupons ending soonest are
        // visited first.
        if (list.size > 1) list.sortWith(compareBy<GetCouponsResponse.Payload> { it.valid_before })

        // Loop rule: position is the index of the coupon being visited, and indices below
        // correctPosition hold only applied or active coupons. Swaps use set only, which does not
        // structurally change an ArrayList, so the iterator carries on without
        // ConcurrentModificationException. The element swapped into position comes from
        // correctPosition, which is at or before position and already visited, so no coupon is
        // visited twice.
        var position = 0
        var correctPosition = 0
        for (data in couponsList) {
            val f: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            // The pattern quotes Z as a literal, so the zone must be set here for the text to be
            // read as UTC.
            f.setTimeZone(TimeZone.getTimeZone("UTC"))
            // valid_before is the end of the window and valid_after the start. The expiry checks
            // pass them as (start, end).
            val firstDate: Date = f.parse(data.valid_before)
            val lastDate: Date = f.parse(data.valid_after)

            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            dateFormat.timeZone = TimeZone.getDefault()
            val formattedString: String = dateFormat.format(firstDate)
            val firstDate1 = dateFormat.parse(formattedString)
            val lastDate1 = dateFormat.parse(dateFormat.format(lastDate))
            val currentDate = Date()
            // The applied coupon is rotated to index 0 and earlier entries shift right by one.
            // Moving correctPosition too keeps the active block contiguous. Int.MAX_VALUE savings
            // keep it first after the final sort.
            if(appliedCouponCode == data.code){
                data.setActive(true)
                data.setErrorMessage("Applied")
                data.setSavings(Int.MAX_VALUE)
                val tempCoupon = couponsList[position]
                for(i in position downTo 1){
                    couponsList[i] = couponsList[i-1]
                }
                couponsList[0] = tempCoupon
                position += 1
                correctPosition += 1
                continue
            }
            if (data.applicable_on.name == "brand") {
                // Expired coupons are marked inactive with no error message.
                if (isCouponExpired(currentDate,lastDate1!!,firstDate1!!)) {
                    data.setActive(false)
                    position += 1
                     continue
                }
                // A brand coupon needs at least one cart brand in its applicable ids.
                if(!isCouponApplicable(data,itemPriceAndBrandIdList)) {
                    data.setActive(false)
                    data.setErrorMessage("This coupon is only available on specified brands.")
                    position += 1
                    continue
                }
                val calculatedGrandTotal =
                    calculateGrandTotal(data, itemPriceAndBrandIdList)
                // The minimum is checked against the subtotal of the matching brands only.
                // Example: minimum 1000 and matching subtotal 800 gives "Add 200".
                if(calculatedGrandTotal < data.min_purchase_value.value) {
                    val diff = data.min_purchase_value.value - calculatedGrandTotal
                    data.setActive(false)
                    position += 1
                    data.setErrorMessage("Add "+resources.getString(R.string.rupee_symbol)+"$diff to avail this offer.")
                    continue
                }


                // Swapping into correctPosition moves this active coupon ahead of any inactive
                // ones visited before it.
                data.setActive(true)
                data.setSavings(calculateMoneySaved(calculatedGrandTotal,data)) //calculate saving on that brand
                    val tempCouponData = couponsList[correctPosition]
                    couponsList[correctPosition] = data
                    couponsList[position] = tempCouponData
                    position += 1
                    correctPosition += 1
                    continue
            }

            //this is the main flow
                if (isCouponExpired(currentDate,lastDate1!!,firstDate1!!)) {
                    data.setActive(false)
                    position += 1
                    continue
                }

            // Other coupons check the whole amount. The shortfall is wrapped in bold tags inside
            // the message text.
            if(amountInitial < data.min_purchase_value.value) {
                val diff =
                    "<b>" + (data.min_purchase_value.value - amountInitial) + "</b>"
                data.setActive(false)
                position += 1
                data.setErrorMessage("Add "+resources.getString(R.string.rupee_symbol)+"$diff to avail this offer.")
                continue
            }
            data.setActive(true)
            data.setSavings(calculateMoneySaved(amountInitial,data))
                val tempCouponData = couponsList[correctPosition]
                couponsList[correctPosition] = data
                couponsList[position] = tempCouponData
                position += 1
                correctPosition += 1
        }
        // A stable sort, so coupons with equal savings keep the order the loop left them in.
        if (list.size > 1) list.sortWith(compareByDescending<GetCouponsResponse.Payload> { it.savings })
        return couponsList
    }

    /**
     * Example: percent_off 15 on 999 gives 149.85, truncated to 149. The result is capped at
     * max_discount only when one is present. Any other type saves value unchanged.
     */
    private fun calculateMoneySaved(itemPrice: Int, coupon: GetCouponsResponse.Payload): Int {
        var moneySaved = if (coupon.type == "percent_off") {
            (((coupon.value * 0.01) * itemPrice).toInt())
        } else {
            coupon.value
        }
        if(coupon.max_discount != null)
         if(moneySaved > coupon.max_discount.value)
             moneySaved = coupon.max_discount.value
    return moneySaved
    }

    /**
     * Sums the prices of cart items whose brand is in the applicable ids. Example: items (A,500),
     * (B,300), (A,200) with ids [A] give 700.
     */
    private fun calculateGrandTotal(
        data: GetCouponsResponse.Payload,
        itemPriceAndBrandIdList: ArrayList<ItemToBeBought>,
    ):Int {
        var grandTotal = 0
        val itemPriceAndBrandIds = itemPriceAndBrandIdList.map { it.brandId }
        for (id in data.applicable_on.ids) {
            if (itemPriceAndBrandIds.contains(id)){
                val list = itemPriceAndBrandIdList.filter { it.brandId == id }
               for(item in list){
                   grandTotal += item.itemPrice
                 }
            }
        }
        return grandTotal
    }

    private fun isCouponApplicable(
        data: GetCouponsResponse.Payload,
        itemPriceAndBrandIdList: ArrayList<ItemToBeBought>
    ): Boolean {
        for (i in itemPriceAndBrandIdList)
            if(data.applicable_on.ids.contains(i.brandId))
                return true

        return false
    }

    private fun isCouponExpired(
        currentDate: Date,
        firstDate: Date,
        lastDate: Date
    ): Boolean {
        // A window edge equal to the current time counts as valid.
        return currentDate.compareTo(firstDate) < 0 || currentDate.compareTo(lastDate) > 0
    }

    private fun applyCoupon(selectedItem: GetCouponsResponse.Payload, grandTotal: Int) {
        // The sheet closes before the checks, so it closes even when the coupon is not applied.
        couponDialog?.dismiss()
        var discount = 0
        if (selectedItem.type == "flat_off") {
            discount = selectedItem.value
        } else if (selectedItem.type == "percent_off") {
            // Integer division truncates: 15 on 999 gives 14985 / 100 = 149, then the cap at
            // max_discount applies. Types other than flat_off and percent_off give no discount.
            var temp = (selectedItem.value * grandTotal) / 100
            discount =
                if (temp > selectedItem.max_discount.value) selectedItem.max_discount.value else temp
        }
        val newTotal = grandTotal - discount
        // State changes only when the discount does not exceed the total. Otherwise the previously
        // applied coupon stays.
        if (newTotal >= 0) {
            totalPrice = newTotal
            appliedCouponCode = selectedItem.code
            appliedCouponId = selectedItem.id
            appliedCouponValue = selectedItem.value
            appliedCouponType = selectedItem.type
            grandTotalTv.text = "${this.getString(R.string.rupee_symbol)}$totalPrice"
            val couponCode = "<font color='#23D087'>${selectedItem.code}</font>"
            appliedCouponTv?.text = Html.fromHtml("\" $couponCode \" applied")
            appliedCouponIcon?.setImageResource(R.drawable.ic_close_coupon)
            // Removing the coupon restores the grandTotal captured when it was applied.
            appliedCouponIcon?.setOnClickListener {
                appliedCouponType = "Apply Coupon"
                appliedCouponTv?.text =  "Apply Coupon"
                appliedCouponId = null
                appliedCouponValue = null
                totalPrice = grandTotal
                grandTotalTv.text =
                    "${requireContext().getString(R.string.rupee_symbol)}$totalPrice"
                appliedCouponCode = null
                appliedCouponIcon?.setImageResource(R.drawable.ic_arrow_down_sign_to_navigate)
                }
            }
        }
    }
