package com.google.firebase.analytics.ktx

import android.os.Bundle

/** Stand-in for firebase-analytics-ktx's ParametersBuilder (not served): collects event parameters into a Bundle. */
class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)
}
