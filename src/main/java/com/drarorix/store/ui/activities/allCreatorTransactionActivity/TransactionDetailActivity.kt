/*
 * Shows the details of one creator ledger entry received through the launching intent, and lets
 * the user copy its reference ID and download a PDF receipt. onCreate reads the entry and the
 * stored token, binds the views and formats the timestamp, then branches on the entry type. Debit
 * entries show withdrawal amounts, TDS, status and payout destination; any other type is shown as
 * a refunded credit with most rows hidden. The invoice buttons go through requestPermission on API
 * 28 and below, which calls downloadPdf at once or leaves it to onRequestPermissionsResult, while
 * newer versions call downloadPdf directly. downloadPdf queues an authorized request with the
 * system DownloadManager.
 */
package com.drarorix.store.ui.activities.allCreatorTransactionActivity

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.drarorix.store.R
import com.drarorix.store.model.creatorDashboardInfo.GetLedgerInfoResponse
import com.drarorix.store.util.sharedPreference

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * Screen for a single ledger entry; all of its state comes from the intent extra and the stored
 * token, both read once in onCreate.
 */
class TransactionDetailActivity : AppCompatActivity() {
    /**
     * Base API address that downloadPdf joins with the invoice path and the entry's reference ID.
     */
    private val entityUrl = "https://entity.shop.example/api"
    private lateinit var back : ImageButton
    private lateinit var moneyTvBig : TextView
    private lateinit var moneyTvSmall : TextView
    private lateinit var withdrawalStatus : TextView
    private lateinit var withdrawalStatusTV : TextView
    private lateinit var creationTime : TextView
    private lateinit var transactionId : TextView
    private lateinit var transactionMethodTv : TextView
    private lateinit var transactionSourceTv : TextView
    private lateinit var copyIcon : ImageView
    private lateinit var withdraw : ImageView
    private lateinit var credited : ImageView
    private lateinit var tdsIcon : ImageView
    private lateinit var taxReduction : TextView
    private lateinit var taxReductionPercentage : TextView
    private lateinit var upiIdBankNumberTv : TextView
    private lateinit var upiBankIcon : ImageView
    private lateinit var line5 : View
    private lateinit var line3 : View
    private lateinit var line4 : View
    private lateinit var downloadInvoiceTv : TextView
    private lateinit var invoiceIcon : ImageView
    private lateinit var forward : ImageButton
    private lateinit var info : ImageView
    private lateinit var bubble1 : ConstraintLayout
    private lateinit var bubble2 : ConstraintLayout
    private lateinit var layout : ConstraintLayout
    private lateinit var withdrawalStatusBadge : ConstraintLayout
    private lateinit var moneyTransferred : TextView
    private lateinit var infoTv : TextView
    /**
     * Read from sharedPreference in onCreate and sent unchanged as the Authorization header of the
     * receipt download.
     */
    private var token : String? = null

    /**
     * Tracks whether both tooltip bubbles are showing; the info button flips it and a tap on the
     * root layout clears it.
     */
    private var tooltipOpened = false

