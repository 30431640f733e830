/*
 * Streams a file as an OkHttp request body and reports upload progress as a whole percentage on
 * the Android main thread. writeTo copies the file to the sink in 2048-byte chunks. For each chunk
 * it posts a ProgressUpdater, which computes the percentage from the bytes sent so far and passes
 * it to the UploadCallback.
 */
package com.drarorix.store.model.uploadPebble

import android.os.Handler
import android.os.Looper

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import okio.BufferedSink

class UploadPebbleVideoRequest(private val file: File, private val contentType: String, private val callback: UploadCallback) : RequestBody() {
    interface UploadCallback {
        fun onProgressUpdate(percentage: Int)
    }

    override fun contentType(): MediaType? {
        return "$contentType/*".toMediaTypeOrNull()
    }

    override fun contentLength(): Long {
        return file.length()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val fileLength = file.length()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        val `in` = FileInputStream(file)
        var uploaded: Long = 0
        `in`.use { `in` ->
            val handler = Handler(Looper.getMainLooper())
            var read: Int = 0
            // An empty file leaves the loop at once, so no update is posted and the division by
            // total in ProgressUpdater never runs.
            while (`in`.read(buffer).also { read = it } != -1) {
                // Progress is reported on the main thread before each chunk is written
                handler.post(ProgressUpdater(uploaded, fileLength))
                // For a 5000-byte file the posted values are 0, 40 and 81, because each snapshot
                // is taken before its own chunk is added.
                uploaded += read.toLong()
                sink.write(buffer, 0, read)
            }
        }
    }

    inner class ProgressUpdater(private val uploaded: Long, private val total: Long) : Runnable {
        override fun run() {
            callback.onProgressUpdate((100 * uploaded / total).toInt())
        }
    }

    companion object {
        private const val DEFAULT_BUFFER_SIZE = 2048
    }
}
