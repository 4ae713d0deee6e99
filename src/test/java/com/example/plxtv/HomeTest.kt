/*
 * Checks the home screen against the XtreamStub server: where each card leads and how a focused
 * card looks. It also covers the account dialog and the options menu, reached through btnExit or
 * the back key. That menu changes the PIN, logs out, leaves the app or updates it. options() opens
 * the menu and picks an item by index; items 0 to 3 are tested here.
 */
package com.example.plxtv

import android.app.AlertDialog
import android.provider.Settings
import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class HomeTest : AppTest() {

    @Test
    fun `home cards open their screens and a focused card grows with the focus border`() {
        val main = home()
        // The three catalogue cards share CategoriesActivity and differ only in the TYPE extra.
        for ((card, type) in listOf(R.id.cardLive to "live", R.id.cardMovies to "vod", R.id.cardSeries to "series")) {
            main.findViewById<View>(card).performClick()
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(CategoriesActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getStringExtra("TYPE"))
        }
        main.findViewById<View>(R.id.cardCatchUp).performClick()
        assertEquals(CatchUpActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val card = main.findViewById<View>(R.id.cardMovies)
        card.requestFocus()
        // Animation frames follow the paused Choreographer's clock, so the focus animation ends
        // only once 300 ms have been idled.
        idleFor(300)
        assertEquals(1.15f, card.scaleX)
        assertEquals(R.drawable.bg_card_focus_border, shadowOf(card.background).createdFromResId)
    }

    @Test
    fun `account dialog shows the server's user info with the expiry date or Ilimitada`() {
        val main = home()
        main.findViewById<Button>(R.id.btnAccount).performClick()
        // The dialog appears only after the server answers.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Dados da Conta", dialog.title)
        assertEquals("Utilizador: demo\nStatus: Active\nValidade: 01/01/2031\nConexões Máx: 2", dialog.message)

        SecureStorage(main).saveIptvCredentials("vitalicio", "semfim")
        main.findViewById<Button>(R.id.btnAccount).performClick()
        // Waiting for the new user's name makes sure the second answer has arrived; until then the
        // first dialog is still the latest.
        waitUntil { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("vitalicio") }
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("Validade: Ilimitada"))
    }

    private fun options(main: MainActivity, item: Int) {
        main.findViewById<Button>(R.id.btnExit).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
        idleFor(20)
    }

    @Test
    fun `options change the PIN only to 4 digits, clear the login and leave the app`() {
        val main = home()
        // The back key opens the same options dialog as btnExit.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals("Configurações e Saída", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        options(main, 0)
        answerDialog("12")
        assertEquals("O PIN deve ter 4 dígitos!", ShadowToast.getTextOfLatestToast())
        // A two-digit PIN is refused, and the stored one stays "0000".
        assertEquals("0000", SecureStorage(main).getPin())
        options(main, 0)
        answerDialog("4321")
        assertEquals("4321", SecureStorage(main).getPin())

        options(main, 1)
        assertNull(SecureStorage(main).getIptvCredentials())
        // Logging out clears the credentials and returns to LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // A fresh home is built, since item 1 already sent the first one back to login.
        val other = home()
        options(other, 2)
        assertTrue(other.isFinishing)
    }

    @Test
    fun `app update asks for the install permission, then refuses a download not signed like the app`() {
        val main = home()
        options(main, 3)
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        // Without permission to install packages, item 3 first sends the user to that setting for
        // this package.
        assertEquals("package:com.example.plxtv", settings.dataString)

        shadowOf(main.packageManager).setCanRequestPackageInstalls(true)
        stub.updateApk = File.createTempFile("plxtv", ".apk").apply { writeText("não é um APK assinado") }
        // A file already at update.apk must be gone after the refusal, so the check also covers a
        // leftover download.
        val download = File(main.externalCacheDir, "update.apk").apply { writeText("anterior") }
        options(main, 3)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Erro ao descarregar atualização" }
        assertFalse(download.exists())
        // Nothing is started, so no install is offered for the refused file.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
