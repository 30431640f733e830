/*
 * Shows the signed-in user's saved delivery addresses and lets them add, edit, delete or pick one,
 * handing the picked address back to the calling screen as a result. onCreate reads the token and
 * user id from preferences, then getAddresses fills the adapter's list from the view model; the
 * adapter reports taps through onAddressSelected, onEditSelected and onRemoveSelected. Adding and
 * editing both happen in bottom sheets built from one layout. Each save sends a create or edit
 * request, then a set-address request, then reloads the list and caches the address. Every exit
 * finishes with result code 200 and carries the codEligible flag, which checkEligibility may
 * change asynchronously.
 */
package com.drarorix.store.ui.activities.deliveryAddress

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.drarorix.store.R
import com.drarorix.store.model.address.AddAddressRequest
import com.drarorix.store.model.address.EditAddressRequest
import com.drarorix.store.model.address.GetAddressResponse
import com.drarorix.store.model.address.SetAddressRequest
import com.drarorix.store.ui.activities.cart.CartViewModel
import com.drarorix.store.util.AddressUtil
import com.drarorix.store.util.Constants
import com.drarorix.store.util.sharedPreference

/**
 * Acts as the adapter's options listener, so list rows drive selection, editing and removal
 * through the three overridden callbacks at the end of the class.
 */
