/*
 * Shows a four-column grid of live channels that have an archive and opens the programme list for
 * the channel the user picks. In onCreate, setupRecyclerView has to run before
 * loadCatchUpChannels, because the coroutine puts its results into streamAdapter. Stored
 * credentials are used for the Xtream live-streams request. The chosen stream's id and name are
 * passed to CatchUpProgramsActivity as intent extras.
 */
package com.example.plxtv

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class CatchUpActivity : FragmentActivity() {

    private lateinit var rvStreams: RecyclerView
    private lateinit var streamAdapter: StreamAdapter
    private lateinit var secureStorage: SecureStorage
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catch_up)

        secureStorage = SecureStorage(this)
        rvStreams = findViewById(R.id.rvStreams)
        progressBar = findViewById(R.id.progressBar)

        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }

        setupRecyclerView()
        loadCatchUpChannels()
    }

    private fun setupRecyclerView() {
        streamAdapter = StreamAdapter(emptyList(), secureStorage) { stream ->
            openProgramsList(stream)
        }
        rvStreams.layoutManager = GridLayoutManager(this, 4)
        rvStreams.adapter = streamAdapter
    }

    private fun loadCatchUpChannels() {
        // With no stored credentials, the method returns without a request, spinner or message, so
        // the grid stays empty.
        val credentials = secureStorage.getIptvCredentials() ?: return
        progressBar.visibility = View.VISIBLE

        lifecycleScope.launch {
            try {
                val service = RetrofitClient.getXtreamService(AppConfig.BASE_URL)
                val response = service.getLiveStreams(credentials.first, credentials.second)

                // A failed HTTP status or a missing body shows the toast. A successful response
                // whose list filters down to nothing just leaves the grid empty, with no message.
                if (response.isSuccessful && response.body() != null) {
                    val allStreams = response.body()!!
                    // Only streams whose tvArchive equals 1 are kept; any other value drops the
                    // channel from this screen.
                    val filtered = allStreams.filter { it.tvArchive == 1 }
                    streamAdapter.updateStreams(filtered)
                } else {
                    Toast.makeText(this@CatchUpActivity, "Nenhum canal com gravações", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e // o ecrã foi fechado
                Toast.makeText(this@CatchUpActivity, "Erro: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // This runs on success, on error and on cancellation alike, so the spinner is
                // always hidden once the request ends.
                progressBar.visibility = View.GONE
            }
        }
    }

    private fun openProgramsList(stream: LiveStream) {
        val intent = Intent(this, CatchUpProgramsActivity::class.java)
        // These extra keys must match the ones CatchUpProgramsActivity reads.
        intent.putExtra("STREAM_ID", stream.streamId)
        intent.putExtra("STREAM_NAME", stream.name)
        startActivity(intent)
    }
}
