/*
 * Shows the categories for one content kind, chosen by the "TYPE" extra and defaulting to "live",
 * and opens the matching streams screen when a row is picked. onCreate sets the header, wires the
 * back and global-search buttons, builds the adapter, then starts the network load. loadCategories
 * fetches the list through the Xtream service with the stored credentials and hands it to
 * CategoryAdapter. Picking a category whose name holds an adult keyword first needs the PIN dialog
 * to succeed.
 */
package com.example.plxtv

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class CategoriesActivity : FragmentActivity() {

    lateinit var rvCategories: RecyclerView
    lateinit var progressBar: ProgressBar
    lateinit var categoryAdapter: CategoryAdapter
    private lateinit var secureStorage: SecureStorage
    /**
     * Set in onCreate before anything reads it; any value other than the three known kinds falls
     * to the live defaults in every when below.
     */
    lateinit var type: String // "live", "vod", "series"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)

        type = intent.getStringExtra("TYPE") ?: "live"
        secureStorage = SecureStorage(this)

        val tvHeader = findViewById<TextView>(R.id.tvHeader)
        tvHeader.text = when(type) {
            "live" -> "Categorias: TV"
            "series" -> "Categorias: Séries"
            "vod" -> "Categorias: Filmes"
            else -> "Categorias"
        }

        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
        
        val btnGlobalSearch = findViewById<Button>(R.id.btnGlobalSearch)
        // Global search calls openStreamsList with no category, so the target screen gets a null
        // CATEGORY_ID; films have no such button.
        if (type == "vod") {
            btnGlobalSearch.visibility = View.GONE
        } else {
            btnGlobalSearch.visibility = View.VISIBLE
            btnGlobalSearch.setOnClickListener { openStreamsList(null) }
        }

        rvCategories = findViewById(R.id.rvCategories)
        progressBar = findViewById(R.id.progressBar)

        // Must run before loadCategories, because the coroutine calls categoryAdapter, which is
        // lateinit and would throw if still unset.
        setupRecyclerView()
        loadCategories()
    }

    private fun setupRecyclerView() {
        // Starts empty; rows appear only after loadCategories replaces the list.
        categoryAdapter = CategoryAdapter(emptyList()) { category ->
            if (isAdultCategory(category.name)) {
                showPinDialog { openStreamsList(category.id) }
            } else {
                openStreamsList(category.id)
            }
        }
        rvCategories.layoutManager = LinearLayoutManager(this)
        rvCategories.adapter = categoryAdapter
    }

    private fun isAdultCategory(name: String): Boolean {
        val adultKeywords = listOf(
            "XXX", "ADULT", "18+", "+18", "MAIORES 18", "MAIORES",
            "ADULTO", "PORN", "EROTIC", "PINK", "SEX", "HOT"
        )
        // Case-insensitive substring match, so "Filmes +18 VIP" matches "+18" and needs the PIN.
        return adultKeywords.any { name.contains(it, ignoreCase = true) }
    }

    private fun showPinDialog(onSuccess: () -> Unit) {
        val builder = AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
        builder.setTitle("Controlo Parental")
        builder.setMessage("Insira o seu PIN:")
        
        val input = EditText(this)
        // Numeric keypad with the typed digits masked.
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        builder.setView(input)
        
        // onSuccess runs only when the typed text equals the stored PIN exactly; otherwise a toast
        // shows and the dialog closes.
        builder.setPositiveButton("Confirmar") { _, _ ->
            if (input.text.toString() == secureStorage.getPin()) onSuccess()
            else Toast.makeText(this, "PIN Incorreto!", Toast.LENGTH_SHORT).show()
        }
        builder.setNegativeButton("Cancelar", null)
        builder.show()
    }

    private fun loadCategories() {
        // With no stored credentials nothing is requested and the list stays empty.
        val creds = secureStorage.getIptvCredentials() ?: return
        val action = when(type) {
            "live" -> "get_live_categories"
            "series" -> "get_series_categories"
            "vod" -> "get_vod_categories"
            else -> "get_live_categories"
        }

        progressBar.visibility = View.VISIBLE
        // The coroutine belongs to the activity lifecycle, so closing the screen cancels the
        // request.
        lifecycleScope.launch {
            try {
                val service = RetrofitClient.getXtreamService(AppConfig.BASE_URL)
                val response = service.getCategories(creds.first, creds.second, action)
                // A success code with an empty body is treated like a failure and shows the error
                // toast.
                if (response.isSuccessful && response.body() != null) {
                    val list = response.body()!!
                    categoryAdapter.updateCategories(list)

                    // AUTO-SEARCH "PORTUGAL" (Only for Live TV)
                    if (type == "live") {
                        // First case-insensitive match wins, so with "Portugal HD" at index 3 and
                        // "Portugal SD" at 7, index 3 is used.
                        val portugalIndex = list.indexOfFirst { it.name.contains("Portugal", ignoreCase = true) }
                        if (portugalIndex != -1) {
                            rvCategories.scrollToPosition(portugalIndex)
                            // The scroll runs first so the target row gets bound, and binding is
                            // where the adapter hands it focus.
                            categoryAdapter.requestInitialFocus(portugalIndex)
                        }
                    }
                } else {
                    Toast.makeText(this@CategoriesActivity, "Erro ao carregar categorias", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine ends quietly instead of showing a
                // toast for a closed screen.
                if (e is CancellationException) throw e // o ecrã foi fechado
                Toast.makeText(this@CategoriesActivity, "Erro ao carregar categorias", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs on success, error and cancellation, so the spinner never stays visible.
                progressBar.visibility = View.GONE
            }
        }
    }

    private fun openStreamsList(categoryId: String?) {
        val target = when(type) {
            "live" -> LiveStreamsActivity::class.java
            "vod" -> VodStreamsActivity::class.java
            "series" -> SeriesActivity::class.java
            else -> LiveStreamsActivity::class.java
        }
        val intent = Intent(this, target).apply {
            // The extra is put even when null, as with global search.
            putExtra("CATEGORY_ID", categoryId)
        }
        startActivity(intent)
    }
}