class DeliveryAddressActivity : AppCompatActivity(), AddressListAdapter.OnOptionsSelectionListener {
    private var adapter: AddressListAdapter? = null
    /**
     * Assigned in onCreate before any request; the pin watchers, save flows, delete and selection
     * all go through it.
     */
    private lateinit var viewModel: AddressViewModel
    /**
     * Both token and userId come from shared preferences in onCreate. Loading only starts when
     * both are non-null, while later requests dereference them with !!.
     */
    private var token: String? = null
    private var userId: String? = null
    /**
     * Replaced by every inflateAddNewAddressBottomSheet call, together with addAddressDialog, so
     * both always refer to the most recently built add sheet.
     */
    private var addNewAddressBottomSheet: View? = null
    private var addAddressDialog: BottomSheetDialog? = null
    private var deleteDialog: BottomSheetDialog? = null
    /**
     * Replaced by each inflateEditAddressBottomSheet call; the show listener reads this field to
     * expand the sheet.
     */
    private var editAddressDialog: BottomSheetDialog? = null
    private var recyclerView: RecyclerView? = null
    private var emptyAddressLayout: LinearLayout? = null
    private var mainLayout: LinearLayout? = null
    private var shimmerFrameLayout: ShimmerFrameLayout? = null
    /**
     * Starts from the "codEligible" extra, which is false when absent. checkEligibility may
     * overwrite it, and its current value goes into every result intent.
     */
    private var codEligible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_address)
        token = sharedPreference.getToken(this)
        userId = sharedPreference.getUserID(this)
        codEligible = intent.getBooleanExtra("codEligible", false)
        viewModel = ViewModelProvider(this).get(AddressViewModel::class.java)
        findViewById<ImageButton>(R.id.back_btn).setOnClickListener {
            val intent = Intent().apply {
                putExtra("addressEdited", false)
                putExtra("codEligible", codEligible)
            }
            // Result code 200 is used on every exit path. Back exits mark addressEdited false and
            // carry no address fields.
            setResult(200, intent)
            finish()
        }
        // The second back button behaves the same as the first one and as onBackPressed.
        findViewById<ImageButton>(R.id.back_btn2).setOnClickListener {
            val intent = Intent().apply {
                putExtra("addressEdited", false)
                putExtra("codEligible", codEligible)
            }
            setResult(200, intent)
            finish()
        }
        mainLayout = findViewById(R.id.main_layout)
        emptyAddressLayout = findViewById(R.id.nothing_layout)
        shimmerFrameLayout = findViewById(R.id.shimmer_layout)
        // Building the add sheet here means addAddressDialog is non-null before any list callback
        // can run, which onAddressSelected relies on when it hides that dialog with !!.
        inflateAddNewAddressBottomSheet()
        // Replaces the freshly inflated root with the add_new_address_bs view found inside the
        // dialog; the !! throws if the dialog holds no such view.
        addNewAddressBottomSheet = addAddressDialog?.findViewById<LinearLayout>(R.id.add_new_address_bs)!!
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        // The adapter starts with an empty list; getAddresses fills its dataSet in place rather
        // than creating a new adapter.
        adapter = AddressListAdapter(this, ArrayList(), this)
        recyclerView?.adapter = adapter
        findViewById<TextView>(R.id.add_new_address_btn).setOnClickListener {
            // Rebuilding the sheet before each show gives a fresh form with only the contact
            // number prefilled, instead of reusing values from an earlier attempt.
            inflateAddNewAddressBottomSheet()
            addAddressDialog?.show()
        }
        findViewById<TextView>(R.id.add_new_address_btn_2).setOnClickListener {
            inflateAddNewAddressBottomSheet()
            addAddressDialog?.show()
        }
        // Without both a token and a user id no request is made, so the shimmer stays hidden and
        // the list is never filled.
        if (token != null && userId != null) {
            shimmerFrameLayout?.visibility = View.VISIBLE
            shimmerFrameLayout?.startShimmer()
            getAddresses()
        }
    }

    /**
     * Mirrors the two back buttons, so every way out without choosing returns the same result.
     */
    override fun onBackPressed() {
        val intent = Intent().apply {
            putExtra("addressEdited", false)
            putExtra("codEligible", codEligible)
        }
        setResult(200, intent)
        finish()
    }

    /**
     * Clears the list, then observes the view model's response. When it arrives the shimmer stops,
     * and a non-null payload shows the list while a null payload shows the empty layout. It is
     * called again after each successful save to reload.
     */
    fun getAddresses() {
        Log.d("Address", "onCreate: user id $userId")
        // Clearing before the request means a reload shows an empty list until the response
        // replaces it.
        adapter?.dataSet?.clear()
        adapter?.notifyDataSetChanged()
        viewModel.getAddresses(token!!, userId!!).observe(this) {
            shimmerFrameLayout?.stopShimmer()
            shimmerFrameLayout?.visibility = View.GONE
            if (it.payload != null) {
                emptyAddressLayout?.visibility = View.GONE
                mainLayout?.visibility = View.VISIBLE
                // The list is cleared again right before adding, so after each response the
                // dataSet holds exactly that payload.
                adapter?.dataSet?.clear()
                adapter?.dataSet?.addAll(it.payload)
                adapter?.notifyDataSetChanged()
            } else {
                emptyAddressLayout?.visibility = View.VISIBLE
                mainLayout?.visibility = View.GONE
            }
            // Opens the edit sheet for the address passed in by the caller, if any
            if (intent.hasExtra("address_id")) {
                try {
                    Log.d("Address", "onCreate: " + intent.getStringExtra("address_id"))
                    // The search only runs when the list is non-empty. If no item's id equals the
                    // extra, nothing opens and the extra stays. Any exception here is caught and
                    // dropped, leaving the list as loaded.
                    if (!adapter?.dataSet?.isEmpty()!!) {
                        for (item in adapter?.dataSet!!) {
                            if (item.id == intent.getStringExtra("address_id")) {
                                // Removing the extra before opening the sheet makes it open only
                                // once; the reloads that follow a save skip this block.
                                intent.removeExtra("address_id")
                                inflateEditAddressBottomSheet(item)
                                editAddressDialog?.show()
                                break
                            }
                        }
                    }
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * Builds a new add-address sheet on each call and wires the pin lookup and the submit flow to
     * it. The field views are kept as locals, so the listeners read only this sheet's values.
     */
    fun inflateAddNewAddressBottomSheet() {
        addNewAddressBottomSheet = LayoutInflater.from(this).inflate(R.layout.bottomsheet_add_new_address, null)
        addAddressDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme).apply {
            setContentView(addNewAddressBottomSheet!!)
            // Sets the sheet to expanded each time it is shown, instead of leaving it in its
            // default state.
            setOnShowListener {
                addAddressDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        val pinEt = addNewAddressBottomSheet?.findViewById<TextInputEditText>(R.id.pin_et)
        val stateEt = addNewAddressBottomSheet?.findViewById<TextInputEditText>(R.id.state_et)
        val addressEt = addNewAddressBottomSheet?.findViewById<TextInputEditText>(R.id.address_et)
        val addressEt1 = addNewAddressBottomSheet?.findViewById<TextInputEditText>(R.id.address_et_1)
        val contactNoEt = addNewAddressBottomSheet?.findViewById<TextInputEditText>(R.id.contact_no_et)
        val districtEt = addNewAddressBottomSheet?.findViewById<TextInputEditText>(R.id.district_et)
        val nameEt = addNewAddressBottomSheet?.findViewById<TextInputEditText>(R.id.name_et)
        val cityEt = addNewAddressBottomSheet?.findViewById<TextInputEditText>(R.id.city_et)
        val submitBtn = addNewAddressBottomSheet?.findViewById<TextView>(R.id.submit_btn)
        // When the stored "phone_no" value exists, it prefills the contact field; the local named
        // name holds that value.
        val name = sharedPreference.getData(this, "phone_no")
        if (name != null) {
            contactNoEt?.setText(name)
        }
        // Fills district and state from the pin code lookup
        pinEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The lookup fires at six or more characters: "12345" does nothing, and "123456"
                // starts a request. Every qualifying edit starts another request and observer.
                if (s?.toString()?.length!! > 5) {
                    viewModel.getPinCodeRelatedDetails(s.toString()).observe(this@DeliveryAddressActivity) {
                        if (it != null) {
                            // Only the first result and its first post office are used. When the
                            // lookup fails, the add sheet leaves district and state as they were.
                            if (it[0].status == "Success" && it[0].postOffice != null) {
                                districtEt?.setText(it[0].postOffice!![0].district)
                                stateEt?.setText(it[0].postOffice!![0].state)
                            }
                        }
                    }
                }
            }
        })
        // The checks run in order and stop at the first failure, marking only that field with an
        // error. The second address line is optional and never checked.
        submitBtn?.setOnClickListener {
            if (token != null && userId != null) {
                // The pin must be exactly 6 characters long; this check does not require digits.
                if (pinEt?.text?.length == 0 || pinEt?.text.toString().length != 6) {
                    pinEt?.error = "Please enter a valid pin code"
                } else if (stateEt?.text?.length == 0) {
                    stateEt?.error = "Please check your Pin Code"
                } else if (cityEt?.text?.length == 0) {
                    cityEt?.error = "Please enter your city"
                } else if (nameEt?.text?.length == 0) {
                    nameEt?.error = "Please enter the full name of receiver"
                } else if (contactNoEt?.text?.length != 10 || !contactNoEt?.text.toString().matches("[0-9]+".toRegex())) {
                    contactNoEt?.error = "Please enter a valid contact number"
                } else if (addressEt?.text?.length == 0) {
                    addressEt?.error = "Please enter your shipping address"
                } else if (districtEt?.text?.length == 0) {
                    districtEt?.error = "Please enter your district"
                } else {
                    // The button stays disabled until the create response arrives.
                    submitBtn.isEnabled = false
                    // Example: line1 "L1", an empty line2, city "C", state "S" and pin "123456"
                    // give "L1 , C, S, India, 123456". The space before the first comma comes from
                    // the empty line2.
                    val plainAddress = "${addressEt?.text} ${addressEt1?.text}, ${cityEt?.text}, ${stateEt?.text}, India, ${pinEt?.text}"
                    val addressUtil = AddressUtil()
                    addressUtil.init()
                    // The ISO code is looked up by the exact state text. Text that is not a key in
                    // AddressUtil's map, including a different spelling or an extra space, yields
                    // "Not Found", and that value is still sent.
                    var isoCode = addressUtil.map[stateEt?.text.toString()] ?: "Not Found"
                    // Country is fixed to India and the phone prefix to +91. These values are sent
                    // untrimmed, unlike the set-address request that follows.
                    val addAddressRequest = AddAddressRequest(
                        cityEt?.text.toString(),
                        AddAddressRequest.ContactNumber(contactNoEt?.text.toString(), "+91"),
                        AddAddressRequest.Country("IND", "India"),
                        nameEt?.text.toString(),
                        districtEt?.text.toString(),
                        true,
                        true,
                        true,
                        addressEt?.text.toString(),
                        addressEt1?.text.toString(),
                        pinEt?.text.toString(),
                        AddAddressRequest.State(isoCode, stateEt?.text.toString()),
                        user_id = userId!!
                    )
                    // This is a two-step save: the create response supplies the new address id
                    // that the set-address request needs, so that request can only be built inside
                    // this observer.
                    viewModel.addAddress(token = token!!, addAddressRequest = addAddressRequest).observe(this) { addResponse ->
                        submitBtn.isEnabled = true
                        // The button is enabled again before this check, so a failed create only
                        // re-enables it and shows no message.
                        if (addResponse.success) {
                            if (token != null) {
                                // Same form values as the create request, but trimmed, with the
                                // server-assigned id and the combined plainAddress string added.
                                val setAddressRequest = SetAddressRequest(
                                    userId!!,
                                    addResponse.payload?.id!!,
                                    nameEt?.text.toString().trim(),
                                    addressEt?.text.toString().trim(),
                                    addressEt1?.text.toString().trim(),
                                    districtEt?.text.toString().trim(),
                                    cityEt?.text.toString().trim(),
                                    SetAddressRequest.State(isoCode, stateEt?.text.toString().trim()),
                                    pinEt?.text.toString().trim(),
                                    SetAddressRequest.Country("IND", "India"), plainAddress,
                                    true,
                                    true, true,
                                    SetAddressRequest.ContactNumber(contactNoEt?.text.toString().trim(), "+91")
                                )
                                // Only when this second call succeeds is the list reloaded, the
                                // address cached and the add sheet hidden and dismissed; on
                                // failure the sheet stays open.
                                viewModel.setAddress(token!!, setAddressRequest).observe(this) {
                                    if (it.success) {
                                        getAddresses()
                                        // The cached copy is rebuilt from the server's create
                                        // payload, not from the form, with the country forced to
                                        // India and the three flags set to true.
                                        saveAddressInCache(addResponse.payload!!.let { payload ->
                                            GetAddressResponse.Payload(
                                                payload.city,
                                                GetAddressResponse.ContactNumber(payload.phone_no.number, payload.phone_no.prefix),
                                                GetAddressResponse.Country("IND", "India"), payload.display_name, payload.district, payload.id, true, true, true, payload.line1, payload.line2,
                                                payload.plain_address, payload.postal_code, GetAddressResponse.State(payload.state.iso_code, payload.state.name),
                                            )
                                        })
                                        addAddressDialog!!.behavior.state = BottomSheetBehavior.STATE_HIDDEN
                                        addAddressDialog?.dismiss()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reuses the add layout, retitled and prefilled from the payload. Saving runs an edit request,
     * then a set-address request, then a reload and cache update. A failure at either step
     * re-enables the button and shows a toast.
     */
    fun inflateEditAddressBottomSheet(payload: GetAddressResponse.Payload) {
        val sheet = LayoutInflater.from(this).inflate(R.layout.bottomsheet_add_new_address, null)
        editAddressDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme).apply {
            setContentView(sheet)
            setOnShowListener {
                editAddressDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        val pinEt = sheet.findViewById<TextInputEditText>(R.id.pin_et)
        val stateEt = sheet.findViewById<TextInputEditText>(R.id.state_et)
        val addressEt = sheet.findViewById<TextInputEditText>(R.id.address_et)
        val addressEt1 = sheet.findViewById<TextInputEditText>(R.id.address_et_1)
        val contactNoEt = sheet.findViewById<TextInputEditText>(R.id.contact_no_et)
        val districtEt = sheet.findViewById<TextInputEditText>(R.id.district_et)
        val cityEt = sheet.findViewById<TextInputEditText>(R.id.city_et)
        val submitBtn = sheet.findViewById<TextView>(R.id.submit_btn)
        val nameEt = sheet.findViewById<TextInputEditText>(R.id.name_et)
        val titleTv = sheet.findViewById<TextView>(R.id.title_tv)
        titleTv.text = "Edit address"
        pinEt.setText(payload.postal_code)
        // Commas are removed from state, district and line2 before display, so "A, B" appears as
        // "A B" and is saved that way.
        stateEt.setText(payload.state.name.replace(",", ""))
        addressEt.setText(payload.line1.toString())
        // The second line is only filled when it is non-null and non-empty, leaving the field
        // blank otherwise.
        if (payload.line2 != null && payload.line2.length != 0) {
            addressEt1?.setText(payload.line2.replace(",", "").toString())
        }
        contactNoEt.setText(payload.contact_number.number)
        districtEt.setText(payload.district.replace(",", ""))
        nameEt?.setText(payload.display_name)
        cityEt?.setText(payload.city)
        // A literal "null" text in the second-line field is cleared, so that word is not saved
        // back as an address line.
        if (addressEt1?.text.toString() == "null") {
            addressEt1?.setText("")
        }
        // Fills district and state from the pin code lookup, clearing them when it fails
        pinEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s?.toString()?.length!! > 5) {
                    viewModel.getPinCodeRelatedDetails(s.toString()).observe(this@DeliveryAddressActivity) {
                        if (it != null) {
                            if (it[0].status == "Success" && it[0].postOffice != null) {
                                districtEt.setText(it[0].postOffice!![0].district)
                                stateEt.setText(it[0].postOffice!![0].state)
                            } else {
                                // Clearing both fields makes the state check on submit fail with
                                // "Please check your Pin Code" until a lookup succeeds.
                                districtEt.setText("")
                                stateEt.setText("")
                            }
                        }
                    }
                }
            }
        })
        submitBtn.setOnClickListener {
            if (token != null && userId != null) {
                // Same rules as the add form, but here the city is checked last instead of third.
                if (pinEt.text?.length == 0 || pinEt.text.toString().length != 6) {
                    pinEt.error = "Please enter a valid pin code"
                } else if (stateEt.text?.length == 0) {
                    stateEt.error = "Please check your Pin Code"
                } else if (nameEt?.text?.length == 0) {
                    nameEt?.error = "Please enter the full name of receiver"
                } else if (contactNoEt.text?.length != 10 || !contactNoEt.text.toString().matches("[0-9]+".toRegex())) {
                    contactNoEt.error = "Please enter a valid contact number"
                } else if (addressEt.text?.length == 0) {
                    addressEt.error = "Please enter your shipping address"
                } else if (districtEt.text?.length == 0) {
                    districtEt.error = "Please enter your district"
                } else if (cityEt.text?.length == 0) {
                    cityEt.error = "Please enter your city"
                } else {
                    // Disabled while the request runs; a failed response enables it again.
                    submitBtn.isEnabled = false
                    val updatedIso: String?
                    val addressUtil = AddressUtil()
                    addressUtil.init()
                    // Recomputed from the current state text, so a state changed by the pin lookup
                    // gets its own code; unknown text gives "Not Found".
                    updatedIso = addressUtil.map[stateEt.text.toString()] ?: "Not Found"
                    val plainAddress = "${addressEt.text} ${addressEt1?.text}, ${cityEt.text}, ${stateEt.text}, India, ${pinEt.text}"
                    // Sends the payload's existing id as address_id; no new id is obtained in this
                    // flow, unlike adding.
                    val editAddressRequest = EditAddressRequest(
                        user_id = userId!!,
                        address_id = payload.id,
                        display_name = nameEt?.text.toString().trim(),
                        line1 = addressEt.text.toString().trim(),
                        line2 = addressEt1?.text.toString().trim(),
                        district = districtEt.text.toString().trim(),
                        city = cityEt.text.toString().trim(),
                        state = EditAddressRequest.State(updatedIso, stateEt.text.toString().trim()),
                        postal_code = pinEt.text.toString().trim(),
                        country = EditAddressRequest.Country("IND", "India"),
                        is_billing_address = true,
                        is_default_address = true,
                        is_shipping_address = true,
                        contact_number = EditAddressRequest.ContactNumber(contactNoEt.text.toString().trim(), "+91")
                    )
                    // The edit response's body is not read. Only its success flag decides whether
                    // the set-address step runs.
                    viewModel.editAddress(token!!, editAddressRequest).observe(this@DeliveryAddressActivity) { response ->
                        Log.d("editAddressRequest", editAddressRequest.toString())
                        if (response.success) {
                            if (token != null) {
                                val setAddressRequest = SetAddressRequest(
                                    userId!!,
                                    payload.id,
                                    nameEt?.text.toString().trim(),
                                    addressEt.text.toString().trim(),
                                    addressEt1?.text.toString().trim(),
                                    districtEt.text.toString().trim(),
                                    cityEt.text.toString().trim(),
                                    SetAddressRequest.State(updatedIso, stateEt.text.toString().trim()),
                                    pinEt.text.toString().trim(),
                                    SetAddressRequest.Country("IND", "India"),
                                    plainAddress,
                                    true,
                                    true,
                                    true,
                                    SetAddressRequest.ContactNumber(contactNoEt.text.toString().trim(), "+91")
                                )
                                viewModel.setAddress(token!!, setAddressRequest).observe(this@DeliveryAddressActivity) {
                                    if (it.success) {
                                        getAddresses()
                                        // The cache entry is built from the trimmed form values
                                        // and the old id with a +91 prefix, because the edit
                                        // response carries no address to copy.
                                        saveAddressInCache(GetAddressResponse.Payload(
                                            cityEt.text.toString().trim(),
                                            GetAddressResponse.ContactNumber(contactNoEt.text.toString().trim(), "+91"),
                                            GetAddressResponse.Country("IND", "India"), nameEt?.text.toString().trim(), districtEt.text.toString().trim(), payload.id, true, true, true,
                                            addressEt.text.toString().trim(), addressEt1?.text.toString().trim(),
                                            plainAddress, pinEt.text.toString().trim(), GetAddressResponse.State(updatedIso, stateEt.text.toString().trim()),
                                        ))
                                        // Only the edit dialog is dismissed. The reload started
                                        // just above refreshes the list behind it.
                                        editAddressDialog?.dismiss()
                                    } else {
                                        submitBtn.isEnabled = true
                                        Toast.makeText(this@DeliveryAddressActivity, "Issue", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        } else {
                            submitBtn.isEnabled = true
                            Toast.makeText(this@DeliveryAddressActivity, "Address couldn't be saved", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a confirmation sheet from the quit layout. Yes deletes the address on the server and
     * then removes its row locally; No only dismisses the sheet.
     */
    fun inflateDeleteAddressBottomSheet(payload: GetAddressResponse.Payload, position: Int) {
        val sheet = LayoutInflater.from(this).inflate(R.layout.bottomsheet_quit, null)
        deleteDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme).apply {
            setContentView(sheet)
        }
        val titleTv = sheet.findViewById<TextView>(R.id.title_tv)
        val noTv = sheet.findViewById<TextView>(R.id.no_tv)
        val yesTv = sheet.findViewById<TextView>(R.id.yes_tv)
        titleTv.text = "Are you sure you want to delete this address?"
        yesTv.setOnClickListener {
            // On an unsuccessful response nothing changes and the sheet stays open.
            viewModel.deleteAddress(token!!, userId!!, payload.id).observe(this) { response ->
                if (response.success) {
                    // Uses the position passed when the sheet was built and removes by index with
                    // notifyItemRemoved, instead of reloading the whole list.
                    adapter?.dataSet?.removeAt(position)
                    adapter?.notifyItemRemoved(position)
                    deleteDialog?.dismiss()
                }
            }
        }
        noTv.setOnClickListener {
            deleteDialog?.dismiss()
        }
    }

    /**
     * Returns the tapped address to the caller, but only after two guards pass and a set-address
     * call succeeds.
     */
    override fun onAddressSelected(payload: GetAddressResponse.Payload) {
        // A missing name or ISO code sends the user to the edit sheet instead of returning, so
        // they can complete the address before it is picked.
        if (payload.display_name == null || payload.display_name.length == 0) {
            Toast.makeText(this, "Please enter a receiver's name", Toast.LENGTH_SHORT).show()
            inflateEditAddressBottomSheet(payload)
            editAddressDialog?.show()
            return
        }
        if (payload.state.iso_code == null || payload.state.iso_code.length == 0) {
            Toast.makeText(this, "Please verify all the details in this address", Toast.LENGTH_SHORT).show()
            inflateEditAddressBottomSheet(payload)
            editAddressDialog?.show()
            return
        }
        viewModel.setAddress(
            token!!, SetAddressRequest(
                id = userId!!,
                address_id = payload.id,
                display_name = payload.display_name,
                line1 = payload.line1,
                line2 = (payload.line2 ?: "") + " ",
                district = payload.district,
                city = payload.city,
                state = SetAddressRequest.State(payload.state.iso_code, payload.state.name),
                postal_code = payload.postal_code,
                country = SetAddressRequest.Country("IND", "India"),
                plain_address = payload.plain_address,
                is_billing_address = true,
                is_default_address = true,
                is_shipping_address = true,
                contact_number = SetAddressRequest.ContactNumber(payload.contact_number.number, "+91")
            )
        ).observe(this) {
            // Only on success is the address cached and the result set; on failure the screen
            // stays open with no message.
            if (it.success) {
                saveAddressInCache(payload)

                // Forces the add dialog hidden. That dialog is built in onCreate, so the !! finds
                // it non-null here.
                addAddressDialog!!.behavior.state = BottomSheetBehavior.STATE_HIDDEN
                // Returns the address as flat extras, plus codEligible as it stands at this
                // moment. The eligibility check just started by saveAddressInCache may not have
                // answered yet.
                val intent = Intent().apply {
                    putExtra("city", payload.city)
                    putExtra("state_name", payload.state.name)
                    putExtra("state_iso", payload.state.iso_code)
                    putExtra("district", payload.district)
                    putExtra("id", payload.id)
                    putExtra("phone", payload.contact_number.number)
                    putExtra("line1", payload.line1)
                    putExtra("line2", payload.line2)
                    putExtra("postal_code", payload.postal_code)
                    putExtra("display_name", payload.display_name)
                    putExtra("address", payload.plain_address)
                    putExtra("codEligible", codEligible)
                }
                setResult(200, intent)
                finish()
            }
        }
    }

    /**
     * The COD check is only started here and updates codEligible when its response arrives, while
     * the address is written to preferences right away under "savedAddress" (its id also under
     * current_address_id, which the pebble checkout reads).
     */
    private fun saveAddressInCache(address: GetAddressResponse.Payload) {
        checkEligibility(address)
        sharedPreference.setData(this, "savedAddress", Gson().toJson(address))
        sharedPreference.setData(this, Constants.currentAddressString, address.id)
    }

    private fun checkEligibility(address: GetAddressResponse.Payload) {
        // Fetches the CartViewModel from this activity's provider and sends only the token; the
        // result is written into codEligible.
        val viewModel = ViewModelProvider(this).get(CartViewModel::class.java)
        viewModel.checkCOD(token!!).observe(this@DeliveryAddressActivity) { checkCODResponse  ->
            codEligible = if ((checkCODResponse.payload != null && checkCODResponse.payload.status_code == 200) || (checkCODResponse.payload != null && checkCODResponse.payload.status_code == 201)) {
                if (checkCODResponse.success && !(checkCODResponse.payload.data.risk_flag != null && checkCODResponse.payload.data.risk_flag == "High Risk")) {
                    true
                } else {
                    false
                }
            } else {
                // A null payload or any other status code logs and sets the flag to false.
                Log.d("Response", "API not working")
                false
            }
        }
    }

    /**
     * Rebuilds the edit sheet for the tapped row every time, so its fields reflect that address
     * and not one opened earlier.
     */
    override fun onEditSelected(payload: GetAddressResponse.Payload) {
        inflateEditAddressBottomSheet(payload)
        editAddressDialog?.show()
    }

    /**
     * The row's position is captured now and used later by the delete confirmation to remove that
     * row.
     */
    override fun onRemoveSelected(payload: GetAddressResponse.Payload, position: Int) {
        inflateDeleteAddressBottomSheet(payload, position)
        deleteDialog?.show()
    }
}
