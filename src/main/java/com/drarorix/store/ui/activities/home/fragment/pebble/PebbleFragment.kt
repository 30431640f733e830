/*
 * Shows a vertically swiped feed of pebble series in a ViewPager2, fetching one page from
 * PebbleViewModel at start and another each time the last item is selected. onCreateView must bind
 * views and read the stored token and user ID before attachAdapter runs, because paging and the
 * optional deep-linked pebble both read them. A pebble ID passed in arguments is fetched
 * separately and inserted at position 0 of the same adapter list. The fragment also restyles the
 * activity's shared header and window bars. Its back handler returns to page 0 before offering to
 * quit.
 */
package com.drarorix.store.ui.activities.home.fragment.pebble

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.pebble.Payload
import com.drarorix.store.model.pebble.PebbleSeriesResponse
import com.drarorix.store.ui.activities.pebbleResults.adapters.PebbleSeriesAdapter
import com.drarorix.store.util.AnimationUtil
import com.drarorix.store.util.BottomNavigationColor
import com.drarorix.store.util.Header
import com.drarorix.store.util.sharedPreference

class PebbleFragment : Fragment() {
    private var mCardView: ConstraintLayout? = null
    var mViewPager2Pebble: ViewPager2? = null
    private var token: String? = null
    var header: Header? = null
    private var mTextViewHYPD: TextView? = null
    private var cartQuantityTv: TextView? = null
    private var discoverBtn: ImageButton? = null
    /**
     * Read from the "pebble_id" argument; when set, that one pebble is fetched and placed first in
     * the feed.
     */
    var pebbleId: String? = null
    private var adapter: PebbleSeriesAdapter? = null
    /**
     * Zero-based number of the last series page requested; it goes up before each load-more fetch
     * and back down when that fetch fails.
     */
    private var currentPage = 0
    lateinit var pebbleViewModel: PebbleViewModel
    private var userId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with the fragment as lifecycle owner, so it only intercepts back presses
        // while this fragment is started. On the first page it opens a quit sheet; on any other
        // page it just scrolls back to page 0.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                try {
                    if (mViewPager2Pebble?.currentItem == 0) {

                        val view: View = LayoutInflater.from(requireContext()).inflate(R.layout.bottomsheet_quit, null)
                        val quitDialog = BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme)
                        quitDialog.setContentView(view)

                        val yesTv: TextView = view.findViewById<TextView>(R.id.yes_tv)
                        yesTv.setOnClickListener {
                            // finishAffinity closes this activity and every activity below it in
                            // the same task.
                            requireActivity().finishAffinity()
                        }

                        val noTv: TextView = view.findViewById<TextView>(R.id.no_tv)
                        noTv.setOnClickListener {
                            // Hiding through the sheet behavior dismisses the dialog without
                            // quitting.
                            quitDialog.behavior.state = BottomSheetBehavior.STATE_HIDDEN
                        }


