/*
 * Lists the films of the category in the CATEGORY_ID extra in a six-column grid, or every film
 * when that extra is absent. loadVods fetches them once with the stored credentials and keeps the
 * result in originalList. The search field filters that copy on each keystroke without asking the
 * server again. A click builds the movie URL and opens PlayerActivity in its VOD mode.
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

class VodStreamsActivity : FragmentActivity() {

    private lateinit var rvStreams: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var vodAdapter: VodAdapter
    private lateinit var secureStorage: SecureStorage
    /**
     * Null is passed on to getVodStreams, where Retrofit leaves the category_id parameter out of
     * the query.
     */
    private var categoryId: String? = null

    private lateinit var etSearch: EditText
    /**
     * Full server result; filtering always starts from it, so clearing the search brings every row
     * back. It stays empty until a load succeeds.
     */
    private var originalList: List<VodStream> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vod_streams)

        categoryId = intent.getStringExtra("CATEGORY_ID")
        secureStorage = SecureStorage(this)

        rvStreams = findViewById(R.id.rvStreams)
        progressBar = findViewById(R.id.progressBar)
        etSearch = findViewById(R.id.etSearch)
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }

        setupRecyclerView()
        setupSearch()
        loadVods()
    }

    private fun setupRecyclerView() {
        vodAdapter = VodAdapter(emptyList()) { vod -> playVod(vod) }
        rvStreams.layoutManager = GridLayoutManager(this, 6)
        rvStreams.adapter = vodAdapter
    }

    private fun setupSearch() {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val query = s.toString()
                // Case-insensitive substring match: "perse" keeps "Perseguição Final". An empty
                // query shows the full list.
                vodAdapter.updateVods(if (query.isEmpty()) originalList else originalList.filter { it.name.contains(query, ignoreCase = true) })
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun loadVods() {
        // Without credentials nothing is requested and the spinner never shows.
        val creds = secureStorage.getIptvCredentials() ?: return
        progressBar.visibility = View.VISIBLE

        lifecycleScope.launch {
            try {
                val response = RetrofitClient.getXtreamService(AppConfig.BASE_URL)
                    .getVodStreams(creds.first, creds.second, categoryId)

                // With a Response return type a non-2xx status does not throw, so it is checked
                // here and gets the same toast as a failed request.
                if (response.isSuccessful && response.body() != null) {
                    originalList = response.body()!!
                    vodAdapter.updateVods(originalList)
                } else {
                    Toast.makeText(this@VodStreamsActivity, "Erro ao carregar filmes", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e // o ecrã foi fechado
                Toast.makeText(this@VodStreamsActivity, "Erro ao carregar filmes", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs on success, error and cancellation alike, so the spinner is hidden once the
                // request ends.
                progressBar.visibility = View.GONE
            }
        }
    }

    private fun playVod(vod: VodStream) {
        val creds = secureStorage.getIptvCredentials() ?: return
        // Falls back to mp4 when the server gives no extension; stream 201 with mkv gives
        // BASE_URL/movie/user/pass/201.mkv.
        val url = "${AppConfig.BASE_URL}/movie/${creds.first}/${creds.second}/${vod.streamId}.${vod.extension ?: "mp4"}"

        // No IS_LIVE extra is put, so PlayerActivity takes its VOD path and plays STREAM_URL.
        val intent = Intent(this, PlayerActivity::class.java)
        intent.putExtra("STREAM_URL", url)
        intent.putExtra("STREAM_NAME", vod.name)
        startActivity(intent)
    }
}
