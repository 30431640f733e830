/*
 * Shows a list of live streams to a signed-in user and opens the stream screen when one is picked.
 * onCreateView inflates the layout and styles the host activity's shared header and bottom bar. If
 * a "live_id" argument is present, it either forwards to LivestreamActivity or asks the user to
 * log in. It then connects a RecyclerView to LiveShoppingListAdapter and, when a stored token
 * exists, observes the view model's LiveData on the view lifecycle. onResume restyles the header,
 * clears the adapter and fetches again, so the list reloads each time the fragment returns.
 * Without a token, a non-cancelable bottom sheet offers login or going back.
 */
package com.drarorix.store.ui.activities.home.fragment.liveFragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.live.GetLiveStreamResponse
import com.drarorix.store.ui.activities.livestream.LivestreamActivity
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.util.BottomNavigationColor
import com.drarorix.store.util.Header
import com.drarorix.store.util.sharedPreference

/**
 * Implements the adapter's listener, so taps on rows arrive in onItemClicked.
 */
class LiveFragment: Fragment(), LiveShoppingListAdapter.LiveShoppingListListener {


    /**
     * These views are null until onCreateView assigns them, and they are shared with onResume and
     * the observer callback.
     */
    var adapter: LiveShoppingListAdapter?=null
    var shimmerFrameLayout: ShimmerFrameLayout?=null
    var emptyLayout: LinearLayout?=null
    private lateinit var viewModel: LiveFragmentViewModel
    /**
     * Read once in onCreateView; onResume reads a fresh token into a local variable instead.
     */
    private var token: String? = null

    private var header: Header? = null
    private var cartQuantityTv: TextView? = null

