/*
 * Reads dictionary entries from the database file named by DB_NAME, filtering and sorting on the
 * chosen language's column. searchAll turns the search mode into a LIKE pattern, runs one query,
 * and turns each row into a Diccionario in sorted order. onCreate and onUpgrade do nothing, so the
 * dict table must already exist in the file, such as the copy Utils.deployDatabase places.
 */
package com.zalnefen.diccionarioesen.utils

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.zalnefen.diccionarioesen.utils.Utils.C_EN
import com.zalnefen.diccionarioesen.utils.Utils.C_ES
import com.zalnefen.diccionarioesen.utils.Utils.C_ES_NORMAL
import com.zalnefen.diccionarioesen.utils.Utils.DB_NAME
import com.zalnefen.diccionarioesen.utils.Utils.TB_DICT
import com.zalnefen.diccionarioesen.utils.Utils.VERSION

class SQLiteHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, VERSION) {

    fun searchAll(query: String, isES: Boolean, typeSearch: Int): ArrayList<Diccionario> {
        val result = ArrayList<Diccionario>()

        // One column drives both the filter and the sort. With isES true, the search and the
        // ordering both use C_ES.
        val order: String = if (isES) {
            C_ES
        } else {
            C_EN
        }

        val projection = arrayOf(C_EN, C_ES, C_ES_NORMAL)

        // 0: starts with, 1: exact match, 2: contains
        val pattern: String? = when (typeSearch) {
            // For a query of "ca", mode 0 gives "ca%" and mode 2 gives "%ca%". Mode 1 has no
            // wildcards, so LIKE must match the whole value, though SQLite ignores ASCII case.
            0 -> "$query%"
            1 -> query
            2 -> "%$query%"
            else -> null
        }

        // Any other typeSearch leaves pattern null. That makes the selection and arguments null,
        // so the query returns the whole table.
        val selection: String? = pattern?.let { "$order like ?" }
        val selectionArgs: Array<String>? = pattern?.let { arrayOf(it) }

        val cursor = readableDatabase.query(TB_DICT, projection,
                selection, selectionArgs, null, null, "$order ASC")

        // With no rows, moveToFirst leaves the cursor after the last row. The loop is then skipped
        // and an empty list is returned.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {

            val en = cursor.getString(cursor.getColumnIndexOrThrow(C_EN))
            val es = cursor.getString(cursor.getColumnIndexOrThrow(C_ES))
            val es_norm = cursor.getString(cursor.getColumnIndexOrThrow(C_ES_NORMAL))

            val item = Diccionario(en, es, es_norm)

            result.add(item)
            cursor.moveToNext()
        }
        cursor.close()

        return result

    }

    override fun onCreate(db: SQLiteDatabase?) {

    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }
}
