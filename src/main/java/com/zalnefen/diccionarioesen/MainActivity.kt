/*
 * Hosts a Spanish/English dictionary search screen. onCreate starts Utils.deployDatabase on a
 * worker thread, then builds the SQLiteHelper and list adapter. A search from the button or the
 * keyboard trims the text and calls loadDatos, which waits for that deploy thread, queries with
 * the current direction (isES) and mode (typeSearch), and hands the rows to the adapter on the UI
 * thread. Tapping the flags toggles the direction and animates the flag swap. The menu changes the
 * search mode, shows an about box, or shares a download link.
 */
package com.zalnefen.diccionarioesen

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.zalnefen.diccionarioesen.utils.Diccionario
import com.zalnefen.diccionarioesen.utils.DiccionarioAdapter
import com.zalnefen.diccionarioesen.utils.SQLiteHelper
import com.zalnefen.diccionarioesen.utils.Utils

import cu.uci.apklisupdate.ApklisUpdate
import cu.uci.apklisupdate.UpdateCallback
import cu.uci.apklisupdate.model.AppUpdateInfo
import cu.uci.apklisupdate.view.ApklisUpdateDialog

class MainActivity : AppCompatActivity() {

    lateinit var listView: ListView
    private lateinit var diccionarioAdapter: DiccionarioAdapter
    lateinit var txtSearch: EditText
    lateinit var flagsLayout: LinearLayout
    lateinit var flagFrom: ImageView
    lateinit var flagTo: ImageView
    lateinit var btnSearch: ImageButton
    lateinit var progressBar: ProgressBar

    /**
     * Search mode index, taken from the position picked in the typeSearch array and passed to
     * db.searchAll; changeSearch maps 0 and 1 to hints and treats anything else as the third mode.
     */
    private var typeSearch = 0
    private lateinit var db: SQLiteHelper
    private var diccionarioArrayList: ArrayList<Diccionario> = ArrayList()
    /**
     * Search direction flag, true at start; switchLanguage flips it, and both the adapter and
     * searchAll receive it.
     */
    private var isES = true
    /**
     * loadDatos joins this thread so no query runs before the deploy finishes; onCreate assigns it
     * before any search listener exists.
     */
    private lateinit var deployThread: Thread

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        listView = findViewById(R.id.listView)
        txtSearch = findViewById(R.id.txtSearch)
        btnSearch = findViewById(R.id.btnSearch)
        flagsLayout = findViewById(R.id.flagsLayout)
        flagFrom = findViewById(R.id.flagFrom)
        flagTo = findViewById(R.id.flagTo)
        progressBar = findViewById(R.id.progressBar)

        // Must follow the progressBar lookup, because deployDB shows that bar right away.
        deployDB()
        db = SQLiteHelper(this@MainActivity)

        diccionarioAdapter = DiccionarioAdapter(this@MainActivity, isES)
        listView.adapter = diccionarioAdapter

        // Only flagTo shows at start; flip relies on exactly one of the two flags being GONE.
        flagFrom.visibility = View.GONE

        btnSearch.setOnClickListener {
            // The trim predicate drops spaces and every control character below them. Blank input
            // does nothing. Trimmed text is written back, so loadDatos reads the same string.
            if (txtSearch.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                txtSearch.setText(txtSearch.text.toString().trim { it <= ' ' })
                loadDatos()
            }
        }

        flagsLayout.setOnClickListener {
            switchLanguage()
        }

