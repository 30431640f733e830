/*
 * Shows a creator's collections as a vertical list and opens a product screen for the tapped one.
 * newInstance stores the creator id and a type in the arguments. onCreateView inflates and binds
 * the list and shimmer views, onViewCreated reads the arguments and attaches an empty adapter, and
 * onResume asks the view model for a page of collections. Each successful response replaces the
 * adapter's list, so items never pile up across resumes, and the adapter calls back into
 * onCategorySelection with the chosen collection.
 */
package com.drarorix.store.ui.activities.infuencerBrandProfile.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.drarorix.store.R
import com.drarorix.store.model.GetCreatorCollectionResponse
import com.drarorix.store.ui.activities.ShowCollectionProducts
import com.drarorix.store.ui.activities.infuencerBrandProfile.InfluencerBrandViewModel
import com.drarorix.store.ui.activities.infuencerBrandProfile.adapters.CollectionAdapter
import com.drarorix.store.util.sharedPreference

class CollectionOnProfileFragment :
    Fragment(R.layout.fragment_influencer_collection),
    CollectionAdapter.OnCollectionSelectedListener {
    private var adapter: CollectionAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Page size sent with each request, together with currentPage, which this class leaves at 0,
     * so only the first page is ever fetched.
     */
    var size = 50
    private var currentPage = 0
    private var id: String? = null
    private var type: String? = null
    private var token: String? = null
    private var shimmerLayout: ShimmerFrameLayout? = null
    var mainLayout: LinearLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Views are bound here, before onViewCreated, so recyclerView is already set when the
        // adapter is attached there.
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_influencer_collection, parent, false)
        bindView(view)
        return view
    }


    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        id = arguments?.getString("id")
        type = arguments?.getString("type")
        token = sharedPreference.getToken(requireContext())
        // The adapter starts with an empty list; each response replaces the contents of its dataSet.
        adapter = CollectionAdapter(requireContext(), ArrayList(), this)
        recyclerView?.adapter = adapter
    }


    fun bindView(
        view: View,
    ) {
        recyclerView = view?.findViewById(R.id.rv_collection)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        shimmerLayout = view?.findViewById(R.id.shimmer_layout)
    }

    override fun onResume() {
        super.onResume()
        // The view model is scoped to this fragment; each onResume starts a new observation tied
        // to viewLifecycleOwner, which ends when the view is destroyed.
        val model = ViewModelProvider(this)[InfluencerBrandViewModel::class.java]
        // id!! throws if the fragment was built without an "id" argument, so create it through
        // newInstance.
        model.getCreatorCollection(id!!, currentPage, size).observe(viewLifecycleOwner) {
            if (it.success && it.payload != null) {
                shimmerLayout?.visibility = View.GONE
                // Clearing before addAll means a repeated delivery, such as after returning to
                // this screen, shows the list once instead of twice.
                adapter!!.dataSet!!.clear()
                adapter!!.dataSet!!.addAll(it.payload!!)
                adapter!!.notifyDataSetChanged()
            } else {
                // On failure or a null payload the previously shown list is kept, and the user
                // only gets a toast.
                shimmerLayout?.visibility = View.GONE
                Toast.makeText(requireContext(), "No collection found.", Toast.LENGTH_SHORT).show()
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onCategorySelection(payload: GetCreatorCollectionResponse.Payload) {
        val intent = Intent(requireContext(), ShowCollectionProducts::class.java)
        val bundle = Bundle()
        // catalog_ids is copied into an ArrayList because putStringArrayList takes that type; id
        // and name are each sent under two extra keys.
        bundle.putStringArrayList("catalog_id", ArrayList(payload.catalog_ids))
        intent.putExtra("collection", bundle)
        intent.putExtra("lvl1_id", payload.id)
        intent.putExtra("lvl1_name", payload.name)
        intent.putExtra("title", payload.name)
        intent.putExtra("collection_id", payload.id)
        intent.putExtra("collection_image", payload.image.src)
        intent.putExtra("influencer_id", payload.influencer_id)
        startActivity(intent)
    }

    companion object {
        /**
         * Puts id and type in the arguments that onViewCreated reads; without them, onResume fails
         * on id!!.
         */
        fun newInstance(id: String, type: String): CollectionOnProfileFragment {
            val fragment = CollectionOnProfileFragment()
            val bundle = Bundle()
            bundle.putString("id", id)
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
