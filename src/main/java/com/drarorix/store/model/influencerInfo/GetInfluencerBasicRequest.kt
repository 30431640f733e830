package com.drarorix.store.model.influencerInfo

// Request model
data class GetInfluencerBasicRequest(
    val ids: List<String>
)
