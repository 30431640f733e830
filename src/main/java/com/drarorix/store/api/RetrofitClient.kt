package com.drarorix.store.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient(private val BASE_URL: String) {
     /**
      * Built once, on first access, per RetrofitClient, so each RetrofitClient object creates its
      * own OkHttpClient.
      */
     val instance: Api by lazy {

        // Connecting may take one minute, and reads and writes 100 seconds each.
        val client = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(backendUrl(BASE_URL))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()


        retrofit.create(Api::class.java)
    }

    @JvmName("api")
    fun getInstance(): Api = instance

    companion object {
        /**
         * With the system property store.backend set (e.g. http://127.0.0.1:8080/), https://HOST/path
         * goes to store.backend + HOST/path, so one local server answers for every host; unset,
         * the URL stays as given.
         */
        fun backendUrl(url: String): String {
            val backend = System.getProperty("store.backend") ?: return url
            return if (url.startsWith("https://")) backend.trimEnd('/') + "/" + url.removePrefix("https://") else url
        }
    }
}
