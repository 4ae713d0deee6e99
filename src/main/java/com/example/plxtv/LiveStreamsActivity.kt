/*
 * Shows live streams in a four-column grid, fetched for the category passed in the intent using
 * stored credentials, with a search box that filters them. `loadStreams` fills `originalList` and
 * the shared `currentStreamList`, and `filterList` narrows `originalList` into a new
 * `currentStreamList`. Both also hand their list to the adapter, so the grid and
 * `currentStreamList` stay in step. A tapped stream is sent to `PlayerActivity` as its index in
 * `currentStreamList`.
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveStreamsActivity : FragmentActivity() {

    lateinit var rvStreams: RecyclerView
    lateinit var progressBar: ProgressBar
    private lateinit var etSearch: EditText
    
    private lateinit var secureStorage: SecureStorage
    lateinit var streamAdapter: StreamAdapter
    
    /**
     * Holds the full unfiltered result of the last successful load; every search filters from this
     * list, never from a previous filtered result.
     */
    var originalList = listOf<LiveStream>()
    private var searchJob: Job? = null
    var categoryId: String? = null

    companion object {
        /**
         * Lives in the companion object, so it is shared by all instances and outlives this
         * activity; it is replaced on each load and each search.
         */
        var currentStreamList = listOf<LiveStream>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_streams)

        categoryId = intent.getStringExtra("CATEGORY_ID")
        secureStorage = SecureStorage(this)

        rvStreams = findViewById(R.id.rvStreams)
        progressBar = findViewById(R.id.progressBar)
        etSearch = findViewById(R.id.etSearch)
        
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }

        setupRecyclerView()
        setupSearch()
        loadStreams()
    }

    private fun setupRecyclerView() {
        streamAdapter = StreamAdapter(emptyList(), secureStorage) { stream ->
            val index = currentStreamList.indexOf(stream)
            playStream(index)
        }

        // Grade com 4 colunas
        rvStreams.layoutManager = GridLayoutManager(this, 4)
        rvStreams.adapter = streamAdapter
    }

    private fun setupSearch() {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Debounces typing: each keystroke cancels the pending search, so typing "abc"
                // quickly runs a single filter for "abc" 500 ms after the last key.
                searchJob?.cancel()
                searchJob = lifecycleScope.launch {
                    delay(500)
                    filterList(s.toString())
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    suspend fun filterList(query: String) {
        val filteredList = withContext(Dispatchers.Default) {
            // An empty query restores the whole list uncapped, while a non-empty query keeps only
            // the first 200 case-insensitive name matches.
            if (query.isEmpty()) originalList else originalList.filter { it.name.contains(query, ignoreCase = true) }.take(200)
        }
        // Filtering runs off the main thread, but the shared list, adapter and scroll position are
        // updated on Main.
        withContext(Dispatchers.Main) {
            currentStreamList = filteredList 
            streamAdapter.updateStreams(filteredList)
            rvStreams.scrollToPosition(0)
        }
    }

    private fun loadStreams() {
        // Without stored credentials the method returns early, so no progress bar is shown and the
        // grid stays empty.
        val creds = secureStorage.getIptvCredentials() ?: return
        progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                val service = RetrofitClient.getXtreamService(AppConfig.BASE_URL)
                // `categoryId` is null when the intent carried no `CATEGORY_ID` extra.
                val response = service.getLiveStreams(creds.first, creds.second, categoryId)
                if (response.isSuccessful && response.body() != null) {
                    originalList = response.body()!!
                    currentStreamList = originalList
                    streamAdapter.updateStreams(originalList) 
                } else {
                    Toast.makeText(this@LiveStreamsActivity, "Erro ao carregar canais", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine still ends when `lifecycleScope` is
                // cancelled, instead of showing an error toast.
                if (e is CancellationException) throw e // o ecrã foi fechado
                Toast.makeText(this@LiveStreamsActivity, "Erro ao carregar canais", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs on success, failure and cancellation alike, so the progress bar is always
                // hidden once the request ends.
                progressBar.visibility = View.GONE
            }
        }
    }

    private fun playStream(index: Int) {
        val intent = Intent(this, PlayerActivity::class.java)
        // The index refers to `currentStreamList` as it stood at tap time, which is the filtered
        // list if a search is active.
        intent.putExtra("CHANNEL_INDEX", index)
        intent.putExtra("IS_LIVE", true)
        startActivity(intent)
    }
}
