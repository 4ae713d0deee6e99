/*
 * Shows one series' seasons and episodes and starts playback of the episode the user picks.
 * onCreate reads the series id and name from the launching intent, sets up both lists, then
 * fetches the series info in a coroutine using the stored credentials. The response's episode map
 * is cached in allEpisodes and the first season's episodes are shown. Tapping a season only
 * filters that cached map, with no new request, and tapping an episode builds a stream URL and
 * hands it to PlayerActivity.
 */
package com.example.plxtv

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class SeriesDetailsActivity : FragmentActivity() {
    private lateinit var seasonAdapter: SeasonAdapter
    private lateinit var episodeAdapter: EpisodeAdapter
    private lateinit var secureStorage: SecureStorage
    lateinit var progressBar: ProgressBar
    /**
     * Keyed by season number as text, e.g. season 2 under "2"; it stays null until a successful
     * response, so any season lookup before then yields an empty list.
     */
    var allEpisodes: Map<String, List<Episode>>? = null
    /**
     * A missing SERIES_ID extra leaves 0, and that 0 is still sent in the request.
     */
    var seriesId: Int = 0

    private lateinit var rvEpisodes: RecyclerView
    private lateinit var rvSeasons: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_details)

        seriesId = intent.getIntExtra("SERIES_ID", 0)
        val seriesName = intent.getStringExtra("SERIES_NAME")
        findViewById<TextView>(R.id.tvSeriesName).text = seriesName ?: "Detalhes"

        secureStorage = SecureStorage(this)
        
        findViewById<Button>(R.id.btnBack).setOnClickListener {
            finish()
        }
        
        rvSeasons = findViewById(R.id.rvSeasons)
        rvEpisodes = findViewById(R.id.rvEpisodes)
        progressBar = findViewById(R.id.progressBar)

        // The adapters must exist before loadSeriesInfo, because its coroutine updates them.
        setupRecyclerViews()
        loadSeriesInfo()
    }

    private fun setupRecyclerViews() {
        seasonAdapter = SeasonAdapter(emptyList()) { season ->
            showEpisodes(season.season_number)
        }
        rvSeasons.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvSeasons.adapter = seasonAdapter

        episodeAdapter = EpisodeAdapter(emptyList()) { episode ->
            playEpisode(episode)
        }
        rvEpisodes.layoutManager = LinearLayoutManager(this)
        rvEpisodes.adapter = episodeAdapter
    }

    private fun loadSeriesInfo() {
        // Without stored credentials it returns quietly: the spinner never appears and both lists
        // stay empty.
        val creds = secureStorage.getIptvCredentials() ?: return
        progressBar.visibility = View.VISIBLE

        // lifecycleScope cancels this request when the activity is destroyed.
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.getXtreamService(AppConfig.BASE_URL)
                    .getSeriesInfo(creds.first, creds.second, seriesId)

                if (response.isSuccessful && response.body() != null) {
                    val info = response.body()!!
                    allEpisodes = info.episodes
                    info.seasons?.let { seasonAdapter.updateSeasons(it) }
                    // Only the first season in server order is preselected; a null or empty season
                    // list leaves the episode list empty.
                    if (info.seasons?.isNotEmpty() == true) {
                        showEpisodes(info.seasons[0].season_number)
                    }
                } else {
                    Toast.makeText(this@SeriesDetailsActivity, "Erro ao carregar detalhes", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Rethrowing lets cancellation finish normally instead of showing an error toast
                // for a closed screen.
                if (e is CancellationException) throw e // o ecrã foi fechado
                Toast.makeText(this@SeriesDetailsActivity, "Erro ao carregar detalhes", Toast.LENGTH_SHORT).show()
            } finally {
                // Runs after success, failure and cancellation alike, so the spinner is always
                // hidden.
                progressBar.visibility = View.GONE
            }
        }
    }

    private fun showEpisodes(seasonNumber: Int) {
        // The number is turned into a string to match the map keys, and an unknown season gives an
        // empty list.
        val episodes = allEpisodes?.get(seasonNumber.toString()) ?: emptyList()
        episodeAdapter.updateEpisodes(episodes)
    }

    private fun playEpisode(episode: Episode) {
        val creds = secureStorage.getIptvCredentials() ?: return
        val extension = episode.extension ?: "mp4"
        // E.g. user "u", password "p", episode id 7 and extension "mkv" give
        // BASE_URL/series/u/p/7.mkv.
        val url = "${AppConfig.BASE_URL}/series/${creds.first}/${creds.second}/${episode.id}.${extension}"
        
        val intent = Intent(this, PlayerActivity::class.java)
        intent.putExtra("STREAM_URL", url)
        intent.putExtra("STREAM_NAME", episode.title)
        startActivity(intent)
    }
}
