/*
 * Shows one size chart: newInstance packs the payload as JSON and the unit into the arguments, and
 * onViewCreated reads them back, loads the image with Glide and pivots the specs into columns. The
 * specs are a list of JSON objects, one per row, and each key becomes one SpecItem holding that
 * key's value from every row, in row order. The columns go to SizeChartRecyclerAdapter, which also
 * receives the unit.
 */
package com.drarorix.store.ui.fragment.sizeChart

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.drarorix.store.R
import com.drarorix.store.model.sizeProfile.SizeProfileResponse
import com.drarorix.store.model.sizeProfile.SpecItem
import com.drarorix.store.ui.fragment.sizeChart.adapters.SizeChartRecyclerAdapter

class SizeChartFragment : Fragment(R.layout.fragment_size_chart) {

    var payload: SizeProfileResponse.Payload? = null
    private var unit: String? = null

    private val TAG = javaClass.name


    private var imageView: ImageView? = null
    private var recyclerView: RecyclerView? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only overwrites payload when the argument exists, so a value set on the public property
        // is otherwise kept.
        if (arguments?.getString("payload") != null)
            payload = Gson().fromJson(arguments?.getString("payload"), SizeProfileResponse.Payload::class.java)
        unit = arguments?.getString("unit")

        // Must run before the image and adapter steps, which use the bound fields.
        bindViews(view)

        if (payload?.image != null) {
            Glide.with(view)
                    .load(payload?.image?.src).into(imageView!!)
        }

        if (payload?.specs != null) {
            val json = payload?.specs!!
            // Column keys come from the first spec object alone, so this needs at least one object
            // in specs.
            val list = ArrayList<String>(json[0].keySet())
            val specList = ArrayList<SpecItem>()

            // One column per spec key; each JSON value is stored quoted, so the quotes are stripped
            for (key in list) {
                val values = ArrayList<String>()

                for (obj in payload?.specs!!) {
                    val data = obj.get(key).toString()
                    // For example, a value that Gson prints as "38", with quotes, becomes 38.
                    values.add(data.substring(1, data.length - 1))
                }

                // The size column always goes first
                if(key.toLowerCase()=="size")
                    specList.add(0, SpecItem(key, values))

                else specList.add(SpecItem(key, values))

            }

            Log.d(TAG, "onViewCreated spec items: $specList")

            // The unit must be present whenever specs exist; each cell uses it to pick centimetres
            // or inches.
            val adapter = SizeChartRecyclerAdapter(requireContext(), specList, unit!!)
            recyclerView?.adapter = adapter
        }
    }


    private fun bindViews(view: View) {
        imageView = view.findViewById(R.id.imageView)
        recyclerView = view.findViewById(R.id.recycler_view)
        // Horizontal, so the spec columns sit side by side.
        recyclerView?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
    }


    companion object {
        fun newInstance(payload: SizeProfileResponse.Payload, unit: String): SizeChartFragment {
            val instance = SizeChartFragment()
            val bundle = Bundle()
            // As JSON: the specs are Gson objects, which can't be serialized when the state is saved.
            bundle.putString("payload", Gson().toJson(payload))
            bundle.putString("unit", unit)
            instance.arguments = bundle
            return instance
        }
    }


}
