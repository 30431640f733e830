/*
 * Shows and hides a spinner on buttons through the progressbutton library's showProgress and
 * hideProgress extensions. showProgressText and hideProgressText handle the social-login buttons:
 * code 0 picks the facebook look and any other code picks the google look. Call both with the same
 * code so the tint shown while loading matches the background restored afterwards.
 */
package com.drarorix.store.util

import android.content.Context
import android.graphics.Color
import android.widget.Button
import android.widget.TextView
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import com.drarorix.store.R

object LoadingButton {


    fun showProgress(buttonText: Button?, text: String) {

        buttonText?.showProgress {
            gravity = 2
            progressColor = Color.WHITE
            progressRadiusPx = 20
            progressStrokePx = 5
        }
    }

    fun hideProgress(button: Button?, text: String) {
        // Puts text back as the button label once the spinner is removed.
        button?.hideProgress(text)
    }

    fun showProgressText(contextInstance: Context, loginButton: TextView?, code: Int) {

        if (code == 0) {
            loginButton?.backgroundTintList =
                contextInstance.resources.getColorStateList(R.color.facebookColor)
        } else {
            loginButton?.backgroundTintList =
                contextInstance.resources.getColorStateList(R.color.googleColor)
        }
        loginButton?.showProgress {
            gravity = 2
            progressColor = Color.WHITE
            progressRadiusPx = 20
            progressStrokePx = 5
        }
        // Stays disabled so repeat taps do nothing until hideProgressText enables it again.
        loginButton?.isEnabled = false

    }

    fun hideProgressText(button: TextView?, code: Int) {

        if (code == 0) {
            button?.setBackgroundResource(R.drawable.ic_facebook)
        } else {
            button?.setBackgroundResource(R.drawable.ic_google)
        }
        // Removes the tint that showProgressText applied, so the drawable's own colours show.
        button?.backgroundTintList = null
        button?.hideProgress()
        button?.isEnabled = true

    }


}
