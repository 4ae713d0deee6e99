/*
 * Checks the catch-up screens against the XtreamStub server. It covers the channel list opened
 * from the home card, and a channel's recordings with the timeshift URL that a click hands to the
 * player.
 */
package com.example.plxtv

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CatchUpTest : AppTest() {

    private fun channels(): CatchUpActivity = home().let { it.open(it.findViewById(R.id.cardCatchUp)) }

    @Test
    fun `catch-up lists only the channels with an archive`() {
        val catchUp = channels()
        // Reading rows 0 to 2 waits for the list; the count after that shows that no other channel
        // is listed.
        val names = (0..2).map { catchUp.row(R.id.rvStreams, it).findViewById<TextView>(R.id.tvStreamName).text }
        assertEquals(listOf("RTP 1", "SIC", "CNN Portugal"), names)
        assertEquals(3, catchUp.rowCount(R.id.rvStreams))
        val programmes = catchUp.open<CatchUpProgramsActivity>(catchUp.row(R.id.rvStreams, 0))
        assertEquals("Gravações: RTP 1", programmes.findViewById<TextView>(R.id.tvHeader).text)
    }

    @Test
    fun `recordings of the last 3 days are listed with their time, the older dropped, and play from timeshift`() {
        val catchUp = channels()
        val programmes = catchUp.open<CatchUpProgramsActivity>(catchUp.row(R.id.rvStreams, 0))
        val first = programmes.row(R.id.rvCategories, 0) as TextView
        // The times depend on the clock, so only their digit pattern is matched.
        assertTrue(first.text.matches(Regex("""\[\d\d/\d\d \d\d:\d\d] Telejornal""")))
        // substring(14) drops the bracketed time and the space after it, which together are 14
        // characters.
        assertEquals("Praça da Alegria", (programmes.row(R.id.rvCategories, 1) as TextView).text.substring(14))
        // Only 2 rows: the older recording is left out.
        assertEquals(2, programmes.rowCount(R.id.rvCategories))

        first.performClick()
        val intent = shadowOf(programmes).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        // 101 is RTP 1's stream id, as the live URL in PlayerTest shows; the date and time are
        // matched by pattern only.
        val url = Regex("""${Regex.escape(stub.url)}/timeshift/demo/demo123/120/\d{4}-\d\d-\d\d:\d\d-\d\d/101\.ts""")
        assertTrue(intent.getStringExtra("STREAM_URL")!!.matches(url))
        assertEquals("Telejornal", intent.getStringExtra("STREAM_NAME"))
    }
}
