package com.drarorix.store

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not a test): `mvn -B test -Dtest=StartApp [-Dstart.phone=9876543210]
 * [-Dstart.page="cart page" -Dstart.id=...]`. Starts the backend stand-in, launches the app's
 * launcher activity, lets the splash end, prints where it lands with the texts on screen and saves
 * target/screenshots/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        println("backend stand-in at " + AppDriver.backend())
        System.getProperty("start.phone")?.takeIf { it.isNotEmpty() }?.let { AppDriver.signIn(it) }
        val extras = listOfNotNull(
            System.getProperty("start.page")?.let { "page" to it },
            System.getProperty("start.id")?.let { "id" to it }
        ).toMap()
        val activity = AppDriver.launch(extras)
        println("landed on ${activity.javaClass.name}")
        println("texts on screen: ${AppDriver.texts(activity)}")
        println("screenshot: ${AppDriver.screenshot(activity, "start").absolutePath}")
    }
}
