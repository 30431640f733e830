/*
 * Robolectric checks of where launch lands. Each test starts from the backend that
 * AppDriver.backend() sets up, may sign in first, then checks the class of the activity launch
 * returns or the screen it starts next.
 */
package com.drarorix.store

import com.drarorix.store.ui.activities.cart.CartActivity
import com.drarorix.store.ui.activities.home.HomeActivity
import com.drarorix.store.ui.activities.signUpSignIn.SignUpSignInActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The splash video plays to its end, then the app routes by the stored sign-in or a notification's page. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun backend() {
        AppDriver.backend()
    }

    @Test
    fun withoutSignInTheSplashEndsOnSignIn() {
        // With no signIn call before it, launch ends on the sign-in screen.
        assertEquals(SignUpSignInActivity::class.java, AppDriver.launch().javaClass)
    }

    @Test
    fun withSignInTheSplashEndsOnHome() {
        AppDriver.signIn()
        val home = AppDriver.launch()
        assertEquals(HomeActivity::class.java, home.javaClass)
    }

    @Test
    fun aNotificationsPageOpensItsSectionThroughHome() {
        AppDriver.signIn()
        // The page extra names a section: home keeps "cart" under its own "data" extra and then
        // starts the cart screen itself.
        val home = AppDriver.launch(mapOf("page" to "cart page"))
        assertEquals("cart", home.intent.getStringExtra("data"))
        assertEquals(CartActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
