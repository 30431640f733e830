package com.drarorix.store.ui.activities.home.fragment.creatorProfile

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.Toast

import com.google.android.material.bottomsheet.BottomSheetDialog

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadPebbleCallback(
    private val fragment : CreatorProfileFragment,
    private val optionsDialog: BottomSheetDialog) : Callback<ResponseBody> {
    /**
     * A successful HTTP response is shown as a finished upload; error codes and network
     * failures are handled by onFailure.
     */
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (!response.isSuccessful) {
            onFailure(call, Throwable("HTTP " + response.code()))
            return
        }
        fragment.displayUploadSuccessNotification()
        fragment.pbar!!.progress = 100
        fragment.txtView?.text = "100% "
        fragment.tvUpload?.text = "Uploaded!"
        // After 10 ms the final state is applied again, then the options dialog is dismissed.
        fragment.pbar!!.postDelayed( {
            fragment.pbar!!.progress = 100
            fragment.txtView?.text = "100% "
            fragment.tvUpload?.text = "Uploaded!"
            fragment.llProgressBar!!.visibility = View.VISIBLE
            optionsDialog.dismiss()
        },  10)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        // On failure the uploading notification is cancelled, the progress sheet is closed and the
        // user is told the upload failed.
        val notificationManager =
            fragment.requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(fragment.UPLOADING_NOTIFICATION_ID)
        optionsDialog.dismiss()
        Toast.makeText(fragment.requireContext(), "Upload failed", Toast.LENGTH_SHORT).show()
    }
}
