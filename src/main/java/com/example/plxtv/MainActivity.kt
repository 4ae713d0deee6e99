/*
 * Acts as the home screen that routes to the content areas. Three cards open CategoriesActivity
 * with a TYPE extra of live, vod or series, and a fourth opens CatchUpActivity. The account button
 * repeats the authenticate call with the stored pair to show account details. The exit button and
 * the Back key both open one options menu for changing the PIN, clearing the login, quitting or
 * checking for an update. The SecureStorage instance set in onCreate is shared by all these
 * actions.
 */
package com.example.plxtv

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class MainActivity : FragmentActivity() {

    private lateinit var secureStorage: SecureStorage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        secureStorage = SecureStorage(this)

        val cardLive = findViewById<FrameLayout>(R.id.cardLive)
        val cardMovies = findViewById<FrameLayout>(R.id.cardMovies)
        val cardSeries = findViewById<FrameLayout>(R.id.cardSeries)
        val cardCatchUp = findViewById<FrameLayout>(R.id.cardCatchUp)
        val btnExit = findViewById<Button>(R.id.btnExit) 
        val btnAccount = findViewById<Button>(R.id.btnAccount)

        setupCinemaCard(cardLive) { openCategories("live") }
        setupCinemaCard(cardMovies) { openCategories("vod") }
        setupCinemaCard(cardSeries) { openCategories("series") }
        setupCinemaCard(cardCatchUp) { openCatchUp() }

        btnAccount.setOnClickListener { showAccountInfo() }
        btnExit.setOnClickListener { showOptionsDialog() }

        // An enabled callback replaces the default Back behaviour, so Back never closes this
        // screen directly; leaving goes through the options dialog.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showOptionsDialog()
            }
        })
    }

    /**
     * Gaining focus scales the card to 1.15 over 250 ms, raises it to elevation 30 and sets the
     * focus border. Losing focus reverses all three, ending on a black background.
     */
    private fun setupCinemaCard(card: FrameLayout, onClick: () -> Unit) {
        card.setOnClickListener { onClick() }
        card.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.animate().scaleX(1.15f).scaleY(1.15f).setDuration(250).start()
                v.elevation = 30f
                v.setBackgroundResource(R.drawable.bg_card_focus_border)
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start()
                v.elevation = 0f
                v.setBackgroundResource(android.R.color.black)
            }
        }
    }

    private fun openCategories(type: String) {
        val intent = Intent(this, CategoriesActivity::class.java).apply {
            // The same activity serves all three cards; only this extra differs between them.
            putExtra("TYPE", type)
        }
        startActivity(intent)
    }

    private fun openCatchUp() {
        startActivity(Intent(this, CatchUpActivity::class.java))
    }

    private fun showAccountInfo() {
        // Without stored credentials the button does nothing.
        val creds = secureStorage.getIptvCredentials() ?: return
        
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.getXtreamService(AppConfig.BASE_URL).authenticate(creds.first, creds.second)
                if (response.isSuccessful && response.body() != null) {
                    val user = response.body()?.userInfo
                    val expDateRaw = user?.expDate
                    
                    // Expiry date is a Unix timestamp in seconds
                    val formattedDate = if (expDateRaw != null && expDateRaw.toLongOrNull() != null) {
                        // The seconds value is multiplied by 1000 because Date takes milliseconds,
                        // so 1700000000 becomes 1700000000000. A null or non-numeric value shows
                        // Ilimitada instead.
                        val date = java.util.Date(expDateRaw.toLong() * 1000)
                        java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault()).format(date)
                    } else {
                        "Ilimitada"
                    }

                    // Missing username or status print as null in the template; only
                    // maxConnections falls back to 0.
                    val msg = "Utilizador: ${user?.username}\nStatus: ${user?.status}\nValidade: $formattedDate\nConexões Máx: ${user?.maxConnections ?: "0"}"
                    android.app.AlertDialog.Builder(this@MainActivity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                        .setTitle("Dados da Conta")
                        .setMessage(msg)
                        .setPositiveButton("OK", null)
                        .show()
                } else {
                    Toast.makeText(this@MainActivity, "Erro ao obter dados", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e // o ecrã foi fechado
                Toast.makeText(this@MainActivity, "Erro ao obter dados", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showOptionsDialog() {
        // The click handler receives the index in this array, so the branches below must stay in
        // the same order as these labels.
        val options = arrayOf("Alterar PIN Parental", "Limpar Login / Trocar Conta", "Sair da Aplicação", "Atualizar aplicação")
        android.app.AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setTitle("Configurações e Saída")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> showChangePinDialog()
                    1 -> {
                        // Storage must be cleared before LoginActivity starts, because it skips
                        // straight to the splash while credentials are still stored.
                        secureStorage.clear()
                        startActivity(Intent(this, LoginActivity::class.java))
                        finish()
                    }
                    // Closes this activity and the ones below it in the task with the same
                    // affinity.
                    2 -> finishAffinity()
                    3 -> UpdateManager(this).checkForUpdate(this)
                }
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun showChangePinDialog() {
        val builder = android.app.AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
        builder.setTitle("Alterar PIN Parental")
        builder.setMessage("Insira o novo PIN de 4 dígitos:")
        
        val input = EditText(this).apply {
            // Numeric entry with masked characters.
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
        }
        builder.setView(input)
        
        builder.setPositiveButton("Guardar") { _, _ ->
            val newPin = input.text.toString()
            // Only the length is checked; digits depend on the input type. Anything other than
            // exactly four characters is rejected without saving.
            if (newPin.length == 4) {
                secureStorage.savePin(newPin)
                Toast.makeText(this, "PIN alterado com sucesso!", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "O PIN deve ter 4 dígitos!", Toast.LENGTH_SHORT).show()
            }
        }
        builder.setNegativeButton("Cancelar", null)
        builder.show()
    }
}
