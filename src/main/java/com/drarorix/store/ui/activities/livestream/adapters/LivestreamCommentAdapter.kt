/*
 * Shows livestream chat events in a RecyclerView. Each JSON object in dataSet has a "type" string
 * and a nested "data" object. A "comment" event fills the avatar, name and comment text. A "join"
 * event shows a single "<name> joined." line, with the avatar hidden and the comment text removed.
 * Each bind reads its row from dataSet by position, so the list can be swapped with setDataset.
 */
package com.drarorix.store.ui.activities.livestream.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drarorix.store.R
import org.json.JSONObject

class LivestreamCommentAdapter(
        val context: Context,
        var dataSet : ArrayList<JSONObject>
): RecyclerView.Adapter<LivestreamCommentAdapter.MyViewHolder>() {

    @SuppressLint("NotifyDataSetChanged")
    fun setDataset(dataSet: ArrayList<JSONObject>){
        this.dataSet = dataSet
    }

    class MyViewHolder(private val itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTv: TextView = itemView.findViewById(R.id.name_tv)
        val commentTv: TextView = itemView.findViewById(R.id.comment_tv)
        val profilePicIv: ImageView = itemView.findViewById(R.id.profile_pic_iv)

        fun getItemView(): View{
            return itemView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_live_comments, parent, false)

        return MyViewHolder(view)
    }

    // change the string attached against type of the JSONObject to constant
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if(dataSet[position].get("type") == "comment"){
            // Holders are recycled, and join rows set the avatar INVISIBLE, so comment rows must
            // show it again.
            holder.profilePicIv.visibility = View.VISIBLE
            val jsonObject = dataSet[position].getJSONObject("data")
            // get() returns JSONObject.NULL for a JSON null, and its toString() is "null"; the
            // check below turns that into "You".
            holder.nameTv.text = jsonObject.get("name").toString()
            holder.commentTv.text = jsonObject.get("description").toString()
            val string = jsonObject.getJSONObject("profile_image").getString("src")
            if (string != null) {
                Glide.with(context)
                    .load(string)
                    .into(holder.profilePicIv)
            }
            Glide
                .with(context)
                .load(string)
                .centerCrop()
                .into(holder.profilePicIv)
            // Join rows set this GONE, so a recycled holder needs it shown again.
            holder.commentTv.visibility = View.VISIBLE
            if(holder.nameTv.text == "null"){
                holder.nameTv.text = "You"
            }
        }else if(dataSet[position].get("type") == "join"){
            holder.profilePicIv.visibility = View.INVISIBLE
            // getString on a JSON null name yields "null", e.g. {"name": null} gives "null
            // joined.", which the next check replaces.
            holder.nameTv.text = dataSet[position].getJSONObject("data").getString("name") + " joined."
            if(holder.nameTv.text.toString() == "null joined.")
                holder.nameTv.text = "Someone has joined."
            holder.commentTv.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }
}