        // Returns true only for the search action, consuming it even when the text is blank; other
        // actions fall through to default handling.
        txtSearch.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    if (txtSearch.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                        txtSearch.setText(txtSearch.text.toString().trim { it <= ' ' })
                        loadDatos()
                    }
                    true
                }
                else -> false
            }
        })

        // Applies mode 0 at start so the hint matches typeSearch.
        changeSearch(typeSearch)
        // Asks Apklis for an update; a dialog appears only on a newer version, and errors are just
        // printed.
        ApklisUpdate.hasAppUpdate(this, object : UpdateCallback {
            override fun onOldUpdate(appUpdateInfo: AppUpdateInfo) {

            }
            override fun onNewUpdate(appUpdateInfo: AppUpdateInfo) {
                ApklisUpdateDialog(this@MainActivity, appUpdateInfo, ContextCompat.getColor(this@MainActivity, R.color.colorAccent)).show()
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.mnu_settings -> {
                showSearchDialog()
                true
            }
            R.id.mnu_about -> {
                showAboutDialog()
                true
            }
            R.id.mnu_share -> {
                val emailIntent = Intent(Intent.ACTION_SEND)
                // The message/rfc822 type narrows the chooser to mail-capable apps; the body
                // embeds the link from Utils.apkAPKLIS.
                emailIntent.type = "message/rfc822"
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Compartir ${getString(R.string.app_name)}")
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share, Utils.apkAPKLIS(this)))
                startActivity(Intent.createChooser(emailIntent, "Escoja"))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun deployDB() {
        progressBar.visibility = View.VISIBLE
        // A failed deploy is only printed, and the bar is still hidden, so later searches still
        // run after join.
        deployThread = Thread {
            try {
                Utils.deployDatabase(this@MainActivity)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            runOnUiThread {
                progressBar.visibility = View.GONE
            }
        }
        deployThread.start()
    }

    private fun loadDatos() {
        progressBar.visibility = View.VISIBLE
        Thread {
            // The query runs on a worker thread, once the database copy has finished. The list is
            // handed to the adapter and refreshed only on the UI thread.
            deployThread.join()
            // The query uses the trimmed text together with the direction and mode in effect at
            // this moment.
            diccionarioArrayList = db.searchAll(txtSearch.text.toString().trim { it <= ' ' }, isES, typeSearch)

            runOnUiThread {
                diccionarioAdapter.setData(diccionarioArrayList)
                diccionarioAdapter.notifyDataSetChanged()
                progressBar.visibility = View.GONE
            }
        }.start()
    }

    private fun switchLanguage() {
        // Only the adapter's language changes here; rows already shown are not queried again.
        isES = !isES

        diccionarioAdapter.setLanguage(isES)

        if (isES)
            flip(flagFrom, flagTo)
        else flip(flagTo, flagFrom)
    }

    private fun showSearchDialog() {
        val dialogTypeSearch = AlertDialog.Builder(this@MainActivity)
            .setTitle(getString(R.string.to_search))
            .setItems(R.array.typeSearch) { _, which -> changeSearch(which) }
            .create()

        dialogTypeSearch.show()
    }

    private fun showAboutDialog() {
        val dialogAbout = AlertDialog.Builder(this@MainActivity).create()
        dialogAbout.setTitle(getString(R.string.app_about))
        dialogAbout.setMessage(getString(R.string.about))

        dialogAbout.show()
    }

    private fun changeSearch(which: Int) {
        typeSearch = which
        txtSearch.hint = when (which) {
            0 -> "Buscar por inicio de palabra"
            1 -> "Buscar palabra exacta"
            else -> "Buscar cuaquier subcadena"
        }
    }

    private fun flip(view1: ImageView, view2: ImageView) {
        val accelerator = AccelerateInterpolator()
        val decelerator = DecelerateInterpolator()
        var visibleView = view1
        var invisibleView = view2
        // Argument order does not fix the outcome: whichever view is GONE becomes the one shown,
        // so each call toggles. From the start state (flagFrom GONE), the first switch calls
        // flip(flagTo, flagFrom), which hides flagTo and reveals flagFrom.
        if (view1.visibility == View.GONE) {
            visibleView = view2
            invisibleView = view1
        }
        // The visible flag turns edge-on (0 to 90 degrees) in 500 ms, speeding up; the other then
        // turns from -90 back to 0 in 500 ms, slowing down, so the whole swap takes 1000 ms.
        val visToInvis = ObjectAnimator.ofFloat(visibleView, "rotationY", 0.0f, 90f)
        visToInvis.duration = 500
        visToInvis.interpolator = accelerator
        val invisToVis = ObjectAnimator.ofFloat(invisibleView, "rotationY", -90f, 0.0f)
        invisToVis.duration = 500
        invisToVis.interpolator = decelerator
        visToInvis.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(anim: Animator) {
                // The views swap while both are edge-on, so neither flag is seen face-on mid-turn.
                visibleView.visibility = View.GONE
                invisToVis.start()
                invisibleView.visibility = View.VISIBLE
            }
        })
        visToInvis.start()
    }
}
