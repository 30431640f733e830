/*
 * Shows a full-screen splash video and, once it finishes, sends the user onward. onCreate inflates
 * the layout, starts playback through setSplashScreen and paints the system bars black. The player
 * listener calls userdetailcheck when playback reaches STATE_ENDED. That check either hands the
 * launch intent's extras to handleIntent, which maps a "page" extra onto extras for HomeActivity,
 * or checks the stored token before opening HomeActivity or SignUpSignInActivity. Every route
 * starts one activity and finishes this one, and onDestroy releases the player attached to the
 * view.
 */
package com.drarorix.store.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.drarorix.store.R
import com.drarorix.store.ui.activities.home.HomeActivity
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import com.drarorix.store.ui.activities.verifyPhoneEmail.VerifyPhoneEmailViewModel
import com.drarorix.store.util.sharedPreference
import java.util.Calendar

class SplashFragment : AppCompatActivity() {

    /**
     * The view that holds the ExoPlayer; it is nullable, so onDestroy only releases a player if
     * the view and its player exist.
     */
    private var player: StyledPlayerView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_splashscreen)

        player = findViewById(R.id.video_view)
        setSplashScreen()
        try {
            window.decorView.systemUiVisibility = 8
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.black)
            window.navigationBarColor = ContextCompat.getColor(this,R.color.black)
        } catch (e: Exception) {

        }
    }

    override fun onDestroy() {
        // Releases the ExoPlayer created in setSplashScreen through the view that holds it; if the
        // view was never found, nothing is released.
        player?.player?.release()
        super.onDestroy()
    }

    private fun setSplashScreen() {
        val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH is zero-based, so adding 1 gives the usual 1 to 12 numbering; for
        // example, December reads 11 and becomes 12 to match the check below.
        val month = Calendar.getInstance().get(Calendar.MONTH)+1

        // Default video, addressed as a raw resource URI inside this package. Each seasonal check
        // below replaces it only when both the day range and the month match, and because the
        // three months differ, at most one applies.
        var videoUrl = "android.resource://" + packageName + "/" + R.raw.normal_video

        // Seasonal splash videos
        if(day in 20..31 && month == 12){
            videoUrl = "android.resource://" + packageName + "/" + R.raw.christmas_video
        }

        if(day in 14..19 && month == 3){
            videoUrl = "android.resource://" + packageName + "/" + R.raw.holi_video
        }

        if(day in 10..28 && month == 10){
            videoUrl = "android.resource://" + packageName + "/" + R.raw.diwali_splash
        }

        // A new player is created on each call and attached to the view, which is where onDestroy
        // later releases it. The next and previous buttons are hidden because only one item is
        // queued.
        val simpleExoPlayer = SimpleExoPlayer.Builder(this).build()
        player?.player = simpleExoPlayer
        player?.setShowNextButton(false)
        player?.setShowPreviousButton(false)
        val mediaItem: MediaItem = MediaItem.fromUri(videoUrl)

        simpleExoPlayer.addMediaItem(mediaItem)
        simpleExoPlayer.prepare()
        // Repeat is off, so playback reaches STATE_ENDED once, and that is the only trigger for
        // leaving this screen.
        simpleExoPlayer.repeatMode = Player.REPEAT_MODE_OFF
        simpleExoPlayer.play()

        simpleExoPlayer.addListener(object : Player.EventListener{
            override fun onPlaybackStateChanged(state: Int) {
                super.onPlaybackStateChanged(state)
                when(state){
                    Player.STATE_ENDED -> userdetailcheck()
                }
            }

        })

    }

    /**
     * Routes a launch intent. With no intent, it opens SignUpSignInActivity. With extras, it opens
     * HomeActivity. With neither, the choice between home and sign-in depends on whether a token
     * is stored. userdetailcheck calls it only when extras exist, so on that path only the extras
     * branch runs.
     */
    fun handleIntent(intent: Intent?){
        super.onNewIntent(intent)
        Log.d("SplashFragment", "onNewIntent: $intent")
        if(intent == null){
            startActivity(Intent(this, SignUpSignInActivity::class.java))
            finish()
        } else {
            Log.d("SplashFragment", "onNewIntent: $intent")
            if(intent.extras != null){
                // A "page" extra selects which screen HomeActivity should open; it is translated
                // into a "data" value plus whatever ids and names that page needs.
                if(intent.hasExtra("page")){
                    var homeIntent = Intent(this, HomeActivity::class.java)
                    val type = intent.getStringExtra("page")
                    // For example, "sale page" with id and sale_name sends data "sale", sale_id
                    // and name. An unrecognised page adds nothing, so HomeActivity opens with no
                    // data extra.
                    when(type){
                        "wishlist page" -> {
                            homeIntent.putExtra("data","wishlist")
                        }
                        "sub collection page" -> {
                            homeIntent.putExtra("id", intent.getStringExtra("id"))
                            homeIntent.putExtra("data", "sub collection")
                        }
                        "sale page" -> {
                            val id = intent.getStringExtra("id").toString()
                            val sale_name = intent.getStringExtra("sale_name").toString()
                            Log.d("SplashFragment", "showNotification: $id")
                            homeIntent.putExtra("sale_id", id)
                            homeIntent.putExtra("name",sale_name)
                            homeIntent.putExtra("data","sale")
                        }
                        "cart page" -> {
                            homeIntent.putExtra("data", "cart")
                        }
                        "pebble page" -> {
                            val id = intent.getStringExtra("id").toString()
                            homeIntent.putExtra("data", "pebble")
                            homeIntent.putExtra("id", id)
                        }
                        "category level 2 page" -> {
                            val pid = intent.getStringExtra("id")
                            Log.d(javaClass.name, "handleIntent: $pid")
                            homeIntent.putExtra("data","category level 2")
                            homeIntent.putExtra("lvl2_id",pid)
                            homeIntent.putExtra("name",intent.getStringExtra("name"))
                        }
                        "category level 3 page" -> {
                            val pid = intent.getStringExtra("id")
                            homeIntent.putExtra("data","category level 3")
                            homeIntent.putExtra("lvl3_id",pid)
                            homeIntent.putExtra("name",intent.getStringExtra("name"))
                        }
                        "influencer page" -> {
                            homeIntent.putExtra("data", "influencer")
                            homeIntent.putExtra("influencer_id",intent.getStringExtra("id"))
                        }
                        "order page" -> {
                            homeIntent.putExtra("data", "order")
                        }
                        "live page" -> {
                            homeIntent = Intent(this, HomeActivity::class.java)
                            homeIntent.putExtra("data", "live")
                            homeIntent.putExtra("live_id",intent.getStringExtra("id"))
                        }
                        "product page" -> {
                            homeIntent = Intent(this, HomeActivity::class.java)
                            homeIntent.putExtra("data", "product")
                            homeIntent.putExtra("live_id",intent.getStringExtra("id"))
                        }
                        "brand page" -> {
                            homeIntent.putExtra("data", "brand")
                            homeIntent.putExtra("brand_id", intent.getStringExtra("id"))
                        }
                        else -> {
                        }
                    }
                    startActivity(homeIntent)
                    finish()
                } else {
                    startActivity(Intent(this, HomeActivity::class.java))
                    finish()
                }

            } else {
                // With no extras, the stored token alone decides between sign-in and home.
                if(sharedPreference.getToken(this) == null){
                    startActivity(Intent(this, SignUpSignInActivity::class.java))
                    finish()
                }
                else{
                    startActivity(Intent(this, HomeActivity::class.java))
                    finish()
                }
            }
        }
    }

     /**
      * Runs once the video ends. Launch extras take priority and skip the login check entirely.
      * Otherwise a stored token is verified through VerifyPhoneEmailViewModel before the user goes
      * home, and with no token the user goes to sign-in.
      */
     private fun userdetailcheck(){

        if(intent.extras != null){
            Log.d("Splash", "userdetailcheck: handle intent called")
            handleIntent(intent)
        } else {
            val viewModel = ViewModelProvider(this)[VerifyPhoneEmailViewModel::class.java]
            val token = sharedPreference.getToken(this)
            if (token != null) {
                // Observed with this activity as owner. Whatever the response, HomeActivity opens;
                // a null payload only adds a toast saying the details could not be verified.
                viewModel.getUserLoggedInDetail(token).observe(this
                ) { response ->
                    if(response.payload == null){
                        Toast.makeText(
                            this,
                            "We couldn't verify your details due to internet issues.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    startActivity(Intent(this, HomeActivity::class.java))
                    finish()
                }
            }else{
                startActivity(Intent(this, SignUpSignInActivity::class.java))
                finish()
            }
        }
    }
}
