/*
 * Lists the people tagged in a pebble inside a bottom sheet. Each row has a picture, a name and a
 * Follow/Following button, and a tap on the row goes to the listener. If a row's
 * is_followed_by_user is null, the adapter asks viewModel for that influencer's info and styles
 * the button from the answer. A true or false value styles the button at once. The host sets
 * viewModel and viewLifeCycleOwner after construction, and every lookup, follow and unfollow is
 * observed on that owner. The button's label serves as the follow state, and a tap with no stored
 * token opens a login prompt instead.
 */
package com.drarorix.store.ui.activities.home.fragment.pebble.adapters

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.drarorix.store.R
import com.drarorix.store.model.PostFollowRequest
import com.drarorix.store.model.pebble.InfluencerInfo
import com.drarorix.store.ui.activities.home.fragment.pebble.PebbleViewModel
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.util.sharedPreference
import com.makeramen.roundedimageview.RoundedImageView

class BottomSheetTaggedPeopleAdapter(
    private val context: Context,
    var listOfImageView: ArrayList<InfluencerInfo>,
    val listener: BottomsheetTaggedPeopleListener,
    val influencerId: String
) : RecyclerView.Adapter<BottomSheetTaggedPeopleAdapter.ViewHolder>() {

    /**
     * This is read again from shared preferences on every bind and shared by all rows. It is sent
     * as the first field of PostFollowRequest.
     */
    var customerId : String ? = null
    /**
     * Lookups and follow or unfollow results are observed on this owner. A follow tap does nothing
     * while it is null.
     */
    var viewLifeCycleOwner : LifecycleOwner? = null
    /**
     * While this is null, no lookup, follow or unfollow request is made.
     */
    var viewModel : PebbleViewModel? = null
    inner class ViewHolder(inflate: View) :
        RecyclerView.ViewHolder(inflate) {
            val imageViewPic : RoundedImageView = inflate.findViewById(R.id.imageViewProfilePic)
            val textView : TextView = inflate.findViewById(R.id.textViewName)
            val buttonFollow = inflate.findViewById<TextView>(R.id.buttonFollow)
        }

    /**
     * Being a fun interface, the listener can be passed as a lambda.
     */
    fun interface BottomsheetTaggedPeopleListener{
        fun onInfluencerClicked(item : InfluencerInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_tagged_person, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = listOfImageView[position]
        Glide.with(context).load(listOfImageView[position].profile_image?.src).centerCrop().into(holder.imageViewPic)

        holder.textView.text = listOfImageView[position].name

        // A null token marks the user as not logged in, and the follow button then only opens the
        // login prompt.
        val token = sharedPreference.getToken(context)
        customerId = sharedPreference.getData(context,"id")

        // The button is re-enabled first because this holder may be recycled from a row whose
        // pending lookup disabled it.
        holder.buttonFollow.isEnabled = true
        // The three-state flag works like this: null means unknown and must be fetched, true draws
        // Following, and false draws Follow.
        if(listOfImageView[position].is_followed_by_user == null){
            checkIfInfluencerFollowed(holder, token,  item)
        }else if(listOfImageView[position].is_followed_by_user == true){
            holder.buttonFollow.text = "Following"
            holder.buttonFollow.setTextColor(ContextCompat.getColor(context,R.color.orange))
            holder.buttonFollow.background = ContextCompat.getDrawable(context, R.drawable.rectangle_curved_filled_10)
            holder.buttonFollow.backgroundTintList = ContextCompat.getColorStateList(context, R.color.orange_opacity_10)
        }else{
            holder.buttonFollow.text = "Follow"
            holder.buttonFollow.setTextColor(ContextCompat.getColor(context, R.color.gray))
            holder.buttonFollow.background = ContextCompat.getDrawable(context, R.drawable.button_border_gray)
            holder.buttonFollow.backgroundTintList = null
        }
        // The tap chooses follow or unfollow by comparing the label, so these strings must match
        // the ones the styling code sets. For example, a row with the flag false shows "Follow". A
        // tap sends a follow request, and on success the label becomes "Following", so the next
        // tap unfollows.
        holder.buttonFollow.setOnClickListener {
            if(token == null){
                displayLoginBottomSheet()
                return@setOnClickListener
            }
            val id = listOfImageView[position].id!!
            Log.d("Influencer", "onBindViewHolder: "+id)
            if(holder.buttonFollow.text == "Follow") {
                // If any of these three is missing, the follow tap is ignored and no feedback is
                // shown.
                if( customerId != null && viewLifeCycleOwner!=null && viewModel!=null ){
                    val request = PostFollowRequest(customerId!!, listOfImageView[position].id!!)
                    viewModel!!.followInfluencer(token, request).observe(viewLifeCycleOwner!!){
                        if(it.success) {
                            // Storing the result on the item means a later rebind, such as after
                            // scrolling, draws the right state without a new lookup.
                            item.is_followed_by_user = true
                            holder.buttonFollow.text = "Following"
                            holder.buttonFollow.setTextColor(ContextCompat.getColor(context, R.color.orange))
                            holder.buttonFollow.background = ContextCompat.getDrawable(context, R.drawable.rectangle_curved_filled_10)
                            holder.buttonFollow.backgroundTintList = ContextCompat.getColorStateList(context, R.color.orange_opacity_10)
                        }
                    }
                }
            }else if(holder.buttonFollow.text == "Following") {
                val request = PostFollowRequest(customerId!!, listOfImageView[position].id!!)
                viewModel?.unfollowInfluencer(token, request)?.observe(viewLifeCycleOwner!!){
                    if(it.success) {
                        item.is_followed_by_user = false
                        holder.buttonFollow.text = "Follow"
                        holder.buttonFollow.setTextColor(ContextCompat.getColor(context, R.color.gray))
                        holder.buttonFollow.background = ContextCompat.getDrawable(context, R.drawable.button_border_gray)
                        holder.buttonFollow.backgroundTintList = null
                    }
                }
            }
        }
        // A row tap hands the listener the item at the position captured when the row was bound.
        holder.itemView.setOnClickListener {
            listener.onInfluencerClicked(listOfImageView[position])
        }
    }

    override fun getItemCount(): Int {
       return listOfImageView.size
    }

    /**
     * The button is disabled until the answer arrives, so a tap cannot act on a label left over
     * from a recycled row. It stays disabled if viewModel is null, the call fails or the payload
     * is null. The answer is not written back to the item, so each bind of such a row fetches
     * again.
     */
    private fun checkIfInfluencerFollowed(holder: ViewHolder, token: String?, item: InfluencerInfo) {
        holder.buttonFollow.isEnabled = false
        viewModel?.getInfluencerInfo(item.id!!,token)?.observe(viewLifeCycleOwner!!){
            // A reply can arrive after this holder has been rebound to another item, so it is
            // applied only if the holder still shows the same object. For example, a holder shows
            // A and is then reused for B. A's reply then finds B at adapterPosition and is
            // dropped. A position of -1 makes getOrNull return null and is dropped as well.
            if (listOfImageView.getOrNull(holder.adapterPosition) !== item) return@observe
            if(it.success && it.payload!=null) {

                holder.buttonFollow.isEnabled = true
                if (it.payload?.is_followed_by_user == true) {
                    holder.buttonFollow.text = "Following"
                    holder.buttonFollow.setTextColor(ContextCompat.getColor(context, R.color.orange))
                    holder.buttonFollow.background = ContextCompat.getDrawable(context, R.drawable.rectangle_curved_filled_10)
                    holder.buttonFollow.backgroundTintList = ContextCompat.getColorStateList(context, R.color.orange_opacity_10)
                } else {
                    holder.buttonFollow.text = "Follow"
                    holder.buttonFollow.setTextColor(ContextCompat.getColor(context, R.color.gray))
                    holder.buttonFollow.background = ContextCompat.getDrawable(context, R.drawable.button_border_gray)
                    holder.buttonFollow.backgroundTintList = null
                }
            }
        }
    }

    /**
     * Reuses the quit bottom-sheet layout with login wording. Cancel dismisses the sheet, and the
     * login choice starts SignUpSignInActivity from the adapter's context.
     */
    private fun displayLoginBottomSheet(){
        val view = LayoutInflater.from(context).inflate(R.layout.bottomsheet_quit,null)
        val bottomSheetDialog = BottomSheetDialog(context,R.style.BottomSheetDialogTheme)
        bottomSheetDialog.setContentView(view)

        val tvTilte : TextView = view.findViewById(R.id.title_tv)
        val tvNo : TextView = view.findViewById(R.id.no_tv)
        val tvYes : TextView = view.findViewById(R.id.yes_tv)

        tvTilte.text = "You need to be logged in to use this feature."
        tvNo.text = "Cancel"
        tvYes.text = "I want to login"

        tvNo.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        tvYes.setOnClickListener {
            context.startActivity(Intent(context, SignUpSignInActivity::class.java))
        }
        bottomSheetDialog.show()
    }
}
