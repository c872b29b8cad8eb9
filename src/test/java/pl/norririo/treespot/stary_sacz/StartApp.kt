package pl.norririo.treespot.stary_sacz

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android_keystore.AndroidKeyStoreProvider
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pl.norririo.framework.core_database.staticFactory.SERVER_PROPERTY
import pl.norririo.framework.core_treespot_framework.awaitMain
import pl.norririo.framework.core_treespot_framework.base.AbstractBaseActivity
import pl.norririo.treespot.application_basic.base.MenuButton
import pl.norririo.treespot.application_basic.screen.intro.IntroButton
import server.LocalServer

/**
 * The README's start (not a test): the app from its launcher, against the local server with its
 * sample data, the way a user opens it: the splash, the start tasks, the intro, each intro button,
 * then each button of a screen's side menu. Prints each screen it reaches (its visible texts) and
 * saves its picture under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }

    private var shown = 0

    @Test
    fun start() {
        // The device's parts: its key store, and a user who allows the camera and the location.
        AndroidKeyStoreProvider.install()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        System.setProperty(SERVER_PROPERTY, LocalServer.start(dataDir = File("../stubs/server/data")))

        show(open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
        awaitMain { shadowOf(app).peekNextStartedService() != null }
        println("Start tasks run: ${runStartedService()}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val intro = show(openStarted())
        openEach(intro)
        intro.findViewById<View>(R.id.intro_about).performClick()
        val screen = openStarted(intro) as AbstractBaseActivity
        screen.onMenuPressed()
        openEach(show(screen))
        LocalServer.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Clicks each intro or menu button shown on host and shows the screen it opens. */
    private fun openEach(host: Activity) = views(host.window.decorView).filter { it is IntroButton || it is MenuButton }.forEach { button ->
        println("> ${button.resources.getResourceEntryName(button.id)}")
        button.performClick()
        val intent = shadowOf(host).nextStartedActivity ?: return@forEach // the last one started
        while (shadowOf(host).nextStartedActivity != null) Unit
        if (intent.component!!.className.endsWith("CaptureActivity")) println("== the camera's QR code scanner") else show(open(intent)).finish()
    }

    /** Prints the visible texts of activity, once the work it started is done, and saves its picture. */
    private fun show(activity: Activity): Activity {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        val root = activity.window.decorView
        // Drawing also ends the views' animations (e.g. the side menu's), so it comes first.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val texts = views(root).mapNotNull { (it as? TextView)?.text?.toString()?.takeIf(String::isNotBlank) }
        println("== ${activity.javaClass.simpleName}: ${texts.joinToString(" | ")}")
        val file = File(screens, "%02d-%s.png".format(++shown, activity.javaClass.simpleName))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   picture: ${file.absolutePath}")
        return activity
    }

    /** The views shown in the tree of view. */
    private fun views(view: View): List<View> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) }
        else -> listOf(view)
    }
}
