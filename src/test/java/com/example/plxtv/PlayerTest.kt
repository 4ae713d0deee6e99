/*
 * Checks PlayerActivity in both modes against the XtreamStub server, reaching it from home as a
 * user would. The live test reads the URL and name the player set, then steps one channel with the
 * D-pad. The film test plays, pauses and skips forward, then reopens the same intent to see
 * playback resume from the saved position.
 */
package com.example.plxtv

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PlayerTest : AppTest() {

    @Test
    fun `a live channel plays its stream, hides the seek controls, and the D-pad moves to the next channel`() {
        val live = home().let { it.open<CategoriesActivity>(it.findViewById(R.id.cardLive)) }
        val channels = live.open<LiveStreamsActivity>(live.row(R.id.rvCategories, 2))
        val player = channels.open<PlayerActivity>(channels.row(R.id.rvStreams, 0))
        val video = shadowOf(player.findViewById<VideoView>(R.id.playerView))
        assertEquals("${stub.url}/live/demo/demo123/101.ts", video.videoURIString)
        assertEquals("RTP 1", player.findViewById<TextView>(R.id.tvPlayerStreamName).text)
        assertEquals(View.GONE, player.findViewById<View>(R.id.vodControlsLayout).visibility)

        // onKeyDown is called directly; down moves from RTP 1 (101) to the next channel in the
        // list, SIC (102).
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
        assertEquals("${stub.url}/live/demo/demo123/102.ts", video.videoURIString)
        assertEquals("SIC", player.findViewById<TextView>(R.id.tvPlayerStreamName).text)
    }

    @Test
    fun `a film plays, pauses, and opens again where it was left`() {
        val films = home().let { it.open<CategoriesActivity>(it.findViewById(R.id.cardMovies)) }
        val list = films.open<VodStreamsActivity>(films.row(R.id.rvCategories, 0))
        list.row(R.id.rvStreams, 0).performClick()
        val intent = shadowOf(list).nextStartedActivity
        // Built through its controller so the activity can be paused and destroyed, which makes
        // onPause save the position.
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        val view = controller.get().findViewById<VideoView>(R.id.playerView)
        assertEquals("${stub.url}/movie/demo/demo123/201.mkv", shadowOf(view).videoURIString)
        assertTrue(view.isPlaying)
        controller.get().findViewById<Button>(R.id.btnPlayPause).performClick()
        assertFalse(view.isPlaying)
        controller.get().findViewById<Button>(R.id.btnForward).performClick()
        // Paused at 0 and skipped forward 10 s, giving 10 000 ms.
        assertEquals(10_000, view.currentPosition)
        controller.pause().stop().destroy()

        val again = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        // The new activity seeks to the 10 000 ms that onPause saved for the same URL.
        assertEquals(10_000, again.findViewById<VideoView>(R.id.playerView).currentPosition)
        assertEquals("Perseguição Final", again.findViewById<TextView>(R.id.tvPlayerStreamName).text)
    }
}
