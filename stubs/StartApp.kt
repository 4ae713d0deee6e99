/*
 * The start, with Robolectric as the Android host (a stand-in for the TV): starts the Xtream stand-in, opens the
 * app's launcher activity, logs in with the stand-in's account demo, lets the splash run and prints what home shows.
 * Run: mvn -q test -Dtest=StartApp
 */
package stubs

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.plxtv.AppTest
import com.example.plxtv.LoginActivity
import com.example.plxtv.MainActivity
import com.example.plxtv.R
import org.junit.Test
import org.robolectric.Robolectric

class StartApp : AppTest() {

    @Test
    fun start() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etIptvUser).setText("demo")
        login.findViewById<EditText>(R.id.etIptvPass).setText("demo123")
        login.findViewById<Button>(R.id.btnLogin).performClick()
        waitUntil { login.isFinishing }
        val splash = next<android.app.Activity>(login)
        idleFor(5100)
        val home = next<MainActivity>(splash)
        println("PLXtv, ecrã inicial (servidor ${stub.url}):")
        show(home.window.decorView)
    }

    private fun show(view: View) {
        if (view is TextView && view.isShown) println("  [${view.text}]")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
