/*
 * Shows a creator's earnings screen: commission and revenue totals at the top, and below them a
 * paged list of credit ledger entries split into pending, success and failed tabs and limited by a
 * date range chosen in a spinner. A spinner selection resets every per-tab cache, page counter and
 * empty flag, works out startDate and endDate, and loads the current tab through getLedger.
 * getLedger observes the view model's LiveData and appends each page both to the adapter and to
 * that tab's cached list, so a later tab switch replays the cache instead of fetching again. The
 * tab clicks, the view-more link and the spinner all share statusText and currentPage, which must
 * be set before getLedger reads them.
 */
package com.drarorix.store.ui.activities.creatorStats

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.drarorix.store.R
import com.drarorix.store.model.creatorDashboardInfo.GetLedgerInfoResponse
import com.drarorix.store.ui.activities.allCreatorTransactionActivity.AllCreatorTransactionViewModel
import com.drarorix.store.ui.activities.creatorStats.adapters.CommissionDataAdapter
import com.drarorix.store.ui.activities.creatorStats.adapters.FilterSpinnerAdapter
import com.drarorix.store.util.sharedPreference
import java.text.DecimalFormat
import java.util.Calendar

class CreatorStatsActivity : AppCompatActivity(),
    CommissionDataAdapter.CommissionDataListener,
    AdapterView.OnItemSelectedListener {

    var backBtn: ImageButton? = null
    var filterSpinner: Spinner? = null
    var revenueTv: TextView? = null
    var commissionTv: TextView? = null
    var viewMoreTv: TextView? = null
    var tvPending: TextView? = null
    var tvSuccessful: TextView? = null
    var tvFailed: TextView? = null
    var llPendingOrders: LinearLayout? = null
    var llSuccessOrders: LinearLayout? = null
    var llFailedOrders: LinearLayout? = null
    var columnNames: LinearLayout? = null
    var emptyLayout: ConstraintLayout? = null
    var emptyLayoutImage: ImageView? = null
    var emptyLayoutText: TextView? = null
    var clToltip: ConstraintLayout?=null
    var ivTooltip: ImageView? = null
    var commissionRv: RecyclerView? = null
    var commissionDataAdapter: CommissionDataAdapter? = null
    /**
     * Replaced in onCreate by the instance from ViewModelProvider, so observers are tied to this
     * activity's lifecycle.
     */
    var viewModel: AllCreatorTransactionViewModel = AllCreatorTransactionViewModel()
    var shimmerFrameLayout: ShimmerFrameLayout? = null
    var earningShimmer: ShimmerFrameLayout? = null
    var salesShimmer: ShimmerFrameLayout? = null
    var startDate: String? = null
    var endDate: String? = null
    /**
     * Page index sent with the next ledger request; it is copied from whichever of the three
     * per-tab counters below belongs to the active tab.
     */
    var currentPage:Int = 0
    var pendingPage:Int = 0
    var successPage:Int = 0
    var failedPage:Int =0
    var loading: Boolean = false
    /**
     * Bumped on every filter change; a response whose captured id no longer matches it belongs to
     * an older date range and is dropped.
     */
    private var ledgerRequestId: Int = 0
    /**
     * Set once a tab's first load for the current filter fails or comes back null; afterwards a
     * click on that tab shows the empty layout without asking the server again.
     */
    var isPendingEmpty:Boolean = false
    var isSuccessEmpty:Boolean = false
    var isFailedEmpty:Boolean = false
    /**
     * Read from the launching intent and added to the totals returned by getCommission before
     * display; stays 0 when the extra is absent.
     */
    var pendingCommission : Int ?= 0
    var pendingRevenue: Int ?=0
    var overviewLayout: ConstraintLayout ?= null
    /**
     * Active tab key, one of "pending", "success" or "failed"; it is also sent as the status
     * filter in the ledger request.
     */
    var statusText: String? = "pending"
    var pendingViewMoreClicked: Boolean = false
    var successViewMoreClicked: Boolean = false
    var failedViewMoreClicked: Boolean = false
    var infoBtn: ImageView? = null

    val pendingMessage: String = "Orders placed through your store that are yet to be delivered will be seen here. \uD83D\uDE9A"
    val successMessage: String = "Orders placed through your store that have been delivered will be seen here.\uD83D\uDE80"
    val failedMessage: String = "Orders that were not successfully delivered due to buyer cancellation and other reasons will be seen here. \uD83D\uDE45\uD83C\uDFFB"

    var status: TextView? = null

    var token: String? = null

    /**
     * Pages fetched so far for each tab under the current filter, kept so tab switches can refill
     * the adapter without a network call.
     */
    var pendingData: ArrayList<GetLedgerInfoResponse.Payload> = arrayListOf()
    var successData: ArrayList<GetLedgerInfoResponse.Payload> = arrayListOf()
    var failedData: ArrayList<GetLedgerInfoResponse.Payload> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_creator_stats)
        // Must be read before any load, because getCommission and getLedger both do nothing while
        // token is null.
        token = sharedPreference.getToken(this)

        pendingCommission = intent.getIntExtra("pendingCommission",0)
        pendingRevenue = intent.getIntExtra("pendingRevenue",0)

        viewModel = ViewModelProvider(this).get(AllCreatorTransactionViewModel::class.java)
        getCommission()

        bindViews()
        attachAdapterToRecyclerView()
        shimmerFrameLayout?.startShimmer()
        earningShimmer?.startShimmer()
        salesShimmer?.startShimmer()
        filterSpinner?.onItemSelectedListener = this
        // Entries of R.array.stats_filter map by position to the branches in onItemSelected: 0 is
        // the last 7 days, 1 the last 30 days, 2 the last 3 months and 3 has no date bounds.
        val filterData  = resources.getStringArray(R.array.stats_filter).toList() as ArrayList<String>
        val adapter = FilterSpinnerAdapter(this,filterData)
        filterSpinner?.adapter = adapter
        // Selecting position 1 makes the spinner report that selection, which runs onItemSelected
        // and so the first ledger load, covering the last 30 days.
        filterSpinner?.setSelection(1)
        backBtn?.setOnClickListener {
            clToltip?.visibility = View.GONE
            ivTooltip?.visibility = View.GONE
            finish()
        }

        // Pending is the default tab, matching the initial statusText.
        setVioletBackground(tvPending!!)

        // Each tab click marks itself selected and disabled, restyles the other two, then shows
        // cached rows, fetches the first page, or shows the empty layout, in that order of
        // preference.
        tvPending?.setOnClickListener {
            clToltip?.visibility = View.GONE
            ivTooltip?.visibility = View.GONE
            tvSuccessful?.isEnabled = true
            tvPending?.isEnabled = false
            tvFailed?.isEnabled = true
            viewMoreTv?.visibility = View.GONE
            setVioletBackground(tvPending!!)
            setGrayOutlineBackground(tvSuccessful!!)
            setGrayOutlineBackground(tvFailed!!)
            statusText = "pending"
            emptyLayout?.visibility = View.GONE
            if (pendingData.isNotEmpty()) {
                commissionRv?.visibility = View.VISIBLE
                columnNames?.visibility = View.VISIBLE
                // With 10 cached entries the link shows and more pages may exist; with 13 it stays
                // hidden because the last page was short.
                if (pendingData.size % 10 == 0)
                    viewMoreTv?.visibility = View.VISIBLE
                commissionDataAdapter?.dataSet?.clear()
                commissionDataAdapter?.dataSet?.addAll(pendingData)
                commissionDataAdapter?.notifyDataSetChanged()
                Log.d("pendingData", pendingData.toString())
            } else {
                // Nothing is cached and no empty result has been seen yet, so this tab's own page
                // counter is loaded as a fresh list.
                if(!isPendingEmpty) {
                    currentPage = pendingPage
                    getLedger(true)
                }else {
                    columnNames?.visibility = View.GONE
                    commissionRv?.visibility = View.GONE
                    emptyLayoutImage?.setImageResource(R.drawable.pending)
                    emptyLayoutText?.text = pendingMessage
                    emptyLayout?.visibility = View.VISIBLE
                }
            }
        }

        // Same flow as the pending tab, using successData, successPage and isSuccessEmpty.
        tvSuccessful?.setOnClickListener {
            clToltip?.visibility = View.GONE
            ivTooltip?.visibility = View.GONE
            tvSuccessful?.isEnabled = false
            tvPending?.isEnabled = true
            tvFailed?.isEnabled = true
            viewMoreTv?.visibility = View.GONE
            setVioletBackground(tvSuccessful!!)
            setGrayOutlineBackground(tvFailed!!)
            setGrayOutlineBackground(tvPending!!)
            statusText = "success"
            emptyLayout?.visibility = View.GONE
            if (successData.isNotEmpty()) {
                commissionRv?.visibility = View.VISIBLE
                columnNames?.visibility = View.VISIBLE
                if (successData.size % 10 == 0)
                    viewMoreTv?.visibility = View.VISIBLE
                commissionDataAdapter?.dataSet?.clear()
                commissionDataAdapter?.dataSet?.addAll(successData)
                commissionDataAdapter?.notifyDataSetChanged()
            } else {
                if(!isSuccessEmpty) {
                    currentPage=successPage
                    getLedger(true)
                }else {
                    columnNames?.visibility = View.GONE
                    commissionRv?.visibility = View.GONE
                    emptyLayoutImage?.setImageResource(R.drawable.delivered)
                    emptyLayoutText?.text = successMessage
                    emptyLayout?.visibility = View.VISIBLE
                }
            }
        }

        // Same flow as the pending tab, using failedData, failedPage and isFailedEmpty.
        tvFailed?.setOnClickListener {
            clToltip?.visibility = View.GONE
            ivTooltip?.visibility = View.GONE
            tvSuccessful?.isEnabled = true
            tvPending?.isEnabled = true
            tvFailed?.isEnabled = false
            viewMoreTv?.visibility = View.GONE
            setVioletBackground(tvFailed!!)
            setGrayOutlineBackground(tvSuccessful!!)
            setGrayOutlineBackground(tvPending!!)
            statusText = "failed"
            emptyLayout?.visibility = View.GONE
            if (failedData.isNotEmpty()) {
                commissionRv?.visibility = View.VISIBLE
                columnNames?.visibility = View.VISIBLE
                if (failedData.size % 10 == 0)
                    viewMoreTv?.visibility = View.VISIBLE
                commissionDataAdapter?.dataSet?.clear()
                commissionDataAdapter?.dataSet?.addAll(failedData)
                commissionDataAdapter?.notifyDataSetChanged()
            } else {
                if(!isFailedEmpty)  {
                    currentPage = failedPage
                    getLedger(true)
                }else {
                    columnNames?.visibility = View.GONE
                    commissionRv?.visibility = View.GONE
                    emptyLayoutImage?.setImageResource(R.drawable.failed)
                    emptyLayoutText?.text = failedMessage
                    emptyLayout?.visibility = View.VISIBLE
                }
            }
        }

        // A tap anywhere on the overview closes the tooltip that infoBtn opens.
        overviewLayout?.setOnClickListener{
            clToltip?.visibility = View.GONE
            ivTooltip?.visibility = View.GONE
        }

        infoBtn?.setOnClickListener {
            clToltip?.visibility = View.VISIBLE
            ivTooltip?.visibility = View.VISIBLE
        }

        // Advances only the active tab's page counter, so each tab keeps its own position; for
        // example a second tap on the pending tab moves pendingPage from 1 to 2 and requests page
        // 2.
        viewMoreTv?.setOnClickListener {
            clToltip?.visibility = View.GONE
            when(statusText){
                "pending" -> {
                    ++pendingPage
                    currentPage = pendingPage
                }
                "success" ->{
                    ++successPage
                    currentPage = successPage
                }
                "failed" ->{
                    ++failedPage
                    currentPage = failedPage
                }
            }
            // Passing false keeps the rows already shown, so the next page is appended below them.
            getLedger(false)
        }
    }


    /**
     * With new set to true the list is cleared, the shimmer is shown and the tabs are disabled
     * until the response arrives; with false the current rows stay and the tabs remain usable.
     */
    private fun getLedger(new: Boolean) {
        if (token != null) {
            if(new)  {
                tvSuccessful?.isEnabled = false
                tvPending?.isEnabled = false
                tvFailed?.isEnabled = false
                shimmerFrameLayout?.startShimmer()
                shimmerFrameLayout?.visibility = View.VISIBLE
                commissionRv?.visibility = View.GONE
                commissionDataAdapter?.dataSet?.clear()
                commissionDataAdapter?.notifyDataSetChanged()
                // The empty-state image and text are set ahead of time so the failure branch only
                // has to make emptyLayout visible.
                when (statusText) {
                    "pending" -> {
                        emptyLayoutImage?.setImageResource(R.drawable.pending)
                        emptyLayoutText?.text = pendingMessage
                    }
                    "success" -> {
                        emptyLayoutImage?.setImageResource(R.drawable.delivered)
                        emptyLayoutText?.text = successMessage
                    }
                    "failed" -> {
                        emptyLayoutImage?.setImageResource(R.drawable.failed)
                        emptyLayoutText?.text = failedMessage
                    }
                }
            }
            loading = true
            // The id and status are captured now so the observer can compare them with the values
            // current when the response arrives.
            val requestId = ledgerRequestId
            val requestStatus = statusText
            // The observer's first check returns early when the filter changed while this request
            // was in flight.
            viewModel.getAllCreatorTransactions(
                token!!,
                "credit",
                currentPage,
                startDate,
                endDate,
                statusText
            ).observe(this) { response ->
                if (requestId != ledgerRequestId) return@observe
                loading = false
                tvSuccessful?.isEnabled = true
                tvPending?.isEnabled = true
                tvFailed?.isEnabled = true
                // The user switched tabs during a view-more load, since only fresh loads disable
                // the tabs; the page is still cached under the tab that requested it but is kept
                // out of the adapter now showing another tab.
                if (requestStatus != statusText) {
                    if (response != null && response.success && response.payload != null) {
                        when (requestStatus) {
                            "pending" -> pendingData.addAll(response.payload!!)
                            "success" -> successData.addAll(response.payload!!)
                            "failed" -> failedData.addAll(response.payload!!)
                        }
                    }
                    return@observe
                }
                if (response != null && response.success && response.payload != null) {
                    commissionDataAdapter?.dataSet?.addAll(response.payload!!)
                    commissionDataAdapter?.notifyDataSetChanged()
                    shimmerFrameLayout?.stopShimmer()
                    shimmerFrameLayout?.visibility = View.GONE
                    commissionRv?.visibility = View.VISIBLE
                    columnNames?.visibility = View.VISIBLE
                    // A page of 10 or more entries may have a successor, so the link stays
                    // available; a shorter page hides it.
                    if (response.payload!!.size >= 10) {
                        viewMoreTv?.visibility = View.VISIBLE
                    } else {
                        viewMoreTv?.visibility = View.GONE
                    }
                    // Cached per-tab lists keep every entry of the page
                    when (statusText) {
                        "pending" -> pendingData.addAll(response.payload!!)
                        "success" -> successData.addAll(response.payload!!)
                        "failed" -> failedData.addAll(response.payload!!)
                    }


                } else {
                    // A failed or null response hides the link; the empty state appears only when
                    // no rows are showing, so a failed view-more keeps the earlier pages on
                    // screen.
                    viewMoreTv?.visibility = View.GONE
                    Log.d(javaClass.simpleName, "getLedger: ${response?.error}")
                    if (commissionDataAdapter?.dataSet.isNullOrEmpty()) {
                        shimmerFrameLayout?.stopShimmer()
                        shimmerFrameLayout?.visibility = View.GONE
                        columnNames?.visibility = View.GONE
                        emptyLayout?.visibility = View.VISIBLE
                        // Flagging the tab as empty stops later clicks on it from retrying until
                        // the next filter change clears these flags.
                        when (statusText) {
                            "pending" -> isPendingEmpty = true
                            "success" -> isSuccessEmpty = true
                            "failed" -> isFailedEmpty = true
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks a tab as selected, with a filled background and white text.
     */
    private fun setVioletBackground(editText: TextView) {
        editText.background = ContextCompat.getDrawable(this, R.drawable.rectangle_curved_black_filled_10)
        editText.setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    /**
     * Marks a tab as not selected, with an outlined background and gray text.
     */
    private fun setGrayOutlineBackground(editText: TextView) {
        editText.background = ContextCompat.getDrawable(this, R.drawable.rectangular_curved_filled)
        editText.setTextColor(ContextCompat.getColor(this, R.color.gray))
    }

    /**
     * Asks for the success-status totals with no date bounds, so the header ignores the spinner;
     * on success the shimmers give way to the amounts.
     */
    private fun getCommission() {
        token?.let {
            viewModel.getCommission(it,null,null,"success").observe(this){res->
               if (res.success && res.payload!=null){
                   earningShimmer?.stopShimmer()
                   salesShimmer?.stopShimmer()
                   earningShimmer?.visibility = View.GONE
                   salesShimmer?.visibility = View.GONE
                   commissionTv?.visibility = View.VISIBLE
                   revenueTv?.visibility = View.VISIBLE
                   // The server commission plus pendingCommission from the intent, prefixed with
                   // the rupee symbol string; for example 1500 plus 250 shows as the symbol
                   // followed by 1750.
                   commissionTv?.text =
                       "${resources.getString(R.string.rupee_symbol)}${
                           DecimalFormat("#,##,##,##0").format(
                               res.payload!!.commission + pendingCommission!!
                           )
                       }"
                   revenueTv?.text =
                       "${resources.getString(R.string.rupee_symbol)}${
                           DecimalFormat("#,##,##,##0").format(
                               res.payload!!.revenue + pendingRevenue!!
                           )
                       }"
               }
            }
        }
    }

    /**
     * The adapter starts empty and is filled only by getLedger and the tab clicks, which clear and
     * add to its dataSet directly.
     */
    private fun attachAdapterToRecyclerView() {
        commissionDataAdapter = CommissionDataAdapter(this, arrayListOf(), this)
        commissionRv?.adapter = commissionDataAdapter
    }

    /**
     * Every view field is looked up here, so the click listeners and getLedger must run after this
     * call.
     */
    private fun bindViews() {
        backBtn = findViewById(R.id.back_btn)
        revenueTv = findViewById(R.id.revenue_amount_tv)
        commissionTv = findViewById(R.id.commission_amount_tv)
        filterSpinner = findViewById(R.id.filter_spinner)
        viewMoreTv = findViewById(R.id.view_more_ledger_tv)
        tvPending = findViewById(R.id.tv_pending)
        tvSuccessful = findViewById(R.id.tv_successful)
        tvFailed = findViewById(R.id.tv_failed)
        llPendingOrders = findViewById(R.id.ll_pending_orders)
        llSuccessOrders = findViewById(R.id.ll_success_orders)
        llFailedOrders = findViewById(R.id.ll_failed_orders)
        columnNames = findViewById(R.id.column_names_layout)
        emptyLayout = findViewById(R.id.no_commission_layout)
        emptyLayoutImage = findViewById(R.id.no_commission_iv)
        emptyLayoutText = findViewById(R.id.no_commission_tv)
        commissionRv = findViewById(R.id.recycler_view)
        commissionRv?.layoutManager = LinearLayoutManager(this)
        shimmerFrameLayout = findViewById(R.id.shimmer_layout)
        earningShimmer = findViewById(R.id.my_earning_shimmer)
        salesShimmer = findViewById(R.id.total_sales_shimmer)
        clToltip= findViewById(R.id.cl_tooltip_insights)
        ivTooltip = findViewById(R.id.iv_tooltip)
        overviewLayout = findViewById(R.id.overview_layout)
        infoBtn = findViewById(R.id.info_btn)
    }

    /**
     * Highlights the tapped row by storing its index in the adapter and redrawing all rows.
     */
    override fun onItemSelected(id: Int, holder: CommissionDataAdapter.MyViewHolder) {
        commissionDataAdapter?.selectedIndex = id
        commissionDataAdapter?.notifyDataSetChanged()
    }

    /**
     * A new date range invalidates everything loaded before, so all three caches, empty flags and
     * page counters return to their start values before the current tab is reloaded.
     */
    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
        val c = Calendar.getInstance()
        pendingData.clear()
        successData.clear()
        failedData.clear()
        // Any response still in flight now fails the id check in getLedger and is discarded.
        ledgerRequestId++
        isPendingEmpty = false
        isSuccessEmpty = false
        isFailedEmpty = false
        pendingPage = 0
        successPage = 0
        failedPage = 0
        currentPage = 0
        emptyLayout?.visibility = View.GONE
        // Calendar day and month are zero-padded to two digits; Calendar.MONTH counts from 0, so
        // month index 8 becomes "09" and day 3 becomes "03".
        val mDay = if (c[Calendar.DAY_OF_MONTH] < 10) "0${c[Calendar.DAY_OF_MONTH]}" else c[Calendar.DAY_OF_MONTH].toString()
        val mMonth = if (c[Calendar.MONTH] + 1 < 10) "0${c[Calendar.MONTH]+1}" else (c[Calendar.MONTH]+1).toString()
        // The end bound is the last second of today, written as an ISO-style timestamp with a
        // +00:00 offset.
        endDate = "${c[Calendar.YEAR]}-$mMonth-${mDay}T23:59:59.687+00:00"
         when (position) {
            0 -> {
                // Calendar.add rolls across month and year edges, so 7 days before day 3 of month
                // index 2 is the last days of month index 1.
                c.add(Calendar.DATE, -7)
                val day =
                    if (c[Calendar.DAY_OF_MONTH] < 10) "0${c[Calendar.DAY_OF_MONTH]}" else c[Calendar.DAY_OF_MONTH].toString()
                val month =
                    if (c[Calendar.MONTH] + 1 < 10) "0${c[Calendar.MONTH] + 1}" else (c[Calendar.MONTH] + 1).toString()
                // The start bound is midnight on the computed day, so the range covers whole days.
                startDate = "${c[Calendar.YEAR]}-$month-${day}T00:00:00.687+00:00"
                getLedger(true)
            }

            1 -> {
                // Goes back 30 calendar days, not one calendar month.
                c.add(Calendar.DATE, -30)
                val day =
                    if (c[Calendar.DAY_OF_MONTH] < 10) "0${c[Calendar.DAY_OF_MONTH]}" else c[Calendar.DAY_OF_MONTH].toString()
                val month =
                    if (c[Calendar.MONTH] + 1 < 10) "0${c[Calendar.MONTH] + 1}" else (c[Calendar.MONTH] + 1).toString()
                startDate = "${c[Calendar.YEAR]}-$month-${day}T00:00:00.687+00:00"
                getLedger(true)
            }
            2 ->{
                // Goes back three calendar months; when the target month is shorter, Calendar
                // clamps the day to that month's last day.
                c.add(Calendar.MONTH, -3)
                val day =
                    if (c[Calendar.DAY_OF_MONTH] < 10) "0${c[Calendar.DAY_OF_MONTH]}" else c[Calendar.DAY_OF_MONTH].toString()
                val month =
                    if (c[Calendar.MONTH] + 1 < 10) "0${c[Calendar.MONTH] + 1}" else (c[Calendar.MONTH] + 1).toString()
                startDate = "${c[Calendar.YEAR]}-$month-${day}T00:00:00.687+00:00"
                getLedger(true)
            }
            // Both bounds are passed as null, so the ledger request carries no date limits.
            3 ->{
                startDate = null
                endDate = null
                getLedger(true)
            }
        }
    }

    /**
     * Left empty, so the previous filter stays in force when nothing is selected.
     */
    override fun onNothingSelected(p0: AdapterView<*>?) {
    }
}
