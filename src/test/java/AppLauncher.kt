import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.fenbera.tower.rush5.app.presentation.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as the device would (`mvn -q test -Dtest=AppLauncher`): the backend and Play Store
 * referrer stand-ins, then SplashActivity from the launcher intent, following every activity the app
 * starts by itself. Each screen's activity and visible texts are printed and a PNG saved under
 * target/screens/.
 * It plays the host only: no taps, no typing, no assertions.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun launch() {
        println("Backend stand-in: " + BackendStub.start())
        ReferrerServiceStub.install(RuntimeEnvironment.getApplication(), "utm_source=app_launcher&utm_medium=robolectric")
        val dir = File("target/screens").apply { mkdirs() }
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        var screen = 0
        while (intent != null && screen < 10) {
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Lets the main looper (and real time, for the network and timed loops) run until the app
            // starts its next activity or this screen waits for the user.
            intent = null
            val deadline = System.currentTimeMillis() + 5000
            while (intent == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(10)
                intent = shadowOf(activity).nextStartedActivity
            }
            val root = activity.window.decorView
            println("== Screen ${++screen}: ${type.simpleName}")
            texts(root).forEach { println("   $it") }
            if (root.width > 0 && root.height > 0) {
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(android.graphics.Canvas(bitmap))
                val file = File(dir, "%02d-%s.png".format(screen, type.simpleName))
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("   picture: $file")
            }
        }
        BackendStub.stop()
    }

    /** The texts a user would see: TextViews and EditTexts (their hint when empty) and Compose text. */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is RootForTest -> semantics(view.semanticsOwner.unmergedRootSemanticsNode)
        view is EditText -> listOf("[field] " + view.text.ifEmpty { view.hint ?: "" })
        view is TextView -> listOfNotNull(view.text.toString().ifBlank { null })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun semantics(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { semantics(it) }
}
