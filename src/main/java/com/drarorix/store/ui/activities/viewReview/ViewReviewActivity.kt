/*
 * Plays review stories in a horizontal pager and advances on its own when a story's video ends.
 * onCreate sets up the enter and exit transition and blacks out the system bars. It then attaches
 * an empty ReviewStoryAdapter, copies the Intent's payload list into it, and moves to the
 * requested index. Each page reports back through onVideoFinished, which steps to the next story
 * or closes the screen after the last one.
 */
package com.drarorix.store.ui.activities.viewReview

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import com.drarorix.store.R
import com.drarorix.store.model.reviewStory.GetReviewStoryResponse
import com.drarorix.store.util.AnimationUtil

class ViewReviewActivity : AppCompatActivity(), ViewReviewItemFragment.OnVideoFinished{

    private var index: Int? = null
    private var viewPager: ViewPager2? = null
    private var payloadList: ArrayList<GetReviewStoryResponse.Payload>? = null
    private var adapter: ReviewStoryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so whatever it sets on the window is in
        // place before any content exists.
        AnimationUtil.initEnterExitTransition(
            this, window, "transition_pdp_review"
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_review)

        setStatusBarBlack()
        bindViews()

        payloadList = intent.getSerializableExtra("payload") as ArrayList<GetReviewStoryResponse.Payload>

        index = intent.getIntExtra("index", 0)

        payloadList?.let {
            // The adapter already exists from bindViews, so the payloads are appended to its list
            // and a full refresh makes the pager see them.
            adapter?.list?.addAll(it)
            adapter?.notifyDataSetChanged()
            // The one-argument setCurrentItem smooth-scrolls, unlike the jump in
            // ViewPebblesActivity.
            viewPager?.setCurrentItem(index!!)
        }
    }

    private fun setStatusBarBlack() {
        window.let {
            it.decorView.systemUiVisibility = 8
            it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.statusBarColor = ContextCompat.getColor(this, R.color.black)
            it.navigationBarColor = ContextCompat.getColor(this, R.color.black)
        }
    }

    private fun bindViews() {
        viewPager = findViewById<ViewPager2?>(R.id.view_pager_2)?.apply {
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
        }
        adapter = ReviewStoryAdapter(this, ArrayList(), this)
        viewPager?.adapter = adapter
    }

    fun onClickBack(view: View) {
        finish()
    }

    override fun onVideoFinished() {
        try {
            // The pager's current item takes precedence over the stored index, because swipes
            // change the page without touching index.
            index = viewPager?.currentItem ?: index
            // Example with 3 stories: a video ending on page 0 or 1 moves to page 1 or 2, and one
            // ending on page 2 finishes the activity.
            if (index!! < adapter?.list?.size!! - 1) {
                index = index!! + 1
                viewPager?.setCurrentItem(index!!)
            } else if (index!! == adapter?.list?.size!! - 1) {
                finish()
            }
        } catch (e: Exception) {
            Log.d("ViewReview", "onVideoFinished: $e")
        }
    }
}
