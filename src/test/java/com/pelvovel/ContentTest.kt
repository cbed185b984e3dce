/*
 * Drives the content list screen through Robolectric. Each test opens a section row from the main
 * screen, waits until the RecyclerView has attached children, and reads titles and descriptions
 * straight off those child views. Search text and the filter bottom sheet both narrow the same
 * list, so the helpers apply one change and then idle before any assertion reads the rows. Clicks
 * on a row, its download icon or the toolbar are checked through what Robolectric records: started
 * intents, permission requests, DownloadManager requests and the fragment exposed as main.screen.
 */
package com.pelvovel

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvovel.network.response.ContentBase
import com.pelvovel.network.response.File
import com.pelvovel.ui.global.media.VideoActivity
import com.pelvovel.ui.main.ContentFragment
import com.pelvovel.ui.main.FileExpandedFragment
import com.pelvovel.ui.main.FullScreenImageFragment
import com.pelvovel.ui.main.MainActivity
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ContentTest : AppTest() {

    /**
     * Every expected file URL is this prefix plus the file's slug and extension. For example, the
     * protocol PDF is expected at the prefix plus "standard-treatment-protocol.pdf".
     */
    private val host = "https://content.example/files/"

    /** The main screen's row opened, with its list loaded. */
    private fun open(row: Int): MainActivity {
        val main = mainActivity()
        main.findViewById<View>(row).performClick()
        // The list fills after the click rather than during it, so the RecyclerView is empty at
        // first and idleUntil is given the non-empty check.
        idleUntil { rows(main).isNotEmpty() }
        return main
    }

    private fun rows(main: MainActivity): List<View> =
            main.findViewById<RecyclerView>(R.id.recyclerList).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun titles(main: MainActivity) = rows(main).map { it.text(R.id.title) }
    /**
     * single throws when no shown row, or more than one, has this title, so each call also asserts
     * that the title is unique.
     */
    private fun row(main: MainActivity, title: String) = rows(main).single { it.text(R.id.title) == title }

    private fun search(main: MainActivity, query: String) {
        // The list reacts to text changes as they are typed, with no submit step; the idle lets
        // the filtered rows rebind before they are read.
        main.findViewById<EditText>(R.id.searchInput).setText(query)
        idle()
    }

    private fun filter(main: MainActivity, option: Int) {
        main.findViewById<View>(R.id.filterButton).performClick()
        // The filter options live in a dialog, so the latest dialog Robolectric recorded is the
        // sheet this click just opened.
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(option).performClick()
        idle()
        // Picking an option must also dismiss the sheet, otherwise the next filter call would pick
        // up this same dialog again.
        assertFalse(sheet.isShowing)
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as hidden.
     */
    private fun noResultsShown(main: MainActivity) = main.findViewById<View>(R.id.noResults).visibility == View.VISIBLE

    @Test
    fun listsTutorialsThenFilesWithTitleAndDate() {
        // Tutorials come before files: the first title is the section's video walkthrough and the
        // other three are the protocol files.
        val main = open(R.id.protocols)

        assertEquals(listOf("Protocol Walkthrough", "Standard Treatment Protocol", "Protocol Summary Sheet",
                "Session Log Template"), titles(main))
        // The expected text uses day name, day, month and 24-hour time in the UK locale, shifted
        // to the device's zone. So 09:07 UTC reads as 09:07 only when the zone is UTC.
        val date = DateTimeFormatter.ofPattern("EEE, dd MMM, HH:mm", Locale.UK).withZone(ZoneId.systemDefault())
                .format(Instant.parse("2024-02-04T09:07:00Z"))
        assertEquals(date, rows(main)[0].text(R.id.description))
    }

    @Test
    fun searchNarrowsTheListAsYouTypeAndShowsNoResults() {
        val main = open(R.id.protocols)

        // "Sheet" matches one title. "Sheets" matches none, which both empties the list and brings
        // up the no-results view.
        search(main, "Sheet")
        assertEquals(listOf("Protocol Summary Sheet"), titles(main))
        assertFalse(noResultsShown(main))
        search(main, "Sheets")
        assertEquals(emptyList<String>(), titles(main))
        assertTrue(noResultsShown(main))
    }

    @Test
    fun filterSheetShowsAllPdfsOrVideos() {
        val main = open(R.id.protocols)
        // Read lazily, so each check sees the label as it stands after the latest filter.
        val label = { main.findViewById<TextView>(R.id.filterLabel).text.toString() }

        // PDF keeps only the PDF file and Videos only the walkthrough; All brings back all four
        // rows.
        filter(main, R.id.pdf)
        assertEquals(listOf("Standard Treatment Protocol"), titles(main))
        assertEquals("PDF", label())
        filter(main, R.id.videos)
        assertEquals(listOf("Protocol Walkthrough"), titles(main))
        assertEquals("Videos", label())
        filter(main, R.id.all)
        assertEquals(4, titles(main).size)
        assertEquals("All", label())
    }

    @Test
    fun rowOpensTheViewerOfItsType() {
        val main = open(R.id.userManual)

        // A video row leaves for VideoActivity with the URL in the VIDEO_URL extra. Image and
        // other file rows replace main.screen instead, hence the idle before those casts.
        row(main, "Quick Start Video").performClick()
        val video = shadowOf(main).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
        assertEquals(host + "quick-start-video.mp4", video.getStringExtra("VIDEO_URL"))

        row(main, "Control Panel Photo").performClick()
        idle()
        assertEquals(host + "control-panel-photo.jpg", (main.screen as FullScreenImageFragment).imageUrl)

        // Back returns from the image screen to the list, so the next row can be found.
        main.onBackPressed()
        idle()
        row(main, "Quick Start Guide").performClick()
        idle()
        // A file that is neither video nor image, here a .doc, opens FileExpandedFragment holding
        // that File.
        assertEquals(host + "quick-start-guide.doc", (main.screen as FileExpandedFragment).file!!.fileUrl)
    }

    @Test
    fun downloadAsksForStorageThenEnqueuesTheFile() {
        val main = open(R.id.protocols)
        val download = { row(main, "Standard Treatment Protocol").findViewById<View>(R.id.downloadIcon).performClick() }
        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))

        // Without storage permission the click only requests both permissions and enqueues
        // nothing, so requestCount stays 0.
        download()
        assertArrayEquals(arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
                shadowOf(main).lastRequestedPermission.requestedPermissions)
        assertEquals(0, manager.requestCount)

        // Once both permissions are granted, the same click enqueues a request titled with the
        // row's name and pointing at the file's URL.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        download()
        val request = shadowOf(manager.getRequest(0))
        assertEquals("Standard Treatment Protocol", request.title)
        assertEquals(Uri.parse(host + "standard-treatment-protocol.pdf"), request.uri)
    }

    @Test
    fun anUndatedRowShowsTheCurrentTime() {
        val main = open(R.id.protocols)
        // No date is set, so the row has to fall back to the current local time.
        val undated = File().apply { name = "Undated Notes"; fileUrl = "files/notes.pdf"; fileType = "pdf" }
        // Unlike the dated case, there is no zone conversion here, since LocalDateTime.now() is
        // already local.
        val now = { DateTimeFormatter.ofPattern("EEE, dd MMM, HH:mm", Locale.UK).format(LocalDateTime.now()) }
        // The minute can roll over between formatting and checking, so the row's text may match
        // either the time taken before loading or the time taken after.
        val before = now()

        (main.screen as ContentFragment).contentListLoaded(ContentBase().apply { fileList = arrayListOf(undated) })
        idle()
        assertEquals(listOf("Undated Notes"), titles(main))
        assertTrue(row(main, "Undated Notes").text(R.id.description) in setOf(before, now()))
    }

    @Test
    fun searchCombinesWithEachFilter() {
        val main = open(R.id.userManual)

        // Search and filter combine. "Quick" matches a video and a guide; Videos keeps only the
        // video; PDF leaves nothing and shows no-results.
        search(main, "Quick")
        assertEquals(listOf("Quick Start Video", "Quick Start Guide"), titles(main))
        filter(main, R.id.videos)
        assertEquals(listOf("Quick Start Video"), titles(main))
        filter(main, R.id.pdf)
        assertEquals(emptyList<String>(), titles(main))
        assertTrue(noResultsShown(main))

        // The PDF filter is still active, so "Manual" yields only the user manual.
        search(main, "Manual")
        assertEquals(listOf("User Manual"), titles(main))
        assertFalse(noResultsShown(main))
        // Clearing the search and resetting to All restores all four rows of the section.
        search(main, "")
        filter(main, R.id.all)
        assertEquals(4, titles(main).size)
        assertFalse(noResultsShown(main))
    }

    @Test
    fun imageViewSharesItsUrlAndGoesBack() {
        val main = open(R.id.userManual)
        row(main, "Control Panel Photo").performClick()
        idle()

        // The right toolbar button shares the image URL as text, through a chooser wrapping an
        // ACTION_SEND intent.
        main.findViewById<View>(R.id.toolbarRightButton).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(host + "control-panel-photo.jpg", send.getStringExtra(Intent.EXTRA_TEXT))

        // The left toolbar button goes back from the image to the list.
        main.findViewById<View>(R.id.toolbarLeftButton).performClick()
        idle()
        assertTrue(main.screen is ContentFragment)
    }
}
