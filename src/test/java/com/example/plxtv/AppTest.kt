package com.example.plxtv

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import stubs.XtreamStub
import java.time.Duration

/** Runs the app from its launcher, as Android would, against the Xtream stand-in of stubs/. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var stub: XtreamStub

    @Before
    fun startServer() {
        stub = XtreamStub().start()
        System.setProperty("plxtv.server", stub.url)
        ShadowChoreographer.setPaused(true) // animation frames follow the clock
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false) // a TV: remote control, no touch
    }

    @After
    fun stopServer() = stub.stop()

    /** Runs the main looper until [done] holds: the server's answers come back through it. The clock moves on too, or
     *  the barrier of a pending layout pass would hold every message back. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idleFor(20)
            Thread.sleep(10)
        }
    }

    /** Lets [millis] pass on the main looper's clock, frame by frame. */
    fun idleFor(millis: Long) = repeat((millis / 20).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    /** Creates the activity that [from] started last, with its intent, and lets it draw once. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
            .also { idleFor(20) }
    }

    /** Launcher with saved credentials: the login form is skipped, the splash runs its 5 s and home opens. */
    fun home(): MainActivity {
        SecureStorage(RuntimeEnvironment.getApplication()).saveIptvCredentials("demo", "demo123")
        val splash = next<Activity>(Robolectric.buildActivity(LoginActivity::class.java).setup().get())
        idleFor(5100)
        return next(splash)
    }

    /** Row [index] of the list [listId], once the server's answer has filled it. */
    fun Activity.row(listId: Int, index: Int): View {
        val list = findViewById<RecyclerView>(listId)
        waitUntil { list.findViewHolderForAdapterPosition(index) != null }
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    fun Activity.rowCount(listId: Int) = findViewById<RecyclerView>(listId).adapter!!.itemCount

    /** Clicks [view] and creates the activity it starts. */
    fun <T : Activity> Activity.open(view: View): T {
        view.performClick()
        return next(this)
    }

    /** Types [text] into the latest dialog's field and confirms. */
    fun answerDialog(text: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleFor(20)
    }
}
