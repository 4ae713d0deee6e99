/*
 * Checks the login form and the launcher path for a saved account against the XtreamStub server. A
 * good login saves the credentials and opens the splash, while blank or wrong input saves nothing.
 * With a saved account, the splash counts up over 5 s before opening home.
 */
package com.example.plxtv

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    /**
     * Fills both fields and presses login without waiting; callers wait for the server's answer
     * themselves.
     */
    private fun logIn(user: String, pass: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etIptvUser).setText(user)
        login.findViewById<EditText>(R.id.etIptvPass).setText(pass)
        login.findViewById<Button>(R.id.btnLogin).performClick()
        return login
    }

    @Test
    fun `login with the server's account saves it and opens the splash`() {
        val login = logIn("demo", "demo123")
        waitUntil { login.isFinishing }
        assertEquals(Pair("demo", "demo123"), SecureStorage(login).getIptvCredentials())
        assertEquals(SplashActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun `login refuses an empty field and a wrong password`() {
        logIn("demo", " ")
        // The toast is read at once, so this check happens before any request, and a lone space
        // counts as blank.
        assertEquals("Preencha todos os campos", ShadowToast.getTextOfLatestToast())
        val login = logIn("demo", "errada")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Login falhou" }
        assertNull(SecureStorage(login).getIptvCredentials())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun `saved credentials skip the form and the splash counts to 100 in 5 s before home`() {
        // get() without setup() serves only as a Context for storage; no login screen runs yet.
        SecureStorage(Robolectric.buildActivity(LoginActivity::class.java).get()).saveIptvCredentials("demo", "demo123")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With credentials saved the form is never shown, so the login button is not in the view
        // tree.
        assertNull(login.findViewById<View>(R.id.btnLogin))
        val splash = next<SplashActivity>(login)
        val percent = splash.findViewById<TextView>(R.id.tvLoadingPercent)
        idleFor(2500)
        // Halfway through the 5 s the percentage lies between 40 and 60, and home has not started
        // yet.
        assertTrue(percent.text.toString(), percent.text.removePrefix("A carregar conteúdos... ").removeSuffix("%").toString().toInt() in 40..60)
        assertNull(shadowOf(splash).nextStartedActivity)
        idleFor(2600)
        assertEquals("A carregar conteúdos... 100%", percent.text)
        assertEquals(100, splash.findViewById<ProgressBar>(R.id.pbLoading).progress)
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // These flags start home in a new task that replaces the old one, so back from home does
        // not return to the splash or login.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
    }
}
