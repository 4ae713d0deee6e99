/*
 * Plays a stream in a VideoView in one of two modes, chosen by the IS_LIVE extra. Live mode hides
 * the seek controls and builds the channel URL from the stored credentials and the entry of
 * LiveStreamsActivity.currentStreamList at CHANNEL_INDEX. D-pad up and down step through that
 * shared list. VOD mode plays STREAM_URL from the position SecureStorage keeps for that URL. It
 * moves the seek bar once a second and saves the position again in onPause.
 */
package com.example.plxtv

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import androidx.fragment.app.FragmentActivity

class PlayerActivity : FragmentActivity() {

    private lateinit var playerView: VideoView
    private lateinit var tvStreamName: TextView
    private lateinit var playerSeekBar: SeekBar
    private lateinit var secureStorage: SecureStorage
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set once in onCreate; it decides whether channel keys, seek-bar polling and position saving
     * apply.
     */
    private var isLive = false
    /**
     * Indexes LiveStreamsActivity.currentStreamList, so it only points at the right channel while
     * that list is the one the channel was picked from.
     */
    private var channelIndex = 0
    private var streamUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        secureStorage = SecureStorage(this)
        playerView = findViewById(R.id.playerView)
        tvStreamName = findViewById(R.id.tvPlayerStreamName)
        playerSeekBar = findViewById(R.id.playerSeekBar)
        findViewById<Button>(R.id.btnPlayerBack).setOnClickListener { finish() }

        isLive = intent.getBooleanExtra("IS_LIVE", false)
        if (isLive) {
            findViewById<View>(R.id.vodControlsLayout).visibility = View.GONE
            channelIndex = intent.getIntExtra("CHANNEL_INDEX", 0)
            playChannel()
        } else {
            streamUrl = intent.getStringExtra("STREAM_URL") ?: ""
            tvStreamName.text = intent.getStringExtra("STREAM_NAME")
            setupVodControls()
            playerView.setVideoURI(Uri.parse(streamUrl))
            // Retoma onde ficou da última vez
            playerView.seekTo(secureStorage.getVideoPosition(streamUrl).toInt())
            playerView.start()
        }
    }

    /**
     * Returns quietly when no credentials are stored or the index is outside the list; getOrNull
     * keeps an out-of-range index from throwing.
     */
    private fun playChannel() {
        val creds = secureStorage.getIptvCredentials() ?: return
        val stream = LiveStreamsActivity.currentStreamList.getOrNull(channelIndex) ?: return
        tvStreamName.text = stream.name
        playerView.setVideoURI(Uri.parse("${AppConfig.BASE_URL}/live/${creds.first}/${creds.second}/${stream.streamId}.ts"))
        playerView.start()
    }

    private fun setupVodControls() {
        findViewById<Button>(R.id.btnPlayPause).setOnClickListener {
            if (playerView.isPlaying) playerView.pause() else playerView.start()
        }
        // Clamped at 0: rewinding from 4000 ms seeks to 0 rather than -6000.
        findViewById<Button>(R.id.btnRewind).setOnClickListener { playerView.seekTo(maxOf(0, playerView.currentPosition - 10000)) }
        findViewById<Button>(R.id.btnForward).setOnClickListener { playerView.seekTo(playerView.currentPosition + 10000) }
        playerSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek; the timer's own progress writes also reach
                // onProgressChanged and would otherwise seek every second.
                if (fromUser) playerView.seekTo(progress)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Starts the once-a-second loop; only VOD mode reaches it, and onDestroy removes it.
        handler.post(updateSeekBar)
    }

    // A barra acompanha a posição do vídeo
    private val updateSeekBar = object : Runnable {
        override fun run() {
            // Both values are in milliseconds, so a dragged progress can go straight to seekTo.
            playerSeekBar.max = playerView.duration
            playerSeekBar.progress = playerView.currentPosition
            handler.postDelayed(this, 1000)
        }
    }

    // Canais: cima/baixo muda para o canal anterior/seguinte da lista
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (isLive && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
            val step = if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) 1 else -1
            // floorMod wraps both ways: with 6 channels, up from 0 gives 5 and down from 5 gives
            // 0.
            channelIndex = Math.floorMod(channelIndex + step, LiveStreamsActivity.currentStreamList.size)
            playChannel()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the seekTo in onCreate, so reopening the same URL resumes from here.
        if (!isLive) secureStorage.saveVideoPosition(streamUrl, playerView.currentPosition.toLong())
    }

    override fun onDestroy() {
        // Without this, the Runnable keeps re-posting itself after the activity is gone.
        handler.removeCallbacks(updateSeekBar)
        super.onDestroy()
    }
}
