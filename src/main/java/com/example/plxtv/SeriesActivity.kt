/*
 * Lists the series of one category in a six-column grid, with a search box that filters the loaded
 * list by name. onCreate reads the category id from the intent, wires the views, and then starts a
 * background fetch through the Xtream service using the stored credentials. The fetched list is
 * kept in originalList as the unfiltered source, and each keystroke rebuilds the shown list from
 * it. Choosing a series opens SeriesDetailsActivity with its id and name.
 */
package com.example.plxtv

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class SeriesActivity : FragmentActivity() {

    private lateinit var rvSeries: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var seriesAdapter: SeriesAdapter
    private lateinit var secureStorage: SecureStorage
    private var categoryId: String? = null
    
    private lateinit var etSearch: EditText
    /**
     * Holds the full result of the last successful fetch; it stays empty until then, so searching
     * earlier shows nothing.
     */
    private var originalList: List<SeriesStream> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series)

        categoryId = intent.getStringExtra("CATEGORY_ID")
        secureStorage = SecureStorage(this)

        rvSeries = findViewById(R.id.rvSeries)
        progressBar = findViewById(R.id.progressBar)
        etSearch = findViewById(R.id.etSearch)
        val btnBack = findViewById<Button>(R.id.btnBack)

        btnBack.setOnClickListener { finish() }

        setupRecyclerView()
        setupSearch()
        loadSeries()
    }

    private fun setupRecyclerView() {
        seriesAdapter = SeriesAdapter(emptyList()) { series -> openSeriesDetails(series) }
        rvSeries.layoutManager = GridLayoutManager(this, 6)
        rvSeries.adapter = seriesAdapter
    }

    private fun setupSearch() {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filterList(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun filterList(query: String) {
        // Matching is a case-insensitive substring test, so the query "lost" keeps a series named
        // "The Lost Room"; an empty query restores the full list.
        val filtered = if (query.isEmpty()) originalList else originalList.filter { it.name.contains(query, ignoreCase = true) }
        seriesAdapter.updateSeries(filtered)
    }

    private fun loadSeries() {
        // Without saved credentials nothing is fetched and the spinner is never shown.
        val creds = secureStorage.getIptvCredentials() ?: return
        progressBar.visibility = View.VISIBLE

        lifecycleScope.launch {
            try {
                val service = RetrofitClient.getXtreamService(AppConfig.BASE_URL)
                val response = service.getSeries(creds.first, creds.second, categoryId)

                if (response.isSuccessful && response.body() != null) {
                    originalList = response.body()!!
                    seriesAdapter.updateSeries(originalList)
                } else {
                    Toast.makeText(this@SeriesActivity, "Erro ao carregar séries", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine ends when the lifecycle scope is
                // cancelled instead of showing an error toast.
                if (e is CancellationException) throw e // o ecrã foi fechado
                Toast.makeText(this@SeriesActivity, "Erro ao carregar séries", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs after success, failure or cancellation, so the spinner never stays visible
                // once the fetch ends.
                progressBar.visibility = View.GONE
            }
        }
    }

    private fun openSeriesDetails(series: SeriesStream) {
        val intent = Intent(this, SeriesDetailsActivity::class.java)
        intent.putExtra("SERIES_ID", series.seriesId)
        intent.putExtra("SERIES_NAME", series.name)
        startActivity(intent)
    }
}
