package com.telmetor.brainstem

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.navigation.fragment.NavHostFragment
import com.telmetor.brainstem.screens.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's host here: starts BrainstemApplication and MainActivity under Robolectric, opens the
 * destination named by -Dlaunch.dest (a nav graph id), runs the main looper for -Dlaunch.seconds,
 * prints the texts on screen and saves target/launch-<dest>.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        val dest = System.getProperty("launch.dest", "mainFragment")
        val seconds = System.getProperty("launch.seconds", "3").toLong()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val id = activity.resources.getIdentifier(dest, "id", activity.packageName)
        if (id != 0 && host.navController.currentDestination?.id != id) host.navController.navigate(id)
        runLooper(seconds * 1000)
        val decor = activity.window.decorView
        screenTexts(decor).filter { it.isNotBlank() }.forEach { println("screen: $it") }
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        val out = File("target/launch-$dest.png")
        out.parentFile.mkdirs()
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("window ${decor.width}x${decor.height} saved to ${out.absolutePath}")
    }
}
