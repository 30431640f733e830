/*
 * Builds a new LiveStreamRepository for each call and returns its LiveData of streams unchanged,
 * keeping no state of its own.
 */
package com.drarorix.store.ui.activities.home.fragment.liveFragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.drarorix.store.model.live.GetLiveStreamResponse

class LiveFragmentViewModel: ViewModel() {

    fun getLiveStreams(token: String): LiveData<GetLiveStreamResponse>{
        val liveStreamRepository = LiveStreamRepository()
        return liveStreamRepository.getLiveStreams(token)
    }
}
