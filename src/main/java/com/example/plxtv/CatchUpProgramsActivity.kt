/*
 * Shows the catch-up recordings of one stream and starts playback of a chosen program. onCreate
 * reads the stream id and name from the intent, builds the list, then calls loadPrograms.
 * loadPrograms fetches the catch-up table in a coroutine tied to the activity lifecycle and passes
 * recent listings to the adapter. Tapping a row calls playCatchUp, which builds a timeshift URL
 * and opens PlayerActivity. Both steps need stored IPTV credentials and silently do nothing
 * without them.
 */
package com.example.plxtv

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class CatchUpProgramsActivity : FragmentActivity() {
    private lateinit var secureStorage: SecureStorage
    private lateinit var rvPrograms: RecyclerView
    private lateinit var progressBar: ProgressBar
    lateinit var catchUpAdapter: CatchUpAdapter
    private var streamId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories)

        // Defaults to 0 when the extra is missing; the same id is used for both the fetch and the
        // playback URL.
        streamId = intent.getIntExtra("STREAM_ID", 0)
        val streamName = intent.getStringExtra("STREAM_NAME")
        findViewById<TextView>(R.id.tvHeader).text = "Gravações: $streamName"
        
        secureStorage = SecureStorage(this)
        findViewById<Button>(R.id.btnBack).setOnClickListener { finish() }
        
        rvPrograms = findViewById(R.id.rvCategories)
        progressBar = findViewById(R.id.progressBar)
        setupRecyclerView()
        loadPrograms()
    }

    private fun setupRecyclerView() {
        // The adapter starts empty and is filled only after loadPrograms gets a response.
        catchUpAdapter = CatchUpAdapter(emptyList()) { program ->
            playCatchUp(program)
        }
        rvPrograms.layoutManager = LinearLayoutManager(this)
        rvPrograms.adapter = catchUpAdapter
    }

    private fun loadPrograms() {
        // With no credentials it returns before showing the progress bar, so the list stays empty
        // with no message.
        val creds = secureStorage.getIptvCredentials() ?: return
        progressBar.visibility = View.VISIBLE
        
        lifecycleScope.launch {
            try {
                val service = RetrofitClient.getXtreamService(AppConfig.BASE_URL)
                val response = service.getCatchUpTable(creds.first, creds.second, streamId)
                
                if (response.isSuccessful) {
                    val allListings = response.body()?.listings
                    
                    if (allListings != null) {
                        // Lógica: Mostrar programas dos últimos 3 dias
                        val threeDaysAgo = (System.currentTimeMillis() / 1000) - (3 * 24 * 60 * 60)
                        // Filters only on start time, so programs starting in the future are kept
                        // too.
                        val filteredListings = allListings.filter { it.startTimestamp >= threeDaysAgo }
                        
                        catchUpAdapter.updatePrograms(filteredListings)
                    } else {
                        Toast.makeText(this@CatchUpProgramsActivity, "Sem programas gravados", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@CatchUpProgramsActivity, "Sem programas gravados", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Rethrowing cancellation lets the coroutine end quietly when the scope is
                // cancelled instead of showing the error toast.
                if (e is CancellationException) throw e // o ecrã foi fechado
                Toast.makeText(this@CatchUpProgramsActivity, "Erro ao carregar gravações", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs on success, failure and cancellation, so the bar never stays visible.
                progressBar.visibility = View.GONE
            }
        }
    }

    private fun playCatchUp(program: CatchUpItem) {
        val creds = secureStorage.getIptvCredentials() ?: return
        
        val decodedTitle = try {
            // Titles are treated as Base64; if decoding throws, the raw title is shown instead.
            String(Base64.decode(program.title, Base64.DEFAULT), Charset.forName("UTF-8"))
        } catch (e: Exception) {
            program.title
        }

        // Seconds are turned into millis, and the start is formatted in the device's default time
        // zone.
        val date = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.getDefault()).format(
            Date(program.startTimestamp * 1000L)
        )
        // Length in minutes; e.g. 3600 seconds between start and stop gives 60.
        val duration = (program.stopTimestamp - program.startTimestamp) / 60
        
        // Path order is credentials, duration, start time, then the stream id with a .ts suffix.
        val streamUrl = "${AppConfig.BASE_URL}/timeshift/${creds.first}/${creds.second}/$duration/$date/$streamId.ts"

        val intent = Intent(this, PlayerActivity::class.java)
        intent.putExtra("STREAM_URL", streamUrl)
        intent.putExtra("STREAM_NAME", decodedTitle)
        startActivity(intent)
    }
}
