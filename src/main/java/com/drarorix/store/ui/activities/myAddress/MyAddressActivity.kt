/*
 * Shows the signed-in user's saved delivery addresses and lets them add, edit and delete entries
 * through bottom-sheet dialogs. onCreate reads the token, builds the add sheet and an empty list
 * adapter, then calls getAddresses, which fetches the user detail first and uses its id to load
 * the address list. Adapter callbacks open edit and delete sheets, and these are inflated anew on
 * each callback. The userId stays empty until the user-detail response arrives, and the add, edit
 * and delete requests all read it. A successful add or edit reloads the whole list, while a delete
 * removes only the affected row.
 */
package com.drarorix.store.ui.activities.myAddress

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
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.drarorix.store.R
import com.drarorix.store.model.address.AddAddressRequest
import com.drarorix.store.model.address.EditAddressRequest
import com.drarorix.store.model.address.GetAddressResponse
import com.drarorix.store.ui.activities.deliveryAddress.AddressListAdapter
import com.drarorix.store.ui.activities.deliveryAddress.AddressViewModel
import com.drarorix.store.util.AddressUtil
import com.drarorix.store.util.sharedPreference
import io.sentry.Sentry

class MyAddressActivity : AppCompatActivity(), AddressListAdapter.OnOptionsSelectionListener {

    /**
     * This default instance is replaced in onCreate by the ViewModelProvider one, so every request
     * and observer uses the activity-scoped ViewModel.
     */
    private var viewModel: AddressViewModel = AddressViewModel()
    /**
     * An empty value means no stored token, and onCreate then finishes the activity instead of
     * loading data.
     */
    private var token: String = ""
    /**
     * Set only inside getAddresses from the user-detail payload; add, edit and delete requests
     * send whatever it holds at click time.
     */
    private var userId: String = ""
    private var adapter: AddressListAdapter? = null
    /**
     * Built once in onCreate and reused; the edit and delete dialogs below are replaced each time
     * the adapter reports a selection.
     */
    private var addAddressDialog: BottomSheetDialog? = null
    private var deleteDialog: BottomSheetDialog? = null
    private var editAddressDialog: BottomSheetDialog? = null

