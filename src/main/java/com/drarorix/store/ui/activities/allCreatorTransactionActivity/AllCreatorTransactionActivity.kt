/*
 * Shows the stored creator's debit transactions as a list that loads one page at a time from
 * AllCreatorTransactionViewModel. onCreate binds the views, reads the token and influencer id from
 * sharedPreference, attaches an empty TransactionParentAdapter and requests page 0 while a shimmer
 * placeholder runs. Each non-empty page is appended to the adapter and re-arms a scroll listener
 * that asks for the next page once the list reaches its bottom. The loading flag and currentPage
 * are shared between the response observer and that listener, and the adapter must exist before
 * getTransactions runs.
 */
package com.drarorix.store.ui.activities.allCreatorTransactionActivity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.drarorix.store.R
import com.drarorix.store.ui.activities.allCreatorTransactionActivity.adapters.TransactionParentAdapter
import com.drarorix.store.util.sharedPreference

class AllCreatorTransactionActivity : AppCompatActivity() {
    /**
     * Replaced in onCreate by the ViewModelProvider instance, so the requests go through the
     * lifecycle-scoped ViewModel.
     */
    var viewModel : AllCreatorTransactionViewModel = AllCreatorTransactionViewModel()

    var backBtn: ImageButton? = null
    private lateinit var emptyLayout: ConstraintLayout

    /**
     * True from the moment a request is sent until its result arrives. The scroll listener checks
     * it so that repeated bottom scrolls do not start overlapping page loads.
     */
    var loading : Boolean = false
    /**
     * Zero-based page index sent with each request. The scroll listener increments it, and it is
     * decremented again if that page fails.
     */
    var currentPage: Int = 0
    var recyclerView: RecyclerView? = null
    var revenueTv: TextView? = null

    var adapter: TransactionParentAdapter? = null
    private lateinit var emptyLayoutImage: ImageView
    private lateinit var emptyLayoutText: TextView
    var token: String? = null
    var influencerId : String? = null
    private lateinit var transactionShimmerLayout : ShimmerFrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_creator_transaction)
        bindViews()
        viewModel = ViewModelProvider(this)[AllCreatorTransactionViewModel::class.java]

        token = sharedPreference.getToken(this)
        influencerId = sharedPreference.getData(this, "influencer_id")
        attachRecyclerViewAdapter()
        transactionShimmerLayout.startShimmer()
        getTransactions(true)

        backBtn?.setOnClickListener {
            finish()
        }

        revenueTv?.setText(intent.getStringExtra("commission_value"))
    }

    private fun bindViews() {
        backBtn = findViewById(R.id.back_btn)
        revenueTv = findViewById(R.id.revenue_tv)
        emptyLayout = findViewById(R.id.no_transaction_history)
        emptyLayoutImage = findViewById(R.id.no_transaction_iv)
        emptyLayoutText = findViewById(R.id.no_transaction_tv)
        transactionShimmerLayout = findViewById(R.id.transaction_shimmer_layout)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(this@AllCreatorTransactionActivity)
    }

    private fun getTransactions(isFirstPage : Boolean) {
        // Nothing is requested unless both stored values are present, so if either one is missing
        // the shimmer keeps running.
        if (influencerId != null && token != null) {
            if (isFirstPage) {
                currentPage = 0
                adapter?.dataSet?.clear()
                adapter?.notifyDataSetChanged()
            }

            loading = true
            // Fetches the page at currentPage. The observer is tied to this activity's lifecycle.
            viewModel.getAllCreatorTransactions(token!!, "debit", currentPage, null, null, "status").observe(this) {
                loading = false
                if (it != null && it.success == true && it.payload != null) {
                    if (it.payload.isNotEmpty()) {
                        adapter?.dataSet?.addAll(it.payload)
                        adapter?.notifyDataSetChanged()
                        transactionShimmerLayout.stopShimmer()
                        transactionShimmerLayout.visibility = View.GONE
                        recyclerView?.visibility = View.VISIBLE
                        attachScrollListener()
                    } else if (adapter?.dataSet.isNullOrEmpty()) {
                        transactionShimmerLayout.stopShimmer()
                        transactionShimmerLayout.visibility = View.GONE
                        emptyLayout.visibility = View.VISIBLE
                        recyclerView?.visibility = View.GONE
                    }
                } else {
                    // Undoes the scroll listener's increment so that the next bottom scroll
                    // retries the same page. For example, if page 1 fails, currentPage goes back
                    // to 0, and the next scroll asks for page 1 again.
                    currentPage--
                    if (adapter?.dataSet.isNullOrEmpty()) {
                        transactionShimmerLayout.stopShimmer()
                        transactionShimmerLayout.visibility = View.GONE
                        emptyLayout.visibility = View.VISIBLE
                        recyclerView?.visibility = View.GONE

                    }
                }
            }

        }
    }

    private fun attachScrollListener() {
        // Called after every non-empty page. Clearing first means only one listener is ever
        // active.
        recyclerView?.clearOnScrollListeners()
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!loading) {
                    // canScrollVertically(1) is false once the list cannot move further down,
                    // which means its last rows are on screen.
                    if (!recyclerView.canScrollVertically(1)) {
                        currentPage++
                        getTransactions(false)
                    }
                }
            }
        })
    }

    private fun attachRecyclerViewAdapter() {
        adapter = TransactionParentAdapter(this, ArrayList())
        recyclerView?.adapter = adapter
    }
}
