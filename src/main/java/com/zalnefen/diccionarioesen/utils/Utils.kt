package com.zalnefen.diccionarioesen.utils

import android.content.Context
import android.os.Build
import android.speech.tts.TextToSpeech
import android.widget.Toast

import com.zalnefen.diccionarioesen.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

object Utils {

    const val VERSION = 1
    const val DB_NAME = "database.db"

    const val TB_DICT = "dict"
    const val C_EN = "en"
    const val C_ES = "es"
    const val C_ES_NORMAL = "es_norm"

    fun apkAPKLIS(context: Context): String {

        return "https://www.apklis.cu/application/${context.packageName}"

    }

    // Copies the bundled database from the assets when it is not yet present
    @Throws(IOException::class)
    fun deployDatabase(context: Context) {

        // This must name the same file SQLiteHelper opens through DB_NAME, or the copy is never
        // read.
        val DB_PATH = context.getDatabasePath(DB_NAME).parent + "/"
        val db_path = DB_PATH + DB_NAME

        val f = File(db_path)
        // An existing file is kept as it is, even if the bundled asset has changed.
        if (f.exists())
            return

        val dir = File(DB_PATH)
        if (!dir.exists())
            dir.mkdirs()

        val input = context.assets.open(DB_NAME)
        // The copy goes to a temporary file that takes the database's name only once complete, so
        // a failed copy leaves no partial database that later starts would keep.
        val output = FileOutputStream("$db_path.tmp")

        val buffer = ByteArray(1024)
        var length = 0

        try {
            // Copies in 1024-byte chunks. At the end of the stream read returns -1, which stops the
            // loop.
            while ({length = input.read(buffer); length}() > 0) {
                output.write(buffer, 0, length)
            }

            output.flush()
        } finally {
            output.close()
            input.close()
        }
        File("$db_path.tmp").renameTo(f)
    }

    fun speech(context: Context, text: String) {

        val loc = Locale("spa", "ESP")
        // lateinit lets the init callback use the engine it belongs to.
        lateinit var mTts: TextToSpeech
        // Each call builds a new engine. The text is spoken from the init callback, once the
        // engine has finished starting.
        mTts = TextToSpeech(context) { status ->
            // A failed engine speaks nothing, and says so when the language is not available.
            if (status != TextToSpeech.SUCCESS) {
                if (mTts.isLanguageAvailable(loc) < TextToSpeech.LANG_AVAILABLE) {
                    Toast.makeText(context, context.getString(R.string.no_tts), Toast.LENGTH_SHORT).show()
                }
                return@TextToSpeech
            }

            // The four-argument speak exists only from API 21, so older devices use the
            // three-argument form. QUEUE_ADD appends the text after any queued speech.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mTts.speak(text, TextToSpeech.QUEUE_ADD, null, "tts")
            } else {
                mTts.speak(text, TextToSpeech.QUEUE_ADD, null)
            }
        }
    }

}