    override fun onResume() {
        super.onResume()
        val view = requireView()
        setUpHeader(view)
        try {
            // Both the regular and creator bottom bars are restyled; an exception from the first
            // skips the second and is only logged.
            BottomNavigationColor.setLightMode(requireActivity().findViewById<BottomNavigationView>(R.id.nav_view), requireActivity())
            BottomNavigationColor.setLightMode(requireActivity().findViewById<BottomNavigationView>(R.id.nav_view_creator), requireActivity())
        }catch (e: Exception){
            e.printStackTrace()
        }

        try {
            shimmerFrameLayout?.visibility = View.GONE
            val token: String? = sharedPreference.getToken(requireContext())
            if (token != null) {
                // Clearing before the fetch keeps stale rows from showing until new data arrives;
                // with no token, the current list is left as it is.
                adapter?.dataSet?.clear()
                adapter?.notifyDataSetChanged()
                getLivestreams(token)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_live, container, false)
        BottomNavigationColor.setLightMode(activity?.findViewById<BottomNavigationView>(R.id.nav_view),  requireActivity())
        setUpHeader(view)

        // A "live_id" argument sends the user straight to the stream screen along with "payload".
        // The id is removed only after launching, so in the login case it stays and the check at
        // the end of this method skips a second sheet.
        if (arguments?.getString("live_id") != null) {
            try {
                if (sharedPreference.getToken(requireContext()) == null) {

                    displayLoginBottomSheet()
                } else {
                    val intent = Intent(requireContext(), LivestreamActivity::class.java)
                    intent.putExtra("live_id", arguments?.getString("live_id"))
                    intent.putExtra("payload", arguments?.getSerializable("payload"))
                    requireContext().startActivity(intent)
                    arguments?.remove("live_id")
                }
            }catch (_: Exception){}
        }


        // Scoped to this fragment, so the view model outlives configuration changes of the view.
        viewModel = ViewModelProvider(this).get(LiveFragmentViewModel::class.java)
        try {
            token = sharedPreference.getToken(requireContext())
        }catch (e: Exception){
            token = null
            e.printStackTrace()
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())


        emptyLayout = view.findViewById(R.id.empty_layout)
        // Show the empty state if nothing has been laid out shortly after creation
        emptyLayout?.let {
            // If no row has been laid out 800 ms after creation, the empty state is shown; the
            // observer hides it again when data arrives.
            it.postDelayed({
                if(recyclerView.childCount == 0){
                    emptyLayout?.visibility = View.VISIBLE
                }
            }, 800L)
        }

        // The adapter starts with an empty list and is filled when the observer sets dataSet.
        adapter = LiveShoppingListAdapter(requireContext(), ArrayList(), this)
        recyclerView.adapter = adapter

        shimmerFrameLayout = view.findViewById(R.id.shimmer_layout)
        // With a token, streams are fetched. Without one, the login sheet is shown here only if
        // the "live_id" branch above did not already handle it.
        if (token != null){
            shimmerFrameLayout?.visibility = View.GONE
            token?.let { getLivestreams(it) }
        }else if (arguments?.getString("live_id") == null){
            displayLoginBottomSheet()
        }
        return view
    }

    /**
     * Header views belong to the host activity, so they are found through activity rather than the
     * passed view; any lookup failure is swallowed.
     */
    private fun setUpHeader(view: View){
        try {
            val textViewHeader = activity?.findViewById<TextView>(R.id.textViewHeader)
            val header = activity?.findViewById<Header>(R.id.header)

            textViewHeader?.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.black))
            textViewHeader?.setText(R.string.title_live_shopping)
            header?.findViewById<ImageButton>(R.id.imageButtonSearch)?.imageTintList = ContextCompat.getColorStateList(requireContext(), R.color.white)
            header?.findViewById<ImageButton>(R.id.imageButtonBag)?.imageTintList = ContextCompat.getColorStateList(requireContext(), R.color.black)
            textViewHeader?.visibility = View.VISIBLE
            header?.visibility = View.VISIBLE
        }catch (_: Exception){

        }
    }
    private fun getLivestreams(token: String){
        try {
            // The observer is bound to this fragment's view lifecycle. Each
            // call registers another observer on a new LiveData.
            viewModel.getLiveStreams(token).observe(viewLifecycleOwner){
                shimmerFrameLayout?.visibility = View.GONE
                // A non-empty payload replaces the adapter's list and hides the empty state. A
                // null or empty payload shows the empty state; the shimmer is hidden in both
                // cases.
                if(it?.payload != null && (it.payload as ArrayList<GetLiveStreamResponse.Payload>).isNotEmpty()){
                    if (adapter != null){
                        adapter?.dataSet = it.payload as ArrayList<GetLiveStreamResponse.Payload>
                    }
                    adapter?.notifyDataSetChanged()
                    emptyLayout?.visibility = View.GONE
                }else{
                    emptyLayout?.visibility = View.VISIBLE
                }
            }
        }catch (_: Exception){}
    }

    /**
     * Reuses the quit sheet layout with its texts replaced; setCancelable(false) leaves the two
     * buttons as the only way to close it.
     */
    private fun displayLoginBottomSheet() {
        try {
            val bottomSheetView = LayoutInflater.from(context).inflate(R.layout.bottomsheet_quit, null)
            val dialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
            dialog.setContentView(bottomSheetView)
            dialog.setCancelable(false)
            val titleTv = bottomSheetView.findViewById<TextView>(R.id.title_tv)
            val titleNoBtn = bottomSheetView.findViewById<TextView>(R.id.no_tv)
            val titleYesBtn = bottomSheetView.findViewById<TextView>(R.id.yes_tv)

            val title = "You need to be logged in to use this feature."
            titleTv.text = title

            titleNoBtn.text = "Cancel"
            titleYesBtn.text = "I want to login"

            titleNoBtn.setOnClickListener {
                dialog.dismiss()
                try {
                    // Cancel leaves this destination by popping the navigation back stack.
                    findNavController().popBackStack()
                }catch (_: Exception){

                }
            }
            titleYesBtn.setOnClickListener {
                dialog.dismiss()
                try {
                    startActivity(Intent(requireContext(), SignUpSignInActivity::class.java))
                    // Finishing the host activity means Back from sign-in does not return to this
                    // screen.
                    requireActivity().finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Passes the id, name and whole payload to the stream screen; if the fragment is detached,
     * context is null and nothing starts.
     */
    override fun onItemClicked(payload: GetLiveStreamResponse.Payload, position: Int){
        val intent = Intent(context, LivestreamActivity::class.java)
        intent.putExtra("live_id", payload.id)
        intent.putExtra("live_name", payload.name)
        intent.putExtra("payload", payload)
        context?.startActivity(intent)
    }
}