    /**
     * mainLayout holds the list, nothingLayout is the empty state, and the shimmer is the loading
     * placeholder hidden when the user detail arrives.
     */
    private var mainLayout: LinearLayout? = null
    private var nothingLayout: LinearLayout? = null
    private var shimmerFrameLayout: ShimmerFrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_address)

        // A null token becomes an empty string through the elvis, which the check below treats as
        // not logged in.
        token = sharedPreference.getToken(this)?.toString() ?: ""
        viewModel = ViewModelProvider(this).get(AddressViewModel::class.java)

        findViewById<ImageButton>(R.id.back_btn)
            .setOnClickListener {
                finish()
            }

        findViewById<ImageButton>(R.id.back_btn2)
            .setOnClickListener {
                finish()
            }

        mainLayout = findViewById(R.id.main_layout)
        nothingLayout = findViewById(R.id.nothing_layout)
        shimmerFrameLayout = findViewById(R.id.shimmer_layout)

        // Built before the add buttons get listeners, so addAddressDialog is already set when
        // either button is tapped.
        inflateAddNewAddressBottomSheet()

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        // Starts with an empty list that getAddresses fills; the activity itself receives edit,
        // remove and select callbacks.
        adapter = AddressListAdapter(this, ArrayList(), this)
        recyclerView.setAdapter(adapter)

        findViewById<TextView>(R.id.add_new_address_btn)
            .setOnClickListener {
                addAddressDialog?.show()
            }
        findViewById<TextView>(R.id.add_new_address_btn_2)
            .setOnClickListener {
                addAddressDialog?.show()
            }

        if (token.isNotEmpty()) {
            shimmerFrameLayout?.visibility = View.VISIBLE
            shimmerFrameLayout?.startShimmer()
            getAddresses()
        } else {
            Toast.makeText(this, "Please log in to add delivery address", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    /**
     * Chains two requests: the user detail supplies the id that the address request needs, so the
     * list cannot load until the first response arrives.
     */
    fun getAddresses() {
        viewModel.getUserLoggedInDetail(
        token
        ).observe(this){
            shimmerFrameLayout?.visibility = View.GONE
            // With a null payload the shimmer is hidden but neither the list nor the empty layout
            // is toggled.
            if(it.payload != null) {
                // The double-bang throws if the payload has no id.
                userId = it.payload?.id!!
                Log.d("Address", "onCreate: user id "+ userId)
                viewModel.getAddresses(
                    token,
                    it.payload?.id!!
                ).observe(this@MyAddressActivity){ addressesResponse ->
                    addressesResponse.payload?.let {
                        nothingLayout?.visibility = View.GONE
                        mainLayout?.visibility = View.VISIBLE
                        // Clearing before addAll keeps a reload after add or edit from duplicating
                        // rows already shown.
                        adapter?.dataSet?.clear()
                        adapter?.dataSet?.addAll(it)
                        adapter?.notifyDataSetChanged()
                    }
                        ?: kotlin.run {
                            nothingLayout?.visibility = View.VISIBLE
                            mainLayout?.visibility = View.GONE
                        }
                }
            }
        }
    }

    /**
     * Inflates the add form into addAddressDialog, prefills name and phone from stored
     * preferences, wires pin-code lookup and validates on submit before sending an add request.
     * The homeTv, officeTv and otherTv views are looked up but not used further here.
     */
    fun inflateAddNewAddressBottomSheet() {
        val inflater = LayoutInflater.from(this)
        val bottomSheetView: View = inflater.inflate(R.layout.bottomsheet_add_new_address, null)
        addAddressDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        addAddressDialog?.setContentView(bottomSheetView)

        val pinEt = bottomSheetView.findViewById<TextInputEditText>(R.id.pin_et)
        val stateEt = bottomSheetView.findViewById<TextInputEditText>(R.id.state_et)
        val addressEt = bottomSheetView.findViewById<TextInputEditText>(R.id.address_et)
        val addressLine2Et = bottomSheetView.findViewById<TextInputEditText>(R.id.address_et_1)
        val contactNumberEt = bottomSheetView.findViewById<TextInputEditText>(R.id.contact_no_et)
        val districtEt = bottomSheetView.findViewById<TextInputEditText>(R.id.district_et)
        val cityEt = bottomSheetView.findViewById<TextInputEditText>(R.id.city_et)

        val submitBtn = bottomSheetView.findViewById<TextView>(R.id.submit_btn)

        val nameEt = bottomSheetView.findViewById<TextInputEditText>(R.id.name_et)
        val homeTv = bottomSheetView.findViewById<TextView>(R.id.textviewHome)
        val officeTv = bottomSheetView.findViewById<TextView>(R.id.textViewOffice)
        val otherTv = bottomSheetView.findViewById<TextView>(R.id.textViewOther)

            // Prefills only when a stored value exists; the user can still overwrite either field.
            if (sharedPreference.getData(this, "full_name") != null)
                nameEt.setText(sharedPreference.getData(this, "full_name").toString())

            if (sharedPreference.getData(this, "phone_no") != null)
                contactNumberEt.setText(sharedPreference.getData(this, "phone_no").toString())

        // Fill district and state from the pin code lookup
        pinEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Fires once the text reaches six characters, and again on every later edit, so
                // typing a seventh digit sends another lookup; the double-bang throws if the
                // editable is null.
                if (s?.length!! > 5) {
                    viewModel.getPinCodeRelatedDetails(
                        s.toString()
                    ).observe(this@MyAddressActivity) {
                        if (it != null) {
                            // Reads only the first result and its first post office; any other
                            // status clears district and state, so values from an earlier pin do
                            // not linger.
                            if (it[0].status == "Success" && it[0].postOffice != null) {
                                districtEt?.setText(it[0].postOffice!![0].district)
                                stateEt?.setText(it[0].postOffice!![0].state)

                            } else {
                                districtEt?.setText("")
                                stateEt?.setText("")
                            }
                        }
                    }
                }
            }
        })

        // token is a non-null String here, so the let block runs on every click.
        submitBtn.setOnClickListener {
            token?.let {
                // Checks run in a fixed order and stop at the first failure, so only one field
                // shows an error at a time; here the pin only has to be non-empty.
                if (pinEt?.text!!.length == 0) {
                    pinEt.setError("Please enter a valid pin code")
                    return@setOnClickListener
                }

                if (stateEt?.text!!.length == 0) {
                    stateEt.setError("Please enter your state")
                    return@setOnClickListener
                }

                if (cityEt?.text!!.length == 0) {
                    cityEt.setError("Please enter your city")
                    return@setOnClickListener
                }

                if (nameEt?.text!!.length == 0) {
                    nameEt.setError("Please enter the full name of receiver")
                    return@setOnClickListener
                }

                // Requires exactly ten characters, all digits; for example "9876543210" passes,
                // while "98765 4321" fails the regex because of the space.
                if (contactNumberEt?.text!!.length != 10 || !contactNumberEt.text.toString()
                        .matches("[0-9]+".toRegex())
                ) {
                    contactNumberEt.setError("Please enter a valid contact number")
                    return@setOnClickListener
                }

                if (addressEt?.text!!.length == 0) {
                    addressEt.setError("Please enter your shipping address")
                    return@setOnClickListener
                }

                if (districtEt?.text!!.length == 0) {
                    districtEt.setError("Please enter your district")
                    return@setOnClickListener
                }

                // Disabled only after validation passes, so a rejected form leaves the button
                // usable; it is re-enabled when the response arrives.
                submitBtn.isEnabled = false

                var lineonn =
                    addressEt.text.toString() + ' ' + addressLine2Et?.text + ", " +
                            cityEt?.text.toString() + ", " +
                            stateEt?.text.toString() + ", India, " + pinEt?.text.toString()

                // init must run before map is read. The map is keyed by state name, and a name
                // with no entry sends "Not Found" as the first State field alongside the typed
                // name.
                val addressUtil = AddressUtil()
                addressUtil.init()

                var realState: String = addressUtil.map.get(stateEt?.text.toString()) ?: "Not Found"

                // The catch covers exceptions thrown while building the request or starting the
                // call; only a non-null message is sent to Sentry.
                try {
                    viewModel.addAddress(
                        token,
                        AddAddressRequest(
                            cityEt?.text.toString(),
                            AddAddressRequest.ContactNumber(
                                contactNumberEt.text.toString(),
                                "+91"
                            ),
                            AddAddressRequest.Country("IND", "India"),
                            nameEt?.text.toString(),
                            districtEt?.text.toString(),
                            true,
                            true,
                            true,
                            addressEt.text.toString(),
                            addressLine2Et?.text.toString(),
                            pinEt?.text.toString(),
                            AddAddressRequest.State(realState, stateEt?.text.toString()),
                            userId
                        )
                    ).observe(this@MyAddressActivity) {
                        // Any response re-enables the button; only success reloads the list and
                        // closes the sheet, so on failure the typed values stay in place.
                        submitBtn.isEnabled = true
                        if (it.success) {
                            getAddresses()
                            addAddressDialog?.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    e.message?.let {
                        Sentry.captureMessage(it)
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh edit sheet from the same layout as the add form, prefills it from the chosen
     * address, and on submit sends an edit request keyed by the address id. It repeats the add
     * form's validation and lookup, except that the pin must be exactly six characters.
     */
    fun inflateEditAddressBottomSheet(payload: GetAddressResponse.Payload) {
        val inflater = LayoutInflater.from(this)
        val bottomSheetView: View = inflater.inflate(R.layout.bottomsheet_add_new_address, null)
        editAddressDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        editAddressDialog?.setContentView(bottomSheetView)

        val pinEt = bottomSheetView.findViewById<TextInputEditText>(R.id.pin_et)
        val stateEt = bottomSheetView.findViewById<TextInputEditText>(R.id.state_et)
        val addressEt = bottomSheetView.findViewById<TextInputEditText>(R.id.address_et)
        val addressLine2Et = bottomSheetView.findViewById<TextInputEditText>(R.id.address_et_1)
        val contactNumberEt = bottomSheetView.findViewById<TextInputEditText>(R.id.contact_no_et)
        val cityEt = bottomSheetView.findViewById<TextInputEditText>(R.id.city_et)
        val districtEt = bottomSheetView.findViewById<TextInputEditText>(R.id.district_et)

        val titleTv = bottomSheetView.findViewById<TextView>(R.id.title_tv)
        val submitBtn = bottomSheetView.findViewById<TextView>(R.id.submit_btn)

        val nameEt = bottomSheetView.findViewById<TextInputEditText>(R.id.name_et)
        val homeTv = bottomSheetView.findViewById<TextView>(R.id.textviewHome)
        val officeTv = bottomSheetView.findViewById<TextView>(R.id.textViewOffice)
        val otherTv = bottomSheetView.findViewById<TextView>(R.id.textViewOther)

        titleTv.text = "Edit address"
        pinEt?.setText(payload.postal_code)

        // Commas are stripped from state, second line and district before they are shown, so a
        // saved value such as "Kerala," appears as "Kerala".
        stateEt?.setText(payload.state.name.replace(",", ""))
        addressEt?.setText(payload.line1.toString())
        // The second line is set only when the payload has a non-empty value; otherwise the field
        // keeps its empty default.
        if (!payload.line2.isNullOrEmpty() && addressLine2Et != null)
            addressLine2Et?.setText(payload.line2.toString().replace(",", ""))

        districtEt?.setText(payload.district.replace(",", ""))

        contactNumberEt?.setText(payload.contact_number.number)

        nameEt?.setText(payload.display_name)
        cityEt?.setText(payload.city)

        // Clears the second-line field when its text is the literal word null, so that word is
        // neither shown nor sent.
        if (((addressLine2Et?.text).toString() == "null") && (addressLine2Et != null))
            addressLine2Et.setText("")

        // Fill district and state from the pin code lookup
        pinEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Same lookup as the add form; note that the prefilled pin is set before this watcher
            // is attached, so opening the sheet does not trigger a lookup.
            override fun afterTextChanged(s: Editable?) {
                if (s?.length!! > 5) {
                    viewModel.getPinCodeRelatedDetails(
                        s.toString()
                    ).observe(this@MyAddressActivity) {
                        if (it != null) {
                            if (it[0].status == "Success" && it[0].postOffice != null) {
                                districtEt?.setText(it[0].postOffice!![0].district)
                                stateEt?.setText(it[0].postOffice!![0].state)

                            } else {
                                districtEt?.setText("")
                                stateEt?.setText("")
                            }
                        }
                    }
                }
            }
        })

        submitBtn.setOnClickListener {
            token?.let {
                // The length check makes the empty check redundant: the pin must be exactly six
                // characters, for example "56000" is rejected.
                if (pinEt?.text!!.length == 0 || pinEt.text.toString().length != 6) {
                    pinEt.setError("Please enter a valid pin code")
                    return@setOnClickListener
                }

                if (stateEt?.text!!.length == 0) {
                    stateEt.setError("Please enter your state")
                    return@setOnClickListener
                }

                if (cityEt?.text!!.length == 0) {
                    cityEt.setError("Please enter your city")
                    return@setOnClickListener
                }

                if (nameEt?.text!!.length == 0) {
                    nameEt.setError("Please enter the full name of receiver")
                    return@setOnClickListener
                }

                if (contactNumberEt?.text!!.length != 10 || !contactNumberEt.text.toString()
                        .matches("[0-9]+".toRegex())
                ) {
                    contactNumberEt.setError("Please enter a valid contact number")
                    return@setOnClickListener
                }

                if (addressEt?.text!!.length == 0) {
                    addressEt.setError("Please enter your shipping address")
                    return@setOnClickListener
                }

                if (districtEt?.text!!.length == 0) {
                    districtEt.setError("Please enter your district")
                    return@setOnClickListener
                }

                submitBtn.isEnabled = false

                var lineonn =
                    addressEt.text.toString() + ' ' + addressLine2Et?.text + ", " +
                            stateEt.text.toString() + ", " +
                            ", " + cityEt.text.toString() + ", " +
                            "India, " + pinEt.text.toString()

                val addressUtil = AddressUtil()
                addressUtil.init()

                // Same state-name lookup as the add form, with "Not Found" as the fallback code.
                var realState: String = addressUtil.map.get(stateEt.text.toString()) ?: "Not Found"

                try {
                    // userId identifies the owner and payload.id the address being replaced; the
                    // three true flags sit in the same positions as in the add request.
                    viewModel.editAddress(
                        token,
                        EditAddressRequest(
                            userId,
                            payload.id,
                            nameEt.text.toString(),
                            addressEt.text.toString(),
                            (addressLine2Et?.text).toString(),
                            districtEt.text.toString(),
                            cityEt.text.toString(),
                            EditAddressRequest.State(
                                realState,
                                stateEt.text.toString()
                            ),
                            pinEt.text.toString(),
                            EditAddressRequest.Country("IND", "India"),
                            true,
                            true,
                            true,
                            EditAddressRequest.ContactNumber(
                                contactNumberEt.text.toString(),
                                "+91"
                            )
                        )
                    ).observe(this@MyAddressActivity) {
                        // On failure the dialog stays open with the edited values so the user can
                        // retry.
                        submitBtn.isEnabled = true
                        if (it.success) {
                            getAddresses()
                            editAddressDialog?.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    e.message?.let {
                        Sentry.captureMessage(it)
                    }
                }
            }
        }
    }

    /**
     * Inflates a yes/no confirmation sheet; position is captured when the sheet opens and later
     * used to remove that row locally.
     */
    fun inflateDeleteAddressBottomSheet(payload: GetAddressResponse.Payload, position: Int) {
        val inflater = LayoutInflater.from(this)
        val bottomSheetView: View = inflater.inflate(R.layout.bottomsheet_quit, null)

        deleteDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        deleteDialog?.setContentView(bottomSheetView)
        val title = bottomSheetView.findViewById<TextView>(R.id.title_tv)
        val noTv = bottomSheetView.findViewById<TextView>(R.id.no_tv)
        val yesTv = bottomSheetView.findViewById<TextView>(R.id.yes_tv)

        title.text = "Are you sure you want to delete this address?"

        yesTv.setOnClickListener {
            viewModel.deleteAddress(
                token,
                userId,
                payload.id
            ).observe(this@MyAddressActivity){
                if(it.success){
                    // Removes the row at the captured position instead of reloading, so the
                    // dataset and the recycler view stay in step without another request; on
                    // failure the dialog remains open.
                    adapter?.dataSet?.removeAt(position)
                    adapter?.notifyItemRemoved(position)
                    deleteDialog?.dismiss()
                }
            }
        }

        // Closing without confirming sends no request and leaves the list unchanged.
        noTv.setOnClickListener { deleteDialog?.dismiss() }
    }

    /**
     * Rebuilds the sheet on every selection so its fields reflect the address just chosen, not an
     * earlier one.
     */
    override fun onEditSelected(payload: GetAddressResponse.Payload) {
        inflateEditAddressBottomSheet(payload)
        editAddressDialog?.show()
    }

    /**
     * The delete sheet is rebuilt each time so the yes button targets this payload and position.
     */
    override fun onRemoveSelected(payload: GetAddressResponse.Payload, position: Int) {
        inflateDeleteAddressBottomSheet(payload, position)
        deleteDialog?.show()
    }

    /**
     * Selecting an address does nothing on this screen; only edit and remove have actions.
     */
    override fun onAddressSelected(payload: GetAddressResponse.Payload) {}
}