    /**
     * Filled from the intent in onCreate; every later read, including the click handlers and
     * downloadPdf, goes through this field.
     */
    private var transaction : GetLedgerInfoResponse.Ledger? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_detail)

        // The plain as cast requires the "transaction" extra to be present and to be a serialized
        // Ledger, or onCreate throws.
        transaction = intent.getSerializableExtra("transaction") as GetLedgerInfoResponse.Ledger
        token = sharedPreference.getToken(this)

        // Must run before anything below touches a view, because all view fields are lateinit and
        // unset until bindViews assigns them.
        bindViews()

        back.setOnClickListener {
            this.finish()
        }

        // The parser reads the timestamp in the zone named IST, but outputDateFormat keeps the
        // device default zone, so the shown time is converted to device local time; any text after
        // the seconds is ignored by parse.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("IST")
        val outputDateFormat = SimpleDateFormat("dd MMM yyyy hh:mm aa")
        val outputDate = outputDateFormat.format(simpleDateFormat.parse(transaction?.created_at))

        creationTime.text = outputDate
        transactionId.text = "Txn ID: ${transaction?.reference?.id}"

        // Both bubbles always change together, so they act as one tooltip.
        info.setOnClickListener {
            if(tooltipOpened){
                tooltipOpened = false
                bubble1.visibility = View.GONE
                bubble2.visibility = View.GONE
            }
            else{
                tooltipOpened = true
                bubble1.visibility = View.VISIBLE
                bubble2.visibility = View.VISIBLE
            }
        }

        // A tap on the background closes the tooltip whatever its state.
        layout.setOnClickListener {
            tooltipOpened = false
            bubble1.visibility = View.GONE
            bubble2.visibility = View.GONE
        }

        // Only the exact string "debit" counts as a withdrawal; any other type, null included,
        // takes the refund branch below.
        if(transaction?.type == "debit"){

            if(transaction?.tds != null){
                val taxValue = transaction?.tds?.amount
                // NaN or zero prints a bare 0; otherwise the pattern keeps two decimals, and
                // DecimalFormat groups by its last interval of three, so 1234567.5 becomes
                // "1,234,567.50".
                if(taxValue?.isNaN() == true || taxValue == 0.0)
                    taxReduction.text = "- ${resources.getString(R.string.rupee_symbol)}0"
                else
                    taxReduction.text = "- ${resources.getString(R.string.rupee_symbol)}" + DecimalFormat("#,##,##,###.00").format(taxValue)

                val tds = transaction?.tds?.tds_in_percentage
                taxReductionPercentage.text = "TDS $tds%"

                val tdsPercentage = transaction?.tds?.tds_in_percentage
                infoTv.text = "The commission amount is subject to tax provision - TDS deduction of $tdsPercentage% is mandatory and will be applicable on every payment."
            }
            else{
                // Without TDS data the whole tax row goes, including the info button, since the
                // tooltip text is only filled when TDS exists.
                line3.visibility = View.GONE
                tdsIcon.visibility = View.GONE
                taxReduction.visibility = View.GONE
                taxReductionPercentage.visibility = View.GONE
                info.visibility = View.GONE
            }
            // The invoice row starts visible for every debit; the status switch hides it again for
            // every status except "accepted".
            line5.visibility = View.VISIBLE
            downloadInvoiceTv.visibility = View.VISIBLE
            invoiceIcon.visibility = View.VISIBLE
            forward.visibility = View.VISIBLE

            // This pattern has no decimals and DecimalFormat rounds half-even, so 1234.5 shows as
            // "1,234" and 1235.5 as "1,236".
            moneyTvBig.text = resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,##0").format(transaction?.debit_amount)
            // If the final amount is zero, the small figure falls back to the debit amount.
            if(transaction?.final_amount?.toDouble() != 0.0)
                moneyTvSmall.text = resources.getString(R.string.rupee_symbol) + DecimalFormat("#,##,##,###.00").format(transaction?.final_amount)
            else
                moneyTvSmall.text = resources.getString(R.string.rupee_symbol) +  DecimalFormat("#,##,##,###.00").format(transaction?.debit_amount)

            withdraw.visibility = View.VISIBLE
            credited.visibility = View.GONE

            // Only "accepted" and "rejected" are matched; any other status, null included, is
            // shown as still processing.
            when(transaction?.reference?.status){
                "accepted" -> {
                    withdrawalStatus.text = "Complete"
                    withdrawalStatus.setTextColor(ContextCompat.getColor(this, R.color.green))
                    moneyTransferred.text = "Transferred"
                    withdraw.setImageResource(R.drawable.ic_arrow_green_45)
                    withdrawalStatusBadge.setBackgroundResource(R.drawable.money_withdrawn_success)
                }
                "rejected" -> {
                    withdrawalStatus.text = "Failed"
                    withdrawalStatus.setTextColor(ContextCompat.getColor(this, R.color.red))
                    line5.visibility = View.GONE
                    moneyTransferred.text = "Transfer Failed"
                    downloadInvoiceTv.visibility = View.GONE
                    invoiceIcon.visibility = View.GONE
                    forward.visibility = View.GONE
                    withdraw.setImageResource(R.drawable.ic_cross_red)
                    withdrawalStatusBadge.setBackgroundResource(R.drawable.money_withdrawn_failed)
                    // setPadding takes raw pixels, not dp.
                    withdrawalStatusBadge.setPadding(10,10,10,10)
                }
                else -> {
                    withdrawalStatus.text = "In Processing\u2026"
                    withdrawalStatus.setTextColor(ContextCompat.getColor(this, R.color.orange))
                    line5.visibility = View.GONE
                    moneyTransferred.text = "Transferring"
                    downloadInvoiceTv.visibility = View.GONE
                    invoiceIcon.visibility = View.GONE
                    forward.visibility = View.GONE
                    withdraw.setImageResource(R.drawable.ic_orange_clock)
                    withdrawalStatusBadge.setBackgroundResource(R.drawable.money_withdrawn_processing)
                }
            }
            // Bank details win over a UPI ID when both are present; with neither, the destination
            // line is hidden but the method label keeps its layout text.
            if(transaction?.payout_information != null){
                if(transaction?.payout_information?.bank_information != null){
                    transactionMethodTv.text = "To Bank"
                    upiBankIcon.setImageResource(R.drawable.ic_bank)
                    val accountNo = transaction?.payout_information?.bank_information?.account_number
                    // Only numbers longer than four characters are masked, e.g. "123456789"
                    // becomes "**** **** 6789"; shorter ones leave the layout text in place.
                    if(accountNo!!.length > 4)
                    {
                        val last4Digits = accountNo.substring(accountNo.length - 4, accountNo.length)
                        upiIdBankNumberTv.text = "**** **** $last4Digits"
                    }
                }
                else{
                    val upiId = transaction?.payout_information?.upi_id
                    if(upiId != null){
                        transactionMethodTv.text = "To UPI"
                        upiBankIcon.setImageResource(R.drawable.ic_upi)
                        upiIdBankNumberTv.text = upiId
                    }
                    else{
                        upiIdBankNumberTv.visibility = View.GONE
                    }
                }
            }
            else {
                transactionMethodTv.visibility = View.GONE
                upiIdBankNumberTv.visibility = View.GONE
            }
        }

        else{
            // Non-debit entries are treated as refunded commission: no status, TDS, payout or
            // invoice rows, and a single signed amount.
            withdrawalStatusTV.text = "Money Refunded"
            moneyTransferred.visibility = View.GONE
            upiIdBankNumberTv.visibility = View.GONE
            transactionMethodTv.visibility = View.GONE
            upiBankIcon.visibility = View.GONE
            withdraw.visibility = View.GONE
            credited.visibility = View.VISIBLE
            withdrawalStatus.visibility = View.GONE
            line3.visibility = View.GONE
            info.visibility = View.GONE
            tdsIcon.visibility = View.GONE
            taxReduction.visibility = View.GONE
            taxReductionPercentage.visibility = View.GONE
            // Same whole-number rounding as the debit amount, with a leading plus, e.g. 250 shows
            // as "+ " plus the rupee string plus "250".
            moneyTvBig.text = "+ ${resources.getString(R.string.rupee_symbol)}" + DecimalFormat("#,##,##,##0").format(transaction?.commission_value)
            moneyTvSmall.visibility  = View.GONE
            line5.visibility = View.GONE
            downloadInvoiceTv.visibility = View.GONE
            invoiceIcon.visibility = View.GONE
            forward.visibility = View.GONE
            line4.visibility = View.GONE
        }

        // Copies the same reference ID that is shown as the Txn ID, as a plain-text clip labelled
        // "text".
        copyIcon.setOnClickListener {
            val transactionID = transaction?.reference?.id!!

            // Gets a handle to the clipboard service.
            val clipboard = getSystemService(
                    CLIPBOARD_SERVICE) as ClipboardManager

            // Creates a new text clip to put on the clipboard
            val clip = ClipData.newPlainText("text", transactionID)
            // Set the clipboard's primary clip.
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "Transaction ID copied!", Toast.LENGTH_SHORT).show()
        }

        downloadInvoiceTv.setOnClickListener {
            // On API 28 and below, saving to the public Downloads directory needs the runtime
            // write permission. The download starts directly when it is already granted, otherwise
            // from onRequestPermissionsResult. Newer versions enqueue it directly.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                requestPermission()
            } else {
                downloadPdf()
            }
        }

        // The arrow button takes the same permission-then-download path as the invoice text.
        forward.setOnClickListener {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                requestPermission()
            } else {
                downloadPdf()
            }
        }
    }

    /**
     * Looks up every view field from the layout set in onCreate; it must run after setContentView
     * or the lookups find nothing.
     */
    private fun bindViews() {
        back = findViewById(R.id.back_btn)
        moneyTvBig = findViewById(R.id.withdrawal_money_tv)
        moneyTvSmall = findViewById(R.id.withdrawal_money_small_tv)
        withdrawalStatus = findViewById(R.id.withdrawal_status)
        withdrawalStatusTV = findViewById(R.id.withdrawal_status_tv)
        creationTime = findViewById(R.id.date_time_tv)
        transactionId = findViewById(R.id.transaction_id_tv)
        transactionMethodTv = findViewById(R.id.transaction_method_tv)
        transactionSourceTv = findViewById(R.id.transaction_source_tv)
        upiIdBankNumberTv = findViewById(R.id.upi_account_number_tv)
        upiBankIcon = findViewById(R.id.upi_bank_ic)
        copyIcon = findViewById(R.id.copy_transaction_id)
        line5 = findViewById(R.id.line5)
        line3 = findViewById(R.id.line3)
        line4 = findViewById(R.id.line4)
        downloadInvoiceTv = findViewById(R.id.download_invoice_tv)
        invoiceIcon = findViewById(R.id.download_invoice_ic)
        forward = findViewById(R.id.download_invoice_btn)
        withdraw = findViewById(R.id.withdraw)
        credited = findViewById(R.id.credited)
        info = findViewById(R.id.more_info)
        taxReduction = findViewById(R.id.tax_reduction)
        taxReductionPercentage = findViewById(R.id.textView10)
        tdsIcon = findViewById(R.id.imageView5)
        moneyTransferred = findViewById(R.id.money_transferred)
        bubble1 = findViewById(R.id.bubble1)
        bubble2 = findViewById(R.id.bubble2)
        layout = findViewById(R.id.transaction_constraintLayout)
        withdrawalStatusBadge = findViewById(R.id.some_btn)
        infoTv = findViewById(R.id.info_tv)
    }

    /**
     * The toast appears on every call, but only debit entries enqueue a download; for other types
     * nothing else happens.
     */
    fun downloadPdf(){
        Toast.makeText(this,"Receipt Downloading", Toast.LENGTH_LONG).show()

        if(transaction?.type == "debit"){
            // The receipt is requested by the entry's reference ID, passed as debit_request_id.
            val uri = Uri.parse("$entityUrl/app/creator/commission/invoice/download?debit_request_id=${transaction?.reference?.id}")
            val desinationDirectory = Environment.DIRECTORY_DOWNLOADS
            // Each download uses this fixed name in the public Downloads directory.
            val title = "commission_receipt.pdf"

            val request = DownloadManager.Request(uri)

            request
                .addRequestHeader("Authorization", token!!)
                .setTitle("commission_receipt.pdf")
                .setMimeType("application/pdf")
                .setAllowedOverMetered(true)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(desinationDirectory,title)

            val downloadManager  = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            // The returned download ID is not kept; the system service carries on after the
            // activity closes and posts a notification on completion.
            downloadManager.enqueue(request)
        }
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE, the one permission requestPermission may ask for.
     */
    private fun hasExternalStoragePermission(): Boolean {
        val permission = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        return permission== PackageManager.PERMISSION_GRANTED
    }

    /**
     * Called only on API 28 and below, from the two invoice click handlers.
     */
    private fun requestPermission() {
        val permissionToRequest = mutableListOf<String>()
        // The list collects only permissions not yet granted. When it ends up empty, the request
        // is skipped and the download starts directly.
        if (!hasExternalStoragePermission()) {
            permissionToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (permissionToRequest.isNotEmpty()) {
            // Request code 0 is the one onRequestPermissionsResult matches to start the download.
            ActivityCompat.requestPermissions(
                this,
                permissionToRequest.toTypedArray(),
                0
            )
        } else {
            downloadPdf()
        }
    }
    /**
     * Receives the outcome of the dialog started in requestPermission and starts the download if
     * the permission was granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Android delivers empty arrays when the permission dialog is interrupted, so nothing is
        // started in that case.
        if(grantResults.isEmpty()){
            return
        }
        when(requestCode){
            0 -> {
                // One downloadPdf call per granted entry; since only one permission is requested,
                // this yields at most one download.
                for (result in grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        downloadPdf()
                    }
                }
            }
        }
    }
}
