/*
 * Gates entry to the app. When stored credentials already exist, it jumps straight to
 * SplashActivity without inflating a layout. Otherwise it shows a form and sends the trimmed
 * fields to the server's authenticate call on lifecycleScope. Only a successful response with auth
 * equal to 1 stores the pair and moves on.
 */
package com.example.plxtv

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class LoginActivity : FragmentActivity() {

    private lateinit var secureStorage: SecureStorage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        secureStorage = SecureStorage(this)

        // This check runs before setContentView, so a returning user never sees the form; the
        // return stops the view lookups below from running with no layout set.
        if (secureStorage.getIptvCredentials() != null) {
            openSplash()
            return
        }

        setContentView(R.layout.activity_login)

        val etUser = findViewById<EditText>(R.id.etIptvUser)
        val etPass = findViewById<EditText>(R.id.etIptvPass)
        val btnLogin = findViewById<Button>(R.id.btnLogin)

        btnLogin.setOnClickListener {
            val user = etUser.text.toString().trim()
            val pass = etPass.text.toString().trim()

            if (user.isNotEmpty() && pass.isNotEmpty()) {
                authenticate(user, pass)
            } else {
                Toast.makeText(this, "Preencha todos os campos", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun authenticate(user: String, pass: String) {
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.getXtreamService(AppConfig.BASE_URL).authenticate(user, pass)
                // A successful HTTP response is not enough: a body without userInfo, or with any
                // auth other than 1, falls through to the failure toast.
                if (response.isSuccessful && response.body()?.userInfo?.auth == 1) {
                    secureStorage.saveIptvCredentials(user, pass)
                    openSplash()
                } else {
                    Toast.makeText(this@LoginActivity, "Login falhou", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e // o ecrã foi fechado
                Toast.makeText(this@LoginActivity, "Erro: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun openSplash() {
        val intent = Intent(this, SplashActivity::class.java)
        // Clearing the task removes this screen from the back stack, so Back from the splash
        // cannot return to the form.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}
