/*
 * Drives MainActivity under Robolectric through its search box, keyboard action, flag toggle,
 * search-type dialog, about and share menu items, per-row speech buttons and startup update check,
 * asserting on the views the activity exposes. Each test builds a fresh activity with start(),
 * which waits until the startup worker hides the progress bar before any assertion runs. Searches
 * run on real threads, so every search passes through search() or an explicit waitForWorker call
 * before the list adapter is read. The update test writes to ApklisUpdate's process-wide map and
 * clears it in finally, so other tests see no newer release.
 */
package com.zalnefen.diccionarioesen

import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import cu.uci.apklisupdate.ApklisUpdate
import cu.uci.apklisupdate.model.AppUpdateInfo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup() takes the activity through its lifecycle to a visible, resumed state before waiting
     * on the worker started there.
     */
    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitForWorker(activity)
        return activity
    }

    // The worker threads are real: idle the main looper until the running one hides the progress bar.
    private fun waitForWorker(activity: MainActivity) {
        // The 10-second deadline ends the wait if the bar never hides, so a stuck worker fails an
        // assertion instead of hanging the run; the do-while idles at least once even when the bar
        // is already gone.
        val deadline = System.currentTimeMillis() + 10_000
        do {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        } while (activity.progressBar.visibility != View.GONE && System.currentTimeMillis() < deadline)
    }

    /**
     * Going through the button's click listener, not activity code, is what exercises the trimming
     * the tests check.
     */
    private fun search(activity: MainActivity, text: String) {
        activity.txtSearch.setText(text)
        activity.btnSearch.performClick()
        waitForWorker(activity)
    }

    /**
     * Passing null as convertView makes the adapter inflate and bind a new row, so rows can be
     * read without laying out the ListView.
     */
    private fun row(activity: MainActivity, position: Int): View =
        activity.listView.adapter.getView(position, null, activity.listView)

    /**
     * Each row becomes (txtWord1, txtWord2); in the default direction "pan" yields ("pan",
     * "bread").
     */
    private fun rows(activity: MainActivity): List<Pair<String, String>> =
        (0 until activity.listView.adapter.count).map {
            val row = row(activity, it)
            row.findViewById<TextView>(R.id.txtWord1).text.toString() to
                row.findViewById<TextView>(R.id.txtWord2).text.toString()
        }

    /**
     * idleFor advances the main looper clock by 1100 ms, so work the click posts with a delay up
     * to that length runs before visibilities are checked.
     */
    private fun flipFlags(activity: MainActivity) {
        activity.flagsLayout.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }

    @Test
    fun startShowsEmptyScreenAndCopiesDictionary() {
        val activity = start()
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.mnu_share))
        assertEquals(0, activity.listView.adapter.count)
        assertEquals("Buscar por inicio de palabra", activity.txtSearch.hint.toString())
        assertEquals(View.GONE, activity.flagFrom.visibility)
        assertEquals(View.VISIBLE, activity.flagTo.visibility)
        assertEquals(View.GONE, activity.progressBar.visibility)
        // The file existing shows the work start() waited for has put the dictionary in the app's
        // database directory.
        assertTrue(activity.getDatabasePath("database.db").exists())
    }

    @Test
    fun searchButtonTrimsTextAndListsSortedRowsSpanishFirst() {
        val activity = start()
        search(activity, "  pan ")
        assertEquals("pan", activity.txtSearch.text.toString())
        assertEquals(listOf("pan" to "bread", "panadería" to "bakery"), rows(activity))

        // A blank query leaves the box untouched and the two earlier rows in place, so blank input
        // starts no new search.
        search(activity, "   ")
        assertEquals("   ", activity.txtSearch.text.toString())
        assertEquals(2, activity.listView.adapter.count)
    }

    @Test
    fun keyboardSearchActionSearchesAndIsConsumedEvenWhenBlank() {
        val activity = start()
        val listener = shadowOf(activity.txtSearch).onEditorActionListener
        activity.txtSearch.setText(" pan")
        assertTrue(listener.onEditorAction(activity.txtSearch, EditorInfo.IME_ACTION_SEARCH, null))
        waitForWorker(activity)
        assertEquals("pan", activity.txtSearch.text.toString())
        assertEquals(listOf("pan" to "bread", "panadería" to "bakery"), rows(activity))

        activity.txtSearch.setText(" ")
        // SEARCH is consumed even for blank text, while DONE returns false and is left to the
        // system.
        assertTrue(listener.onEditorAction(activity.txtSearch, EditorInfo.IME_ACTION_SEARCH, null))
        assertFalse(listener.onEditorAction(activity.txtSearch, EditorInfo.IME_ACTION_DONE, null))
        waitForWorker(activity)
        assertEquals(2, activity.listView.adapter.count)
    }

    @Test
    fun flagTapFlipsFlagsAndSearchesEnglishColumn() {
        val activity = start()
        flipFlags(activity)
        assertEquals(View.VISIBLE, activity.flagFrom.visibility)
        assertEquals(View.GONE, activity.flagTo.visibility)
        // After the flip the English word comes first, so "ca" lists car, case and cat in order
        // with their Spanish pairs.
        search(activity, "ca")
        assertEquals(listOf("car" to "coche", "case" to "caso", "cat" to "gato"), rows(activity))
    }

    @Test
    fun searchTypeChangesHintAndMode() {
        val activity = start()
        val expected = listOf(
            "Buscar por inicio de palabra" to listOf("pan", "panadería"),
            "Buscar palabra exacta" to listOf("pan"),
            "Buscar cuaquier subcadena" to listOf("campana", "pan", "panadería"))
        // The item index picks the mode: 0 prefix, 1 exact, 2 substring; the upper-case "PAN"
        // still matching shows case is ignored, and substring mode adds "campana".
        expected.forEachIndexed { which, (hint, words) ->
            shadowOf(activity).clickMenuItem(R.id.mnu_settings)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(3, dialog.listView.adapter.count)
            dialog.listView.performItemClick(null, which, 0)
            assertEquals(hint, activity.txtSearch.hint.toString())
            search(activity, "PAN")
            assertEquals(words, rows(activity).map { it.first })
        }
    }

    @Test
    fun aboutShowsDialog() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.mnu_about)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.app_about),
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        assertEquals(activity.getString(R.string.about),
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun shareStartsEmailChooserWithApklisAddress() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.mnu_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The !! makes a missing inner intent fail the test at this line.
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", email.type)
        assertEquals("Compartir " + activity.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!
            .contains("https://www.apklis.cu/application/com.zalnefen.diccionarioesen"))
    }

    private fun speakFirstRow(activity: MainActivity): String {
        // The row's speak button carries the id btnSearch, the same id as the activity's search
        // button.
        row(activity, 0).findViewById<ImageButton>(R.id.btnSearch).performClick()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Speech only happens once init reports success; the shadow doesn't call onInit by itself,
        // so the test fires it here.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        return tts.lastSpokenText
    }

    @Test
    fun rowButtonSpeaksFirstWordInEitherDirection() {
        val activity = start()
        search(activity, "pan")
        assertEquals("pan", speakFirstRow(activity))
        flipFlags(activity)
        // After the flip the first column is English, so the spoken word follows the current
        // direction.
        search(activity, "bread")
        assertEquals("bread", speakFirstRow(activity))
    }

    @Test
    fun updateDialogShowsOnlyANewerRelease() {
        start()
        // With no release set, the check answers onOldUpdate and no dialog appears.
        assertNull(ShadowDialog.getLatestDialog())

        // versionCode 2 gives a dialog only while it exceeds the installed versionCode.
        ApklisUpdate.setLatestRelease("com.zalnefen.diccionarioesen", AppUpdateInfo("2.0", 2))
        try {
            start()
            val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
            assertTrue(message.text.contains("2.0"))
        } finally {
            ApklisUpdate.setLatestRelease("com.zalnefen.diccionarioesen", null)
        }
    }
}
