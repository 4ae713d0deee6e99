/*
 * Drives the catalogue screens against the XtreamStub server, from the home cards through the
 * category, channel, film and series lists to the intent that would start the player. Each test
 * starts at home() with saved credentials, opens a CategoriesActivity through categories() or
 * allSeries(), and waits for server answers through row(). Results are read from views, from the
 * adapters' item counts and from the intents that clicks leave with Robolectric.
 */
package com.example.plxtv

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CatalogueTest : AppTest() {

    private fun categories(card: Int): CategoriesActivity = home().let { it.open(it.findViewById(card)) }

    private fun text(view: View) = (view as TextView).text.toString()

    @Test
    fun `categories come by type, live finds Portugal and searches all, films have no global search`() {
        val live = categories(R.id.cardLive)
        assertEquals("Categorias: TV", text(live.findViewById(R.id.tvHeader)))
        val portugal = live.row(R.id.rvCategories, 2)
        assertEquals("Portugal | Generalistas", text(portugal))
        // Its row asks for the focus while it is bound, before it is attached: a TV, whose default is not touch mode,
        // gives it; Robolectric's framework keeps a phone's default (config_defaultInTouchMode), so it can't be seen here.
        val all = live.open<LiveStreamsActivity>(live.findViewById(R.id.btnGlobalSearch))
        assertNull(all.categoryId)
        // Waiting for row 5 makes sure the answer has filled the list before the count is read;
        // rowCount itself does not wait.
        all.row(R.id.rvStreams, 5)
        assertEquals(6, all.rowCount(R.id.rvStreams))

        val films = categories(R.id.cardMovies)
        assertEquals("Categorias: Filmes", text(films.findViewById(R.id.tvHeader)))
        assertEquals(View.GONE, films.findViewById<Button>(R.id.btnGlobalSearch).visibility)
    }

    @Test
    fun `an adult category asks for the PIN and opens only with the right one`() {
        val live = categories(R.id.cardLive)
        val adult = live.row(R.id.rvCategories, 3)
        adult.performClick()
        // A wrong PIN shows a toast and starts nothing. "0000" is the PIN storage gives before any
        // change, as HomeTest checks, and it opens category "4".
        answerDialog("1234")
        assertEquals("PIN Incorreto!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(live).nextStartedActivity)
        adult.performClick()
        answerDialog("0000")
        assertEquals("4", next<LiveStreamsActivity>(live).categoryId)
    }

    @Test
    fun `live channels show their programme, search after a pause and a click plays the channel`() {
        val live = categories(R.id.cardLive)
        val channels = live.open<LiveStreamsActivity>(live.row(R.id.rvCategories, 2))
        val rtp = channels.row(R.id.rvStreams, 0)
        assertEquals("RTP 1", text(rtp.findViewById(R.id.tvStreamName)))
        // The programme arrives by a later request, so it is awaited apart from the row itself.
        waitUntil { text(rtp.findViewById(R.id.tvStreamEpg)) == "Telejornal" }
        // A row that is bound again before its programme arrives keeps the one of its new channel (TVI has none)
        val holder = channels.rvStreams.findContainingViewHolder(rtp) as StreamAdapter.StreamViewHolder
        channels.streamAdapter.onBindViewHolder(holder, 0)
        channels.streamAdapter.onBindViewHolder(holder, 2)
        // 25 rounds of 20 ms idled and 20 ms slept give the request for RTP 1 about a second to
        // answer before the empty text is checked.
        repeat(25) { idleFor(20); Thread.sleep(20) }
        assertEquals("", text(holder.tvEpg))

        channels.findViewById<EditText>(R.id.etSearch).setText("sic")
        // After 400 ms the list still has the category's 3 rows, so the search lands later;
        // waitUntil then waits for the single match.
        idleFor(400)
        assertEquals(3, channels.rowCount(R.id.rvStreams))
        waitUntil { channels.rowCount(R.id.rvStreams) == 1 }
        val intent = channels.row(R.id.rvStreams, 0).let { it.performClick(); shadowOf(channels).nextStartedActivity }
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(0, intent.getIntExtra("CHANNEL_INDEX", -1))
        assertTrue(intent.getBooleanExtra("IS_LIVE", false))
        // CHANNEL_INDEX 0 points into the filtered list, so currentStreamList must hold only SIC
        // for the player to find that channel.
        assertEquals("SIC", LiveStreamsActivity.currentStreamList.single().name)
    }

    @Test
    fun `films of a category play from the server's movie path`() {
        val films = categories(R.id.cardMovies)
        val list = films.open<VodStreamsActivity>(films.row(R.id.rvCategories, 0))
        assertEquals("Perseguição Final", text(list.row(R.id.rvStreams, 0).findViewById(R.id.tvVodTitle)))
        assertEquals(2, list.rowCount(R.id.rvStreams))
        list.row(R.id.rvStreams, 1).performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        // stub.url stands where playVod puts AppConfig.BASE_URL, followed by the credentials, the
        // stream id and the extension.
        assertEquals("${stub.url}/movie/demo/demo123/202.mp4", intent.getStringExtra("STREAM_URL"))
        assertEquals("O Último Voo", intent.getStringExtra("STREAM_NAME"))
    }

    private fun allSeries(): SeriesActivity = categories(R.id.cardSeries).let { it.open(it.findViewById(R.id.btnGlobalSearch)) }

    @Test
    fun `series are searched by name and a click opens the details`() {
        val series = allSeries()
        // Row 1 is awaited so the list is loaded before filtering; the series search needs no
        // wait, since the count changes as soon as the text does.
        series.row(R.id.rvSeries, 1)
        series.findViewById<EditText>(R.id.etSearch).setText("viz")
        assertEquals(1, series.rowCount(R.id.rvSeries))
        val details = series.open<SeriesDetailsActivity>(series.row(R.id.rvSeries, 0))
        assertEquals(302, details.seriesId)
        assertEquals("Vizinhos", text(details.findViewById(R.id.tvSeriesName)))
    }

    @Test
    fun `series details list the seasons, the first season's episodes, and play an episode`() {
        val series = allSeries()
        val details = series.open<SeriesDetailsActivity>(series.row(R.id.rvSeries, 0))
        // Opening a series already shows the first season's episodes, with no click on a season.
        assertEquals("Temporada 2", text(details.row(R.id.rvSeasons, 1)))
        assertEquals("Marés Vivas T1 E1", text(details.row(R.id.rvEpisodes, 0)))
        assertEquals(2, details.rowCount(R.id.rvEpisodes))

        // Picking season 2 replaces the episode list with its single episode.
        details.row(R.id.rvSeasons, 1).performClick()
        assertEquals(1, details.rowCount(R.id.rvEpisodes))
        details.row(R.id.rvEpisodes, 0).performClick()
        val intent = shadowOf(details).nextStartedActivity
        // Episodes play from the series path, with their own id and extension.
        assertEquals("${stub.url}/series/demo/demo123/3021.mp4", intent.getStringExtra("STREAM_URL"))
        assertEquals("Marés Vivas T2 E1", intent.getStringExtra("STREAM_NAME"))
    }
}