                        quitDialog.show()
                    } else {
                        mViewPager2Pebble?.setCurrentItem(0)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
    }



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root = inflater.inflate(R.layout.fragment_pebble, container, false)
        // Scoped to this fragment, so the ViewModel survives configuration changes but not removal
        // of the fragment.
        pebbleViewModel = ViewModelProvider(this).get(PebbleViewModel::class.java)

        // Order matters: attachAdapter needs the pager from bindViews, the token from getUserInfo
        // and pebbleId, all set above it.
        bindViews(root)
        getUserInfo()
        pebbleId = arguments?.getString("pebble_id")
        attachAdapter()
        BottomNavigationColor.setDarkMode(requireActivity(), activity?.findViewById<BottomNavigationView>(R.id.nav_view))
        BottomNavigationColor.setDarkMode(requireActivity(), activity?.findViewById<BottomNavigationView>(R.id.nav_view_creator))
        // Window changes apply to the whole activity and stay after leaving this screen; any
        // failure is ignored and the root is still returned.
        try {
            val window = requireActivity().window
            val decorView = window.decorView

            decorView.setSystemUiVisibility(8)

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.black)
            window.navigationBarColor = ContextCompat.getColor(requireContext(),R.color.black)
        } catch (e: Exception) {

        }
        return root
    }

    private fun getUserInfo() {
        try {
            // If reading either value throws, both are cleared, so requests go out with a null
            // token.
            token = sharedPreference.getToken(requireContext())
            userId = sharedPreference.getUserID(requireContext())
        }catch (e: Exception){
            token = null
            userId = null
        }
    }

    private fun bindViews(it: View?) {
        mViewPager2Pebble = it?.findViewById(R.id.viewPager2Pebble)
        mCardView = it?.findViewById(R.id.roundCornerLayoutPebble)
        // These views are looked up in the activity, not this fragment's layout, so they are null
        // if the activity lacks them.
        mTextViewHYPD = activity?.findViewById(R.id.textViewHeader)
        cartQuantityTv = it?.findViewById(R.id.cart_quantity_tv)
        discoverBtn = activity?.findViewById(R.id.imageButtonSearch)

        setUpHeader()
    }

    /**
     * Called from bindViews and again on every onResume, so the header styling and listeners are
     * reapplied each time the fragment returns.
     */
    private fun setUpHeader() {
        try{
            header = requireActivity().findViewById(R.id.header)
            var searchbtn = header?.findViewById<ImageButton>(R.id.imageButtonSearch)
            var headertext = requireActivity().findViewById<TextView>(R.id.textViewHeader)

            headertext?.visibility = VISIBLE
            header?.visibility = VISIBLE

            mTextViewHYPD?.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.white))
            mTextViewHYPD?.text = getString(R.string.app_name)

            searchbtn?.setImageTintList(ContextCompat.getColorStateList(requireContext(), R.color.white))
            searchbtn?.setImageResource(R.drawable.ic_search)

            header?.findViewById<ImageButton>(R.id.imageButtonBag)?.setImageTintList(ContextCompat.getColorStateList(requireContext(), R.color.white))
            header?.findViewById<LinearLayout>(R.id.discover_layout)?.setVisibility(VISIBLE)
            // The !! throws if a header view is missing; the outer catch then logs it, and the
            // search and title listeners below are not set.
            AnimationUtil.expandAnimation(0,  header?.findViewById<TextView>(R.id.discoverTv)!!)
            AnimationUtil.fadeInPebbleContent( header?.findViewById<View>(R.id.background_view)!!)
            // The background fades in now and fades out 3000 ms later on the main thread; the
            // delayed call runs even if the fragment has left by then, and its own catch keeps a
            // failure from propagating.
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    AnimationUtil.fadeOutPebbleContent( header?.findViewById<View>(R.id.background_view)!!)

                }catch (e: java.lang.Exception){
                    e.printStackTrace()
                }
            }, 3000)

            searchbtn?.setOnClickListener {
                findNavController().navigate(R.id.navigation_discover)
            }
            var headerTv = requireActivity().findViewById<TextView>(R.id.textViewHeader)
            // Tapping the header title jumps back to the top of the feed.
            headerTv?.setOnClickListener {
                mViewPager2Pebble?.setCurrentItem(0)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    private fun attachAdapter() {
        // Starts empty from page 0; pages are added as responses arrive.
        currentPage = 0
        // The adapter owns the list that both paging and the deep-linked pebble add to.
        adapter = PebbleSeriesAdapter(this, arrayListOf(),null)
        mViewPager2Pebble?.orientation = ViewPager2.ORIENTATION_VERTICAL
        mViewPager2Pebble?.adapter = adapter

        mViewPager2Pebble?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            var previousPosition = 1
            override fun onPageSelected(position: Int) {
                // Index of the last item: with 5 series loaded, selecting position 4 requests the
                // next page. With an empty list this is -1, so no selected position matches and
                // nothing extra loads.
                val itemCount = mViewPager2Pebble?.adapter?.itemCount?.minus(1)
                if (position == itemCount!!) {
                    // Load more pebbles
                    currentPage++
                    fetchAndLoadPebble(currentPage, token, false)
                }
            }
        })

        try {
            // Page 0 and the deep-linked pebble are requested together; whichever arrives first,
            // the deep-linked one is inserted at index 0 and series pages are appended after it.
            fetchAndLoadPebble(currentPage, token, false)
            loadPebbleFromIntent()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    private fun fetchAndLoadPebble(currentPage: Int, token: String?, load: Boolean) {
        try {
            // Uses the field token, not the parameter; the observer is tied to the view lifecycle,
            // so updates stop once the view is destroyed.
            pebbleViewModel.getPebbleSeries(this.token, currentPage).observe(viewLifecycleOwner, { response ->
                if (response.success && response.payload != null) {
                    val newPebbles = response.payload
                    // New series are appended after what is already shown and the whole list is
                    // redrawn.
                    adapter!!.list.addAll(newPebbles)
                    adapter!!.notifyDataSetChanged()
                } else {
                    // Decrement currentPage to retry loading the current page
                    this.currentPage--
                    if (response.error != null) {
                        // Only failures carrying an error message show a toast; the page is
                        // requested again the next time the last item is selected.
                        Toast.makeText(requireContext(), response.error, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun pausePlayer(){
        // get(0) is the pager's first child view; this pauses the player of the first
        // StyledPlayerView found beneath it.
        val viewHolder = mViewPager2Pebble?.get(0)?.findViewById<StyledPlayerView>(R.id.exoplayer)
        viewHolder?.player?.pause()
    }

    fun loadPebbleFromIntent() {
        if (pebbleId != null) {
            // Shadows the field with a request path; for an ID of abc the path is
            // pebble/id?id=abc.
            val pebbleId = "pebble/id?id=${this.pebbleId}"

            try {
                pebbleViewModel.getPebbleById(token, pebbleId).observe(viewLifecycleOwner, Observer { response ->
                    if (response.success && response.payload != null) {

                        // Create a new Series object
                        val newPayload = PebbleSeriesResponse.Series(
                            null,
                            null,
                            null,
                            arrayListOf(response.payload.id!!),
                            arrayListOf<Payload>(response.payload),
                            true,
                            null,
                            null
                        )

                        // Inserted at the front so the requested pebble is the first page; on a
                        // failed response nothing is added.
                        adapter?.list?.add(0, newPayload)
                        adapter?.notifyItemInserted(0) // Notify adapter about item insertion at position 0
                    }
                })
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setUpHeader()

        try {
            // Resets pebble_expanded to false in the auth_token_production preferences on each
            // resume; apply writes it asynchronously.
            val sharedPreferences: SharedPreferences = requireContext().getSharedPreferences("auth_token_production", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            editor.putBoolean("pebble_expanded", false)
            editor.apply()
        }catch (e: Exception){

        }

    }
}
